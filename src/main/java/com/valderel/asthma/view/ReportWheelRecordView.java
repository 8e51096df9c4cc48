/*
 * Draws a horizontal wheel of month numbers from a list of RecordMonthParams, with item i centred
 * at content x = i * itemWidth and the selected item being the one nearest the view's horizontal
 * centre. Touches go through a GestureDetectorCompat to onDown, onScroll, onFling and
 * onSingleTapUp, which move scrollX directly or through an OverScroller that computeScroll steps
 * each frame. After each move the selected index is recomputed from scrollX and clamped to the
 * selectable range, and when motion stops scrollToSelected eases the selected item to the centre.
 * A listener hears touch-down, index changes and the settled index; selection and range are kept
 * across state saving through SavedState.
 */
package com.valderel.asthma.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.OverScroller;

import androidx.core.view.GestureDetectorCompat;

import com.valderel.asthma.R;
import com.valderel.asthma.params.RecordMonthParams;

import java.util.ArrayList;
import java.util.List;

public class ReportWheelRecordView extends View implements GestureDetector.OnGestureListener {
    private final String tag = getClass().getCanonicalName();

    /**
     * Multiplier on the widest label that gives itemWidth; initAttributes forces it to at least 1.
     */
    private float itemSpacingRatio = 1.2f;

    /**
     * Distance between neighbouring item centres, set by updateItemWidth.
     */
    private float itemWidth;

    private float additionWidth;

    private String additionCenterMark;

    /**
     * 缩放比例
     */
    private float scaleFactor = 0.7f;

    private float minTextSize;
    private float secondTextSize;
    private float thirdTextSize;
    private float maxTextSize;

    private float density;

    /**
     * Half the view width; scrollX + halfWidth is the content x under the view centre.
     */
    private float halfWidth;

    private RectF contentRect;

    private Paint linePaint;

    private Path path = new Path();

    private OverScroller scroller;

    /**
     * Set by onFling and cleared by onDown or when the fling scroll ends in computeScroll; while
     * set, ACTION_UP does not snap.
     */
    private boolean flinging = false;

    private int selectedIndex = -1;

    /**
     * Last index passed to onItemSettled, so that callback only fires when the settled index
     * changes.
     */
    private int lastNotifiedIndex = -1;

    /**
     * Stay at the int extremes until setItems narrows them to 0 and itemCount - 1.
     */
    private int minSelectableIndex = Integer.MIN_VALUE;

    private int maxSelectableIndex = Integer.MAX_VALUE;

    /**
     * Starts true, so onTouchEvent refuses all touches until setNoScroll(false).
     */
    private boolean noScroll = true;

    /**
     * Set by onFling: 0 after a fling with the finger moving right, 1 moving left.
     */
    private int direction = 0;

    private List<RecordMonthParams> items;

    private OnWheelItemSelectedListener listener;

    private int lineColor;
    private int dimmedColor;

    private float defaultTextSize;

    private float textSize;

    private float additionTextSize;

    private float lineWidth;

    private float padding;

    private int backgroundColor;

    private Bitmap lineBitmap;

    private int textColor;

    private int secondaryColor;

    private TextPaint textPaint;

    private float textBaseline;

    private int viewHeight;
    private int viewWidth;

    /**
     * Number of items drawn on each side of the selection, set by updateSize.
     */
    private int visibleCount;
    private int itemCount;
    private int extraOffset = 0;

    public ReportWheelRecordView ( Context context ) {
        super( context );
        initAttributes( null );
    }

    public ReportWheelRecordView ( Context context, AttributeSet attrs ) {
        super( context, attrs );
        initAttributes( attrs );
    }

    public ReportWheelRecordView ( Context context, AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
        initAttributes( attrs );
    }

