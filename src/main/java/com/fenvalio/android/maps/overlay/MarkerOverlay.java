/*
 * Shows an icon at a geographic position through the map view's renderer and turns touches on it
 * into click and drag callbacks. A tap or press counts as a hit when its screen pixel falls inside
 * the icon's rectangle, which is placed by the option's anchor fractions and padded up to a
 * touch-slop-based minimum size. Dragging runs through onTouchEvent in three steps: a press that
 * hits sets mAction, moves then update the position and request a redraw, and a release reports
 * the end. Clicks go through onTap and need only a click listener.
 */
package com.fenvalio.android.maps.overlay;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.android.maps.MapView;
import com.fenvalio.android.maps.MapViewRender;
import com.fenvalio.android.maps.Overlay;
import com.fenvalio.android.maps.Projection;
import com.fenvalio.android.maps.renderoption.DrawableOption;

import javax.microedition.khronos.opengles.GL10;

/**
 * 标记覆盖物。
 */
public final class MarkerOverlay extends Overlay {

	/**
	 * 标记对象的属性实例
	 */
	private DrawableOption mOption;
	/*
	 * 按下时是否命中标记，命中后才处理拖拽
	 */
	private boolean mAction = false;

	/**
	 * 标记对象的地理坐标
	 */
	private GeoPoint mPosition;
	/**
	 * 标记对象的图标drawable
	 */
	private Drawable mIcon;
	/**
	 * 标记对象的图标宽
	 */
	private int mWidth;
	/**
	 * 标记对象的图标高
	 */
	private int mHeight;
	/**
	 * 标记对象的提示信息
	 */
	private String mTitle;

	/**
	 * 是否可拖拽
	 */
	private boolean mIsDraggable = false;

	/**
	 * 标记的单击事件监听器的实例
	 */
	private OnMarkerClickListener mClickListener = null;
	/**
	 * 标记的拖拽事件监听器的实例
	 */
	private OnMarkerDragListener mDragListener = null;

	/**
	 * 标记单击事件的监听接口
	 * 
	 */
	public interface OnMarkerClickListener {
		/**
		 * 单击事件的监听函数
		 * 
		 * @param lable
		 *            标记对象
		 */
		boolean onMarkerClick(MarkerOverlay lable);
	}

	/**
	 * 标记拖拽事件的监听接口
	 * 
	 */
	public interface OnMarkerDragListener {

		/**
		 * 开始拖拽标注时触发。
		 * 
		 * @param lable
		 *            标记对象
		 */
		void onMarkerDragStart(MarkerOverlay lable);

		/**
		 * 结束拖拽标注时触发。
		 * 
		 * @param lable
		 *            标记对象
		 */
		void onMarkerDragEnd(MarkerOverlay lable);

		/**
		 * 拖拽标注过程中触发。
		 * 
		 * @param lable
		 *            标记对象
		 */
		void onMarkerDrag(MarkerOverlay lable);
	}

	/**
	 * Starts with a default DrawableOption but no icon or position. Width and height stay zero
	 * until setIcon runs, so the hit box then has only the touch-slop minimum size.
	 */
	public MarkerOverlay() {
		mOption = new DrawableOption();
	}

	/**
	 * 设置标记的属性。
	 * 
	 * @param option
	 *            DrawableOption对象
	 */
	public void setOption(DrawableOption option) {
		mOption = option;
	}

	/**
	 * 获取标记的属性。
	 * 
	 * @return DrawableOption对象
	 */
	public DrawableOption getOption() {
		return mOption;
	}

	/**
	 * 设置标记的地理坐标（经纬度坐标）。
	 * 
	 * @param position
	 *            标记对象的地理坐标
	 */
	public void setPosition(GeoPoint position) {
		if (position != null) {
			mPosition = position;
		}
	}

	/**
	 * 获取标记的地理坐标（经纬度坐标）。
	 * 
	 * @return 地理坐标
	 */
	public GeoPoint getPosition() {
		return mPosition;
	}

