/*
 * Paints the barcode-scanning overlay around the framing rectangle from CameraManager: a dim mask
 * outside it, green corner brackets, a scan line that steps down 5 px per draw and wraps, a hint
 * text below, and recent candidate points. Each draw in scanning mode schedules a repaint of the
 * frame area after ANIMATION_DELAY, which keeps the animation running. When resultBitmap is set,
 * that bitmap is drawn instead and no repaint is scheduled. Points from addPossibleResultPoint are
 * shown large on the next draw and small on the one after, then dropped.
 */
package com.valderel.asthma.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.valderel.asthma.R;
import com.valderel.asthma.camera.CameraManager;

import java.util.Collection;
import java.util.HashSet;

/*这个View画了扫描框和扫描线。*/
public final class ViewfinderView extends View {
	/**
	 * Delay in milliseconds between scan-line repaints.
	 */
	private static final long ANIMATION_DELAY = 10L;
	private static final int CURRENT_POINT_OPACITY = 0xFF;
	private static final int TEXT_SIZE = 16;
	private static final int TEXT_PADDING_TOP = 30;

	/**
	 * Static, so all instances share the density set by the most recent constructor.
	 */
	private static float density;
	/**
	 * 四个绿色边角对应的长度
	 */
	private int ScreenRate;

	/**
	 * 四个绿色边角对应的宽度
	 */
	private static final int CORNER_WIDTH = 5;
	/**
	 * 扫描线移动的y
	 */
	private int scanY;
	private Paint paint;
	/**
	 * Set on the first draw that has a frame, so scanY is placed at the frame top only once.
	 */
	boolean initialized;

	/**
	 * 中间滑动线的最底端位置
	 */
	private int slideBottom;
	private Bitmap resultBitmap;
	private final int maskColor;
	private final int resultColor;
	private final int pointColor;

	/**
	 * possiblePoints collects new points; each scanning draw moves them into lastPoints and starts
	 * an empty set.
	 */
	private Collection<ResultPoint> possiblePoints;
	private Collection<ResultPoint> lastPoints;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		// 将dp转换成像素
		ScreenRate = (int) (15 * density);

		paint = new Paint();
		Resources resources = getResources();
		maskColor = resources.getColor(R.color.viewfinder_mask);
		resultColor = resources.getColor(R.color.result_view);
		pointColor = resources.getColor(R.color.possible_result_points);
		possiblePoints = new HashSet<ResultPoint>(5);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// With no framing rectangle, nothing is drawn and no repaint is posted, so the animation
		// only starts on a later invalidate.
		Rect frame = CameraManager.get().getFramingRect();
		if (frame == null) {
			return;
		}

		if (!initialized) {
			initialized = true;
			// 初始化位置
			scanY = frame.top;
			slideBottom = frame.bottom;
		}

		int width = canvas.getWidth();
		int height = canvas.getHeight();

		// 画出扫描框外面的阴影部分，共四个部分
		// 设置画笔颜色
		paint.setColor(resultBitmap != null ? resultColor : maskColor);
		// Four strips around the frame: the top one full width, the left and right ones from
		// frame.top to frame.bottom + 1, and the bottom one from there down, so they meet without
		// overlapping.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
		canvas.drawRect(0, frame.bottom + 1, width, height, paint);