    /**
     * Takes the widest month label, or a six-character placeholder when there are no items, adds
     * the addition mark's width measured at additionTextSize, and scales by itemSpacingRatio; e.g.
     * a 40 px widest label, no mark and ratio 1.2 give itemWidth 48.
     */
    private void updateItemWidth () {
        // Returns early when called before initAttributes has created the paint.
        if ( this.textPaint == null )
            return;

        Rect rect = new Rect();
        int maxTextWidth = 0;

        if ( this.items != null && this.items.size() > 0 ) {
            for (RecordMonthParams recordMonthParams : items) {
                String text = String.valueOf( recordMonthParams.month );

                textPaint.getTextBounds( text, 0, text.length(), rect );
                if ( rect.width() > maxTextWidth )
                    maxTextWidth = rect.width();
            }
        } else {
            String text = "888888";
            textPaint.getTextBounds( text, 0, text.length(), rect );
            maxTextWidth = rect.width();
        }

        if ( !TextUtils.isEmpty( additionCenterMark ) ) {
            textPaint.setTextSize( additionTextSize );
            textPaint.getTextBounds( additionCenterMark, 0, additionCenterMark.length(), rect );
            additionWidth = rect.width();
            maxTextWidth += rect.width();
        }

        itemWidth = maxTextWidth * itemSpacingRatio;
    }

    private int measureWidth ( int widthMeasureSpec ) {

        int mode = MeasureSpec.getMode( widthMeasureSpec );
        int size = MeasureSpec.getSize( widthMeasureSpec );
        int specSize = getSuggestedMinimumWidth();

        // The parent's size is used for both AT_MOST and EXACTLY; otherwise the suggested minimum
        // width.
        if ( mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY ) {
            specSize = size;
        }

        return specSize;
    }

    private GestureDetectorCompat gestureDetector;

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void scrollToSelected () {
        int scrollX = this.getScrollX();
        float dx = selectedIndex * itemWidth - scrollX - halfWidth;
        scroller.startScroll( scrollX, 0, (int) dx, 0 );
        postInvalidate();

        if ( lastNotifiedIndex != selectedIndex ) {
            lastNotifiedIndex = selectedIndex;
            if ( listener != null ) {
                listener.onItemSettled( this, selectedIndex );
            }
        }
    }

    private void updateSize ( int h, int w ) {
        // Called from onSizeChanged and again on each draw; contentRect spans from the first item
        // centre to the last, and visibleCount is half the width in items rounded up, e.g. 150 /
        // 48 = 3.125 gives 4.
        halfWidth = w / 2f;
        contentRect.set( 0, 0, (itemCount - 1) * itemWidth, h );
        visibleCount = (int) Math.ceil( halfWidth / itemWidth );
    }

    private int measureHeight ( int heightMeasureSpec ) {

        int mode = MeasureSpec.getMode( heightMeasureSpec );
        int size = MeasureSpec.getSize( heightMeasureSpec );

        // Height is padding plus twice the baseline; AT_MOST caps it at the parent's size, while
        // EXACTLY takes the larger of the two, so the view is never shorter than its text needs.
        int ret = (int) (padding + textBaseline * 2);

        switch ( mode ) {
        case MeasureSpec.AT_MOST:
            ret = Math.min( ret, size );
            break;
        case MeasureSpec.EXACTLY:
            ret = Math.max( ret, size );
            break;
        case MeasureSpec.UNSPECIFIED:
        default:
            break;
        }
        return ret;
    }

    private void updateSelectionFromScroll () {
        int index = getScrollX();
        updateSelectedIndex( index );
    }

    private int clampIndex ( int index ) {
        if ( index < minSelectableIndex )
            index = minSelectableIndex;
        else if ( index > maxSelectableIndex )
            index = maxSelectableIndex;
        return index;
    }

    private void updateSelectedIndex ( int scrollX ) {
        // Picks the item whose centre is nearest the view centre, then clamps it; e.g. scrollX 0,
        // halfWidth 150, itemWidth 48 gives 150 / 48 = 3.125, rounded to 3.
        int position = clampIndex( Math.round( (int) (scrollX + halfWidth) / itemWidth ) );
        if ( selectedIndex == position )
            return;

        selectedIndex = position;
        if ( listener != null ) {
            listener.onPositionChanged( this, selectedIndex );
        }
    }