	/**
	 * 设置标记的图标。
	 * 
	 * @param icon
	 *            图标的drawable对象
	 */
	public void setIcon(Drawable icon) {
		if (icon == null) {
			return;
		}
		mIcon = icon;
		// Width and height are read once from the drawable's intrinsic size and feed both the
		// anchor offset and the hit box. A drawable with no intrinsic size reports -1.
		mWidth = mIcon.getIntrinsicWidth();
		mHeight = mIcon.getIntrinsicHeight();
	}

	/**
	 * 获取标记的图标。
	 * 
	 * @return 标记的drawable对象
	 */
	public Drawable getIcon() {
		return mIcon;
	}

	/**
	 * 获取图标宽度。
	 * 
	 * @return 标记的宽度
	 */
	public int getWidth() {
		return mWidth;
	}

	/**
	 * 获取图标高度。
	 * 
	 * @return 标记的高度
	 */
	public int getHeight() {
		return mHeight;
	}

	/**
	 * 设置标记的提示信息。
	 * 
	 * @param title
	 *            标记的说明
	 */
	public void setTitle(String title) {
		if (title != null) {
			mTitle = title;
		}
	}

	/**
	 * 获取标记的提示信息。
	 * 
	 * @return 标记的说明
	 */
	public String getTitle() {
		return mTitle;
	}

	/**
	 * 设置标记是否可拖拽。
	 * 
	 * @param draggable
	 *            true为可拖动，false不可拖动。默认为不可拖动。
	 */
	public void setDraggable(boolean draggable) {
		mIsDraggable = draggable;
	}

	/**
	 * 获取标记是否可拖拽。
	 * 
	 * @return true 可拖拽 false 不可拖拽
	 */
	public boolean isDraggable() {
		return mIsDraggable;
	}

	/**
	 * 注册标记的单击事件监听接口。
	 * 
	 * @param listener
	 *            标记的单击事件监听接口的实例
	 */
	public void setClickListener(OnMarkerClickListener listener) {
		mClickListener = listener;
	}

	/**
	 * 注册标记的拖拽事件监听接口。
	 * 
	 * @param listener
	 *            标记的拖拽事件监听接口的实例
	 */
	public void setDragListener(OnMarkerDragListener listener) {
		mDragListener = listener;
	}

	@Override
	public void draw(GL10 gl, MapView mapView, boolean shadow) {

		if (shadow) {
			return;
		}
		if (mOption == null && mPosition == null) {
			return;
		}
		MapViewRender render = mapView.getMapViewRender();
		render.drawDrawable(gl, mOption, mIcon, mPosition);
	}

	/**
	 * 根据图标的anchorX、anchorY，计算其实际显示点左上角的坐标位置。
	 * 
	 * @param x
	 *            anchor点的横坐标
	 * @param y
	 *            anchor点的纵坐标
	 * @return top left的Point坐标
	 */
	private Point getTopLeft(int x, int y) {
		Point topLeft = new Point(x, y);
		// Anchor fractions shift the box from the anchor pixel. For example, a 20 x 30 icon with
		// anchors 0.5 and 1.0 at pixel (100, 200) gets its top left at (90, 170).
		topLeft.x = (int) (x - mWidth * mOption.getAnchorX());
		topLeft.y = (int) (y - mHeight * mOption.getAnchorY());
		return topLeft;
	}

	/*
	 * 点击事件中使用的变量
	 */
	private int mDeflatLeft;
	private int mDeflatTop;
	private int mDeflatRight;
	private int mDeflatBottom;
	