		if (resultBitmap != null) {
			// Draw the opaque result bitmap over the scanning rectangle
			paint.setAlpha(CURRENT_POINT_OPACITY);
			// This branch posts no repaint, so the animation stops until clearResultBitmap
			// invalidates again.
			canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
		} else {

			// 画扫描框边上的角，总共8个部分
			paint.setColor(Color.GREEN);
			// Each corner is two rectangles, ScreenRate long and CORNER_WIDTH thick, forming an L
			// inside the frame.
			canvas.drawRect(frame.left, frame.top, frame.left + ScreenRate, frame.top + CORNER_WIDTH, paint);
			canvas.drawRect(frame.left, frame.top, frame.left + CORNER_WIDTH, frame.top + ScreenRate, paint);
			canvas.drawRect(frame.right - ScreenRate, frame.top, frame.right, frame.top + CORNER_WIDTH, paint);
			canvas.drawRect(frame.right - CORNER_WIDTH, frame.top, frame.right, frame.top + ScreenRate, paint);
			canvas.drawRect(frame.left, frame.bottom - CORNER_WIDTH, frame.left + ScreenRate, frame.bottom, paint);
			canvas.drawRect(frame.left, frame.bottom - ScreenRate, frame.left + CORNER_WIDTH, frame.bottom, paint);
			canvas.drawRect(frame.right - ScreenRate, frame.bottom - CORNER_WIDTH, frame.right, frame.bottom, paint);
			canvas.drawRect(frame.right - CORNER_WIDTH, frame.bottom - ScreenRate, frame.right, frame.bottom, paint);

			// The line advances before it is drawn. For example, a 500 px tall frame takes 100
			// draws per sweep, which is at least one second at the 10 ms delay.
			scanY += 5;
			if (scanY >= frame.bottom) {
				scanY = frame.top;
			}

			// 扫描框中间的线，每次重绘下移5像素，到底部后回到顶部
			Rect mScanningRect = new Rect();// 扫描线绘制的位置
			mScanningRect.left = frame.left;
			mScanningRect.right = frame.right;
			mScanningRect.top = scanY;
			// The 18 px line can reach up to 17 px past frame.bottom just before it wraps.
			mScanningRect.bottom = scanY + 18;
			// The bitmap is stretched to the frame's width and to 18 px of height.
			canvas.drawBitmap(((BitmapDrawable) (getResources().getDrawable(R.mipmap.qrcode_scan_line))).getBitmap(),
					null, mScanningRect, paint);

			paint.setColor(Color.WHITE);
			paint.setTextSize(TEXT_SIZE * density);
			// Set after setColor, because setColor also resets alpha; 0x40 makes the hint about a
			// quarter opaque.
			paint.setAlpha(0x40);
			paint.setTypeface(Typeface.create("System", Typeface.BOLD));
			String stringResult = getResources().getString(R.string.scan_text);// 底部的提示文字
			float textWidth = paint.measureText(stringResult);
			// Centred horizontally using the measured width, with the baseline TEXT_PADDING_TOP dp
			// below the frame.
			canvas.drawText(stringResult, (width - textWidth) / 2, (float) frame.bottom + (float) TEXT_PADDING_TOP * density, paint);


			// Local copies keep this draw on the sets that existed on entry while the fields are
			// swapped.
			Collection<ResultPoint> currentPossible = possiblePoints;
			Collection<ResultPoint> currentLast = lastPoints;
			// With no new points, nothing is kept to fade on the next draw.
			if (currentPossible.isEmpty()) {
				lastPoints = null;
			} else {
				possiblePoints = new HashSet<ResultPoint>(5);
				lastPoints = currentPossible;
				paint.setAlpha(CURRENT_POINT_OPACITY);
				paint.setColor(pointColor);
				for (ResultPoint point : currentPossible) {
					// Point coordinates are offsets from the frame's top-left corner.
					canvas.drawCircle(frame.left + point.getX(),
							frame.top + point.getY(), 6.0f, paint);
				}
			}
			if (currentLast != null) {
				paint.setAlpha(CURRENT_POINT_OPACITY / 2);
				paint.setColor(pointColor);
				for (ResultPoint point : currentLast) {
					canvas.drawCircle(frame.left + point.getX(),
							frame.top + point.getY(), 3.0f, paint);
				}
			}

			// Request another update at the animation interval, but only
			// repaint the laser line,
			// not the entire viewfinder mask.
			postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top,
					frame.right, frame.bottom);
		}
	}

	public void clearResultBitmap() {  //清除结果图片并重绘
		resultBitmap = null;
		invalidate();
	}

	/**
	 * 添加一个可能的结果点，下次绘制时画出
	 */
	public void addPossibleResultPoint(ResultPoint point) {
		// Not shown until the next onDraw, which draws it at radius 6 px.
		possiblePoints.add(point);
	}

}
