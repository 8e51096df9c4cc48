// Stand-in for the unserved private library com.healthcareinc.mytablayout (working replacement):
// a scrollable strip of title tabs bound to a ViewPager; tapping a tab selects its page and the
// selected page's tab is marked with an underline.
package com.healthcareinc.mytablayout;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class SlidingTabLayout extends HorizontalScrollView {

    private static final int SELECTED_TEXT_COLOR = 0xFF2A8CF0;
    private static final int UNSELECTED_TEXT_COLOR = 0xFF8A8A8A;

    private final LinearLayout tabStrip;
    private final ArrayList<TextView> titleViews = new ArrayList<>();
    private final ArrayList<View> indicatorViews = new ArrayList<>();
    private ViewPager viewPager;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            updateSelection(position);
        }
    };

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabStrip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /** Binds the strip to {@code viewPager}: one tab per page, titled by the adapter's getPageTitle. */
    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageListener);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    /** Selects page {@code index} of the bound ViewPager and its tab. */
    public void setCurrentTab(int index) {
        if (viewPager != null && viewPager.getAdapter() != null && index >= 0
                && index < viewPager.getAdapter().getCount()) {
            viewPager.setCurrentItem(index);
        }
        updateSelection(index);
    }

    /** Rebuilds the tabs from the bound ViewPager's adapter, e.g. after its pages changed. */
    public void notifyDataSetChanged() {
        tabStrip.removeAllViews();
        titleViews.clear();
        indicatorViews.clear();
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            CharSequence title = adapter.getPageTitle(i);
            tabStrip.addView(createTab(i, title == null ? "" : title),
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        updateSelection(viewPager.getCurrentItem());
    }

    private View createTab(final int index, CharSequence title) {
        Context context = getContext();
        LinearLayout tab = new LinearLayout(context);
        tab.setOrientation(LinearLayout.VERTICAL);
        tab.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        titleView.setPadding(dp(14), 0, dp(14), 0);
        tab.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 1f));

        View indicator = new View(context);
        indicator.setBackgroundColor(SELECTED_TEXT_COLOR);
        tab.addView(indicator, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(2)));

        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentTab(index);
            }
        });
        titleViews.add(titleView);
        indicatorViews.add(indicator);
        return tab;
    }

    private void updateSelection(int index) {
        for (int i = 0; i < titleViews.size(); i++) {
            boolean selected = i == index;
            TextView titleView = titleViews.get(i);
            titleView.setTextColor(selected ? SELECTED_TEXT_COLOR : UNSELECTED_TEXT_COLOR);
            titleView.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            indicatorViews.get(i).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
            tabStrip.getChildAt(i).setSelected(selected);
        }
        if (index >= 0 && index < tabStrip.getChildCount()) {
            final View tab = tabStrip.getChildAt(index);
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
                }
            });
        }
    }

    private int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