	@Override
	public boolean onTouchEvent(MotionEvent event, final MapView mapView) {
		// Drag handling needs both the draggable flag and a drag listener. Otherwise the event
		// goes straight to the base class.
		if (!mIsDraggable) {
			return super.onTouchEvent(event, mapView);
		}
		if (null == mDragListener) {
			return super.onTouchEvent(event, mapView);
		}

		final float px = event.getX();
		final float py = event.getY();

		// The touch point is converted to a geographic point once per event. On ACTION_MOVE it
		// becomes the new position, so the anchor jumps to the finger rather than keeping the
		// offset where the icon was grabbed.
		GeoPoint geoP = mapView.getProjection().fromPixels((int) px, (int) py);
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			setDefaultDeflat(mapView.getContext());
			final Projection proj = mapView.getProjection();
			Point geoPixel = proj.toPixels(mPosition, null);
			Point tapPixel = proj.toPixels(geoP, null);
			// mAction records whether the press landed on the marker. Move and up events are
			// ignored unless it did, and the flag keeps its value until the next press.
			if (isTap(geoPixel, tapPixel)) {
				mAction = true;
				mDragListener.onMarkerDragStart(this);
			} else {
				mAction = false;
			}
			break;
		}
		case MotionEvent.ACTION_MOVE: {

			if (!mAction) {
				break;
			}
			setPosition(geoP);
			// postInvalidate asks for a redraw so the marker shows at its new position, and it may
			// be called off the UI thread.
			mapView.postInvalidate();
			mDragListener.onMarkerDrag(this);
			break;
		}
		case MotionEvent.ACTION_UP: {
			if (!mAction) {
				break;
			}
			mDragListener.onMarkerDragEnd(this);
			break;
		}
		default: {
			break;
		}
		}
		// The base class's result is always returned, so handling a drag does not consume the
		// event by itself.
		return super.onTouchEvent(event, mapView);
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		// The click listener fires only when the tap falls inside the hit box around the marker's
		// pixel position, and its boolean result is not used.
		if (mClickListener != null) {
			setDefaultDeflat(mapView.getContext());
			final Projection proj = mapView.getProjection();
			Point geoPixel = proj.toPixels(mPosition, null);
			Point tapPixel = proj.toPixels(p, null);
			if (isTap(geoPixel, tapPixel)) {
				mClickListener.onMarkerClick(this);
			}
		}
		return super.onTap(p, mapView);

	}

	private boolean isTap(Point geoPixel, Point tapPixel) {
		Rect bound = getDeflatBound(geoPixel);
		if (bound.contains(tapPixel.x, tapPixel.y)) {
			return true;
		}
		return false;
	}

	private void setDefaultDeflat(Context context) {
		// The hit box is widened so that each side is at least twice the touch slop. With a slop
		// of 8 px and a 10 px wide icon, deflatX is (16 - 10) / 2 = 3, giving a 16 px wide box. A
		// 40 px tall icon gets no vertical padding.
		int defaultRange = ViewConfiguration.get(context).getScaledTouchSlop();
		defaultRange *= 2;
		int deflatX = 0;
		int deflatY = 0;
		if (mWidth < defaultRange) {
			deflatX = (defaultRange - mWidth) / 2;
		}
		if (mHeight < defaultRange) {
			deflatY = (defaultRange - mHeight) / 2;
		}
		mDeflatLeft = deflatX;
		mDeflatTop = deflatY;
		mDeflatRight = deflatX;
		mDeflatBottom = deflatY;
	}

	private Rect getDeflatBound(Point geoPixel) {
		// getBound builds a new Rect each call, so widening it in place changes no other state.
		Rect rect = getBound(geoPixel);
		Rect bound = rect;
		bound.left = bound.left - mDeflatLeft;
		bound.top = bound.top - mDeflatTop;
		bound.right = bound.right + mDeflatRight;
		bound.bottom = bound.bottom + mDeflatBottom;
		return bound;
	}

	private Rect getBound(Point geoPixel) {
		Rect rect = new Rect();
		Point p = getTopLeft(geoPixel.x, geoPixel.y);
		rect.left = p.x;
		rect.top = p.y;
		rect.right = p.x + mWidth;
		rect.bottom = p.y + mHeight;
		return rect;
	}
	
}
