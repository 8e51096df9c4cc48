// Stand-in for the unserved private library com.healthcareinc.mytablayout (working replacement):
// a bottom tab bar, one icon-and-title tab per TabEntity, that switches the container's fragment
// among the TabFragments entries and shows an unread badge per tab.
package com.healthcareinc.mytablayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.healthcareinc.mytablayout.fragment.TabFragments;
import com.healthcareinc.mytablayout.tab.OnTabSelectListener;
import com.healthcareinc.mytablayout.tab.TabEntity;

import java.util.ArrayList;

public class CommonTabLayout extends LinearLayout {

    private static final int SELECTED_TEXT_COLOR = 0xFF2A8CF0;
    private static final int UNSELECTED_TEXT_COLOR = 0xFF8A8A8A;
    private static final int BADGE_COLOR = 0xFFF23030;

    private final ArrayList<TabEntity> tabEntities = new ArrayList<>();
    private final ArrayList<ImageView> iconViews = new ArrayList<>();
    private final ArrayList<TextView> titleViews = new ArrayList<>();
    private final ArrayList<TextView> badgeViews = new ArrayList<>();
    private TabFragments tabFragments;
    private OnTabSelectListener listener;
    private int currentTab;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setClipChildren(false);
    }

    /**
     * Shows one tab per entity and lets the tabs switch the fragment in {@code containerId} among
     * {@code entries} (entry i belongs to tab i). The current tab is shown at once.
     */
    public void setTabData(ArrayList<? extends TabEntity> tabEntities, FragmentActivity activity, int containerId,
                           TabFragments.Entry... entries) {
        this.tabFragments = new TabFragments(activity.getSupportFragmentManager(), containerId, entries);
        this.tabEntities.clear();
        this.tabEntities.addAll(tabEntities);
        removeAllViews();
        iconViews.clear();
        titleViews.clear();
        badgeViews.clear();
        for (int i = 0; i < this.tabEntities.size(); i++) {
            addView(createTab(i, this.tabEntities.get(i)), new LinearLayout.LayoutParams(0,
                    LayoutParams.MATCH_PARENT, 1f));
        }
        if (currentTab >= this.tabEntities.size()) {
            currentTab = 0;
        }
        setCurrentTab(currentTab);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    /** Makes {@code index} the current tab and shows its fragment; the listener is not called. */
    public void setCurrentTab(int index) {
        if (index < 0 || index >= tabEntities.size()) {
            return;
        }
        currentTab = index;
        for (int i = 0; i < tabEntities.size(); i++) {
            boolean selected = i == index;
            TabEntity entity = tabEntities.get(i);
            iconViews.get(i).setImageResource(selected ? entity.getTabSelectedIcon() : entity.getTabUnselectedIcon());
            titleViews.get(i).setTextColor(selected ? SELECTED_TEXT_COLOR : UNSELECTED_TEXT_COLOR);
            getChildAt(i).setSelected(selected);
        }
        if (tabFragments != null) {
            tabFragments.show(index);
        }
    }

    /** Shows the unread badge of tab {@code index}: the number when {@code num > 0}, else a dot. */
    public void showMsg(int index, int num) {
        if (index < 0 || index >= badgeViews.size()) {
            return;
        }
        TextView badge = badgeViews.get(index);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) badge.getLayoutParams();
        if (num > 0) {
            badge.setText(String.valueOf(num));
            badge.setMinWidth(dp(16));
            badge.setPadding(dp(4), 0, dp(4), 0);
            params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            params.height = dp(16);
        } else {
            badge.setText("");
            badge.setMinWidth(0);
            badge.setPadding(0, 0, 0, 0);
            params.width = dp(8);
            params.height = dp(8);
        }
        badge.setLayoutParams(params);
        badge.setVisibility(View.VISIBLE);
    }

    /**
     * Moves the badge of tab {@code index}, which sits at the top right corner of the tab's icon,
     * {@code leftPadding} dp to the right and {@code bottomPadding} dp up.
     */
    public void setMsgMargin(int index, float leftPadding, float bottomPadding) {
        if (index < 0 || index >= badgeViews.size()) {
            return;
        }
        TextView badge = badgeViews.get(index);
        float density = getResources().getDisplayMetrics().density;
        badge.setTranslationX(leftPadding * density);
        badge.setTranslationY(-bottomPadding * density);
    }

    public void hideMsg(int index) {
        if (index < 0 || index >= badgeViews.size()) {
            return;
        }
        badgeViews.get(index).setVisibility(View.GONE);
    }

    private View createTab(final int index, TabEntity entity) {
        Context context = getContext();
        RelativeLayout tab = new RelativeLayout(context);
        tab.setClipChildren(false);
        tab.setGravity(Gravity.CENTER);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setClipChildren(false);

        RelativeLayout iconBox = new RelativeLayout(context);
        iconBox.setClipChildren(false);
        ImageView icon = new ImageView(context);
        icon.setId(View.generateViewId());
        icon.setImageResource(entity.getTabUnselectedIcon());
        iconBox.addView(icon, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));

        TextView badge = new TextView(context);
        badge.setGravity(Gravity.CENTER);
        badge.setTextColor(Color.WHITE);
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        badge.setIncludeFontPadding(false);
        GradientDrawable badgeBackground = new GradientDrawable();
        badgeBackground.setColor(BADGE_COLOR);
        badgeBackground.setCornerRadius(dp(8));
        badge.setBackground(badgeBackground);
        badge.setVisibility(View.GONE);
        RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, dp(16));
        badgeParams.addRule(RelativeLayout.RIGHT_OF, icon.getId());
        badgeParams.addRule(RelativeLayout.ALIGN_TOP, icon.getId());
        iconBox.addView(badge, badgeParams);
        content.addView(iconBox, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));

        TextView title = new TextView(context);
        title.setText(entity.getTabTitle());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        title.setTextColor(UNSELECTED_TEXT_COLOR);
        title.setGravity(Gravity.CENTER);
        content.addView(title, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));

        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        tab.addView(content, contentParams);

        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (index == currentTab) {
                    if (listener != null) {
                        listener.onTabReselect(index);
                    }
                } else {
                    setCurrentTab(index);
                    if (listener != null) {
                        listener.onTabSelect(index);
                    }
                }
            }
        });

        iconViews.add(icon);
        titleViews.add(title);
        badgeViews.add(badge);
        return tab;
    }

    private int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