    public void setSelectedPosition ( int position ) {
        // The index is stored at once, but the scroll is posted so it runs after layout when
        // halfWidth and itemWidth are known; the posted code then recomputes the index from the
        // new scrollX, which may clamp it.
        selectedIndex = position;

        post( new Runnable() {

            public void run () {
                int scrollX = (int) (selectedIndex * itemWidth - halfWidth);
                scrollTo( scrollX, 0 );
                invalidate();

                updateSelectionFromScroll();
            }
        } );
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void fling ( int velocityX, int velocityY ) {
        // The upper bound reduces to maxSelectableIndex * itemWidth - halfWidth, so the fling
        // range runs from centring item minSelectableIndex to centring item maxSelectableIndex,
        // with halfWidth of overscroll allowed at either end.
        scroller.fling( getScrollX(), getScrollY(), velocityX, velocityY,
                (int) (-halfWidth + minSelectableIndex * itemWidth),
                (int) (contentRect.width()
                        - halfWidth - (itemCount - 1 - maxSelectableIndex) * itemWidth),
                0, 0, (int) halfWidth, 0 );
        androidx.core.view.ViewCompat.postInvalidateOnAnimation( this );
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    protected void initAttributes ( AttributeSet attrs ) {
        // The paint must exist before updateItemWidth runs, and setSelectedPosition(0) only posts
        // its scroll, so that scroll happens after layout.
        final Resources r = getResources();

        float screenDensity = r.getDisplayMetrics().density;
        lineWidth = (int) (1.5f * screenDensity + 0.5f);
        density = screenDensity;
        backgroundColor = 0xffffffff;
        textColor = 0xfff74c39;
        secondaryColor = 0xff666666;
        lineColor = 0xffeeeeee;
        defaultTextSize = 15f * screenDensity;
        textSize = 25f * screenDensity;
        additionTextSize = 20f * screenDensity;
        padding = 0f;
        lineBitmap = BitmapFactory.decodeResource( getResources(), R.drawable.line );
        TypedArray ta = null;

        if ( attrs != null )
            ta = getContext().obtainStyledAttributes( attrs,
                    R.styleable.lwvWheelView );
        if ( ta != null ) {
            textColor = ta.getColor( R.styleable.lwvWheelView_lwvTextColor, textColor );
            secondaryColor = ta.getColor( R.styleable.lwvWheelView_lwvSecondaryColor, secondaryColor );
            lineColor = ta.getColor( R.styleable.lwvWheelView_lwvLineColor, lineColor );
            itemSpacingRatio = ta.getFloat( R.styleable.lwvWheelView_lwvSpacingRatio, itemSpacingRatio );
            scaleFactor = ta.getFloat( R.styleable.lwvWheelView_lwvScaleFactor, scaleFactor );
            additionCenterMark = ta.getString( R.styleable.lwvWheelView_lwvAdditionCenterMark );
            textSize = ta.getDimension( R.styleable.lwvWheelView_lwvTextSize, textSize );
            additionTextSize = ta.getDimension( R.styleable.lwvWheelView_lwvAdditionTextSize, additionTextSize );
            defaultTextSize = ta.getDimension( R.styleable.lwvWheelView_lwvDefaultTextSize, defaultTextSize );
        }

        // The alpha byte is ANDed with 0xaa, so the dimmed colour is never more opaque than
        // textColor.
        dimmedColor = textColor & 0xaaffffff;
        itemSpacingRatio = Math.max( 1.0f, itemSpacingRatio );
        scaleFactor = Math.min( 1.0f, scaleFactor );

        Resources resources = null;
        if ( getContext() == null ) {
            resources = Resources.getSystem();
        } else {
            resources = getContext().getResources();
        }
        // Label sizes for the selected item, its neighbours, items two away and all others come
        // from dimension resources; the baseline sits 2 dp below the largest size.
        maxTextSize = resources.getDimension( R.dimen.wheel_record_view_max_text );
        secondTextSize = resources.getDimension( R.dimen.wheel_record_view_second_text );
        thirdTextSize = resources.getDimension( R.dimen.wheel_record_view_third_text );
        minTextSize = resources.getDimension( R.dimen.wheel_record_view_min_text );
        textBaseline = maxTextSize + 2 * screenDensity;

        textPaint = new TextPaint( Paint.ANTI_ALIAS_FLAG );
        textPaint.setTextAlign( Paint.Align.CENTER );

        textPaint.setColor( textColor );
        textPaint.setTextSize( textSize );
        // A missing or unreadable font asset is caught and the paint keeps its default typeface.
        try {
            Typeface typeface = Typeface.createFromAsset( getContext().getAssets(),
                    "fonts/text_otf.otf" );
            if ( typeface != null )
                textPaint.setTypeface( typeface );
        } catch ( Exception e ) {
            e.printStackTrace();
        }

        linePaint = new Paint( Paint.ANTI_ALIAS_FLAG );
        linePaint.setColor( lineColor );
        linePaint.setStrokeWidth( lineWidth );

        updateItemWidth();

        scroller = new OverScroller( getContext() );
        contentRect = new RectF();
        gestureDetector = new GestureDetectorCompat( getContext(), this );
        setSelectedPosition( 0 );
    }

    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void computeScroll () {
        super.computeScroll();
        // While the scroller runs, each frame applies its position, updates the selection and
        // redraws; once a fling ends, flinging is cleared and scrollToSelected snaps, so that snap
        // scroll ends without starting another.
        boolean more = scroller.computeScrollOffset();
        if ( more ) {
            scrollTo( scroller.getCurrX(), scroller.getCurrY() );

            updateSelectionFromScroll();
            invalidate();
        } else if ( flinging ) {
            flinging = false;
            scrollToSelected();
        }
    }

    public int getDirection () {
        return direction;
    }

    public List<RecordMonthParams> getItems () {
        return items;
    }

    public int getMaxSelectableIndex () {
        return maxSelectableIndex;
    }

    public int getMinSelectableIndex () {
        return minSelectableIndex;
    }

    public int getSelectedPosition () {
        return selectedIndex;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public boolean onDown ( MotionEvent event ) {
        // Stops any running scroll so the finger takes over; asking the parent not to intercept
        // keeps a vertically scrolling parent from taking the horizontal drag, and returning true
        // lets the detector see the rest of the gesture.
        if ( !scroller.isFinished() )
            scroller.forceFinished( true );
        flinging = false;

        if ( getParent() != null )
            getParent().requestDisallowInterceptTouchEvent( true );

        if ( listener != null )
            listener.onTouchDown();
        return true;
    }

    @Override
    protected void onDraw ( Canvas canvas ) {
        super.onDraw( canvas );
        updateSize( viewHeight, viewWidth );
        path.reset();
        final int count = visibleCount;
        // Draws only items within visibleCount of the selection, plus visibleCount more on the far
        // side when the selection sits at either end of the range; indices outside the list are
        // skipped.
        int left = selectedIndex - count;
        int right = selectedIndex + count + 1;
        left = Math.max( left, -count * 2 );
        right = Math.min( right, itemCount + count * 2 );

        if ( selectedIndex == maxSelectableIndex ) {
            right += count;
        } else if ( selectedIndex == minSelectableIndex ) {
            left -= count;
        }

        // Labels are placed at i * itemWidth in content coordinates; the view's scroll offset
        // moves them on screen.
        float x = left * itemWidth;
        for ( int i = left; i < right; ++i, x += itemWidth ) {
            if ( itemCount <= 0 || i < 0 || i >= itemCount )
                continue;

            String monthTxt = String.valueOf( items.get( i ).month );

            // the selected month is drawn largest; text shrinks with distance
            // and is faded for months whose status is not 1
            if ( selectedIndex == i ) {
                // The selected item is drawn opaque whatever its status.
                textPaint.setColor( 0xff323232 );
                textPaint.setTextSize( maxTextSize );
            } else {
                float newTextSize = minTextSize;
                int newColor = getItems().get( i ).status == 1 ? 0xff323232 : 0x2b323232;
                if ( i == selectedIndex - 1 || i == selectedIndex + 1 ) {
                    newTextSize = secondTextSize;
                    if ( getItems().get( i ).status == 1 ) {
                        newColor = 0xff323232;
                    } else {
                        newColor = 0x2b323232;
                    }
                } else if ( i == selectedIndex - 2 || i == selectedIndex + 2 ) {
                    newTextSize = thirdTextSize;
                    if ( getItems().get( i ).status == 1 ) {
                        newColor = 0xff323232;
                    } else {
                        newColor = 0x2b323232;
                    }
                }

                textPaint.setColor( newColor );
                textPaint.setTextSize( newTextSize );
            }

            canvas.drawText( monthTxt, 0, monthTxt.length(), x, textBaseline, textPaint );
        }
    }

    @Override
    public boolean onFling ( MotionEvent event1, MotionEvent event2, float velocityX,
            float velocityY ) {
        // Positive when the finger moved right; a purely vertical fling leaves direction
        // unchanged.
        float flingDis = event2.getX() - event1.getX();
        float event2Y = event2.getY();
        float event1Y = event1.getY();
        // 标记快速滑动的方向
        if ( flingDis > 0 ) {
            direction = 0;
        } else if ( flingDis < 0 ) {
            direction = 1;
        }
        float scrollX = getScrollX();

        // No fling starts when already beyond the fling bounds; flinging stays false, so
        // onTouchEvent snaps back on ACTION_UP.
        if ( scrollX < -halfWidth + minSelectableIndex * itemWidth
                || scrollX > contentRect.width() - halfWidth
                        - (itemCount - 1 - maxSelectableIndex) * itemWidth )
            return false;
        flinging = true;
        // Velocity is negated because a finger moving right must lower scrollX.
        fling( (int) -velocityX, 0 );
        return true;
    }

    @Override
    public void onLongPress ( MotionEvent event ) {
    }

    @Override
    protected void onMeasure ( int widthMeasureSpec, int heightMeasureSpec ) {
        setMeasuredDimension( measureWidth( widthMeasureSpec ),
                measureHeight( heightMeasureSpec ) );
    }

    @Override
    public void onRestoreInstanceState ( Parcelable state ) {
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState( ss.getSuperState() );

        // The range is restored before the position, so the posted recompute in
        // setSelectedPosition clamps against the restored range.
        minSelectableIndex = ss.minIndex;
        maxSelectableIndex = ss.maxIndex;
        setSelectedPosition( ss.selectedIndex );

        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState () {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState( superState );
        ss.selectedIndex = getSelectedPosition();
        ss.minIndex = minSelectableIndex;
        ss.maxIndex = maxSelectableIndex;

        return ss;
    }

    static class SavedState extends BaseSavedState {
        int selectedIndex;
        int minIndex;
        int maxIndex;

        SavedState ( Parcelable superState ) {
            super( superState );
        }

        private SavedState ( Parcel in ) {
            super( in );

            // Fields are read in the same order writeToParcel writes them; the two orders must
            // stay matched.
            selectedIndex = in.readInt();
            minIndex = in.readInt();
            maxIndex = in.readInt();
        }

        @Override
        public String toString () {
            return "WheelView.SavedState{" + Integer.toHexString( System.identityHashCode( this ) )
                    + " index=" + this.selectedIndex + " min=" + this.minIndex + " max="
                    + this.maxIndex + "}";
        }

        @Override
        public void writeToParcel ( Parcel out, int flags ) {
            super.writeToParcel( out, flags );
            out.writeInt( selectedIndex );
            out.writeInt( minIndex );
            out.writeInt( maxIndex );
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            public SavedState createFromParcel ( Parcel in ) {
                return new SavedState( in );
            }

            public SavedState[] newArray ( int size ) {
                return new SavedState[size];
            }
        };
    }

    @Override
    public boolean onScroll ( MotionEvent e1, MotionEvent e2, float dx, float dy ) {
        // Within halfWidth beyond the scroll that centres item minSelectableIndex or
        // maxSelectableIndex a drag moves at a quarter of the finger distance; further out dx is
        // zeroed whichever way the finger moves.
        float scrollX = getScrollX();

        // Left
        if ( scrollX < minSelectableIndex * itemWidth - halfWidth * 2 ) {
            dx = 0;
        } else if ( scrollX < minSelectableIndex * itemWidth - halfWidth ) {
            dx = dx / 4;
        } else if ( scrollX > contentRect.width()
                - (itemCount - maxSelectableIndex - 1) * itemWidth ) {
            // Right
            dx = 0;
        } else if ( scrollX > contentRect.width() - (itemCount - maxSelectableIndex - 1) * itemWidth
                - halfWidth ) {
            dx = dx / 4;
        }

        scrollBy( (int) dx, 0 );
        updateSelectionFromScroll();

        return true;
    }

    @Override
    public void onShowPress ( MotionEvent event ) {
    }

    @Override
    public boolean onSingleTapUp ( MotionEvent event ) {
        playSoundEffect( SoundEffectConstants.CLICK );
        // Passes the tapped content x minus halfWidth, so updateSelectedIndex, which adds
        // halfWidth back, selects the item under the finger before easing it to the centre.
        updateSelectedIndex( (int) (getScrollX() + event.getX() - halfWidth) );
        scrollToSelected();
        return true;
    }

    @Override
    protected void onSizeChanged ( int w, int h, int oldw, int oldh ) {
        super.onSizeChanged( w, h, oldw, oldh );
        // Unchanged sizes skip the update.
        if ( w == oldw && h == oldh )
            return;
        viewHeight = h;
        viewWidth = w;
        updateSize( viewHeight, viewWidth );
    }

    @Override
    public boolean onTouchEvent ( MotionEvent event ) {
        // Touches are refused while noScroll is set, while the list is empty and while the view is
        // disabled.
        if ( noScroll )
            return false;
        if ( items == null || items.size() == 0 )
            return false;
        if ( !isEnabled() )
            return false;

        boolean ret = gestureDetector.onTouchEvent( event );

        // A release that did not start a fling snaps to the nearest item here; after a fling,
        // computeScroll snaps once the scroller finishes.
        if ( !flinging ) {
            if ( MotionEvent.ACTION_UP == event.getAction() ) {
                scrollToSelected();
                ret = true;
            }
        }
        return ret || super.onTouchEvent( event );
    }

    public void setAdditionCenterMark ( String additionCenterMark ) {
        this.additionCenterMark = additionCenterMark;
        updateItemWidth();
        invalidate();
    }

    /**
     * The list passed in must not be null, since addAll throws on null; its items are copied into
     * this view's own list. The range is reset to cover every item and the selection is cut to the
     * last index, which becomes -1 for an empty list.
     */
    public void setItems ( List<RecordMonthParams> items ) {
        minSelectableIndex = Integer.MIN_VALUE;
        maxSelectableIndex = Integer.MAX_VALUE;
        if ( this.items == null ) {
            this.items = new ArrayList<RecordMonthParams>();
        } else {
            this.items.clear();
        }
        this.items.addAll( items );
        itemCount = (this.items == null ? 0 : this.items.size());
        if ( this.itemCount > 0 ) {
            minSelectableIndex = Math.max( minSelectableIndex, 0 );
            maxSelectableIndex = Math.min( maxSelectableIndex, itemCount - 1 );
        }
        this.selectedIndex = Math.min( selectedIndex, itemCount - 1 );
        updateItemWidth();
        invalidate();
    }

    public void setMaxSelectableIndex ( int maxIndex ) {
        // The maximum is never below the current minimum; if the selection falls outside the new
        // range it moves to the nearest allowed index.
        this.maxSelectableIndex = maxIndex < minSelectableIndex ? minSelectableIndex : maxIndex;
        final int posi = clampIndex( selectedIndex );
        if ( posi != selectedIndex ) {
            setSelectedPosition( posi );
        }
    }

    public void setMinSelectableIndex ( int minIndex ) {
        // The minimum is never above the current maximum, with the same reselection as
        // setMaxSelectableIndex.
        this.minSelectableIndex = minIndex > maxSelectableIndex ? maxSelectableIndex : minIndex;
        final int posi = clampIndex( selectedIndex );
        if ( posi != selectedIndex ) {
            setSelectedPosition( posi );
        }
    }

    public void setNoScroll ( boolean noScroll ) {
        this.noScroll = noScroll;
    }

    public void setOnWheelItemSelectedListener ( OnWheelItemSelectedListener listener ) {
        this.listener = listener;
    }

    /**
     * onTouchDown fires on each touch-down, onPositionChanged on each index change during drags,
     * flings and taps, and onItemSettled when the wheel rests on an index other than the last one
     * reported.
     */
    public static interface OnWheelItemSelectedListener {

        public void onTouchDown ();

        public void onPositionChanged ( ReportWheelRecordView view, int position );

        public void onItemSettled ( ReportWheelRecordView view, int position );
    }

}
