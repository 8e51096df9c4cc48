/*
 * A ListView that adds a footer holding a button and a progress bar, and asks for the next page
 * when the user scrolls to the end or when loadMore is called. It registers itself as its own
 * scroll listener and passes each scroll callback on to the listener given to setOnScrollListener.
 * loadMore marks the list as loading, switches the footer to its loading look and clicks the
 * footer button, so the page request runs in the listener given to setOnBottomListener. When the
 * load ends, the caller should update setHasMore and then call finishLoad, which clears the
 * loading flag and either restores or retires the footer.
 */
package com.valderel.asthma.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.valderel.asthma.R;

public class PullUpListView extends ListView implements AbsListView.OnScrollListener {

    private Context context;

    public PullUpListView ( Context context ) {
        super( context );
        // The context must be stored before initView, because setupFooter reads strings and gets
        // the inflater through it.
        this.context = context;
        initView();
    }

    public PullUpListView ( Context context, AttributeSet attrs ) {
        super( context, attrs );
        this.context = context;
        initView();
    }

    private void initView () {
        this.setupFooter();
        // The superclass method is called because this class overrides setOnScrollListener to keep
        // the caller's listener, so the list stays registered as its own listener and runs the
        // auto-load check before forwarding.
        super.setOnScrollListener( this );
    }

    private String defaultFooterText;
    private String loadingFooterText;
    private String noMoreFooterText;

    private RelativeLayout footerView;
    private Button footerButton;
    private ProgressBar footerProgressBar;

    /**
     * 是否显示默认的脚部
     */
    private boolean footerEnabled = true;

    /**
     * 是否自动加载下一页
     */
    private boolean autoLoadOnBottom = true;

    /**
     * 是否有下一页
     */
    private boolean hasMore = true;

    /**
     * 是否正在加载
     */
    private boolean loading = false;

    /**
     * 正在加载时是否显示滚动条
     */
    private boolean showProgress = true;

    /**
     * 没有更多内容时是否保留footer
     */
    private boolean keepFooterWhenNoMore = false;

    /**
     * Builds the footer on the first call; later calls only attach or detach the footer view that
     * already exists.
     */
    private void setupFooter () {
        if ( footerView != null ) {
            if ( footerEnabled ) {
                this.addFooterView( footerView );
            } else {
                this.removeFooterView( footerView );
            }
            return;
        }

        if ( !footerEnabled ) {
            return;
        }
        defaultFooterText = context.getString( R.string.drop_up_list_footer_default_text );
        loadingFooterText = context.getString( R.string.drop_up_list_footer_loading_text );
        noMoreFooterText = context.getString( R.string.drop_up_list_footer_no_more_text );

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // The list is passed as parent so the footer gets list layout params, but it is not
        // attached here; addFooterView below attaches it.
        footerView = (RelativeLayout) inflater.inflate(
                R.layout.drop_down_list_footer, this, false );

        footerButton = (Button) footerView
                .findViewById( R.id.drop_down_list_footer_button );

        footerButton.setDrawingCacheBackgroundColor( 0 );
        footerButton.setEnabled( true );

        footerProgressBar = (ProgressBar) footerView
                .findViewById( R.id.drop_down_list_footer_progress_bar );

        this.addFooterView( footerView );
    }

    private void showLoading () {
        if ( footerEnabled ) {
            if ( showProgress ) {
                footerProgressBar.setVisibility( View.VISIBLE );
            }
            footerButton.setText( loadingFooterText );
            footerButton.setEnabled( false );
        }
    }

    /**
     * hasMore should already be set, since it chooses between the default text with an enabled
     * button and the no-more text with a disabled button; in the no-more case the footer is also
     * removed unless keepFooterWhenNoMore is set.
     */
    public void finishLoad () {
        if ( footerEnabled ) {
            if ( showProgress ) {
                footerProgressBar.setVisibility( View.GONE );
            }
            if ( !hasMore ) {
                footerButton.setText( noMoreFooterText );
                footerButton.setEnabled( false );
                if ( !keepFooterWhenNoMore ) {
                    this.removeFooterView( footerView );
                }
            } else {
                footerButton.setText( defaultFooterText );
                footerButton.setEnabled( true );
            }
            loading = false;
        }
    }

    /**
     * 加载更多
     */
    public void loadMore () {
        // The loading flag stops repeated onScroll calls at the bottom from clicking again; it
        // stays set until finishLoad.
        if ( footerEnabled && !loading ) {
            loading = true;
            showLoading();
            // performClick runs the listener given to setOnBottomListener, which is where the next
            // page is requested.
            footerButton.performClick();
        }
    }

    @Override
    public boolean dispatchTouchEvent ( MotionEvent ev ) {

        ev.getActionMasked();

        super.dispatchTouchEvent( ev );

        // The event still reaches the list, but it is reported as consumed even when the list did
        // not handle it.
        return true;
    }

    private AbsListView.OnScrollListener userScrollListener;

    @Override
    public void onScroll ( AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount ) {

        // Loads only when the last row, counted with the footer included, is visible and the first
        // visible row is not row 0; e.g. first 12, visible 8, total 20 triggers, while a list
        // whose rows all fit (first 0) never auto-loads.
        if ( footerEnabled && autoLoadOnBottom && hasMore && (firstVisibleItem > 0)
                && (totalItemCount > 0)
                && (firstVisibleItem + visibleItemCount == totalItemCount) ) {
            this.loadMore();
        }
        if ( userScrollListener != null ) {
            userScrollListener.onScroll( view, firstVisibleItem, visibleItemCount,
                    totalItemCount );
        }
    }

    @Override
    public void onScrollStateChanged ( AbsListView view, int scrollState ) {
        if ( userScrollListener != null ) {
            userScrollListener.onScrollStateChanged( view, scrollState );
        }
    }

    /**
     * 设置是否自动加载下一页
     * 
     * @param autoLoadOnBottom
     *            若为true,则自动加载下一页;否则需要手动加载下一页.
     */
    public void setAutoLoadOnBottom ( boolean autoLoadOnBottom ) {
        if ( this.autoLoadOnBottom != autoLoadOnBottom ) {
            this.autoLoadOnBottom = autoLoadOnBottom;
        }
    }

    /**
     * 设置是否有下一页
     * 
     * @param hasMore
     *            若为true,则表示有下一页;否则表示无下一页.
     */
    public void setHasMore ( boolean hasMore ) {
        this.hasMore = hasMore;
    }

    /**
     * 设置点击底部加载下一页的监听器
     * 
     * @param onClickListener
     */
    public void setOnBottomListener ( View.OnClickListener onClickListener ) {
        // The same button is clicked by the user and by loadMore, so this listener serves both
        // paths.
        footerButton.setOnClickListener( onClickListener );
    }

    /**
     * 设置底部如何显示
     * 
     * @param style
     */
    public void setOnBottomStyle ( boolean style ) {
        if ( this.footerEnabled != style ) {
            this.footerEnabled = style;
            this.setupFooter();
        }
    }

    @Override
    public void setOnScrollListener ( AbsListView.OnScrollListener listener ) {
        // The caller's listener is kept here and called from onScroll and onScrollStateChanged.
        this.userScrollListener = listener;
    }

}
