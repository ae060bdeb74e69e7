/*
 * Turns raw touch events on the map into pan, pinch-zoom, rotate, tap and double-tap actions on
 * the Controller. onTouch feeds each event to four detectors. The move and scale listeners build
 * up an offset (mOffsetX/Y) and a factor (mScale) during a gesture; onTouch previews them on each
 * event and commits them on up or cancel, under the TileView lock. mScrollEnable gates move, scale
 * and rotate: it is cleared on each down and set by a second pointer or by scroll and fling.
 * setTileOverlays must be called before taps arrive.
 */
package com.fenvalio.android.core;

import android.content.Context;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.fenvalio.android.GestureDetector.MoveGestureDetector;
import com.fenvalio.android.GestureDetector.RotateGestureDetector;
import com.fenvalio.android.maps.MapView;
import com.fenvalio.maps.GLView.GLProject;
import com.fenvalio.maps.Map.Controller;

public class TileTouchManager {

	private Controller mController;
	private MapView mMapView;
	private TileView mTileView;
	
	//手势识别工具类
	private GestureDetector mTapDetector = null;
	private MoveGestureDetector mMoveDetector = null;
	private ScaleGestureDetector mScaleDetector = null;
	private RotateGestureDetector mRotateDetector = null;
	/**
	 * 是否允许滚动
	 */
	private boolean mScrollEnable = false;
	public boolean mDoubleEnable = true;
	/**
	 * 记录偏移x值
	 */
	private float mOffsetX = 0;
	/**
	 * 记录偏移y值
	 */
	private float mOffsetY = 0;
	
	/**
	 * Bit flags ORed into mDraging during a gesture; onTouch resets mDraging to 0 on up or cancel.
	 */
	public final static int MAP_OPERATER_NONE = 0x0;
	public final static int MAP_OPERATER_MOVE = 0x01;
	public final static int MAP_OPERATER_ZOOM = 0x02;
	public final static int Map_OPERATER_ROTATE = 0x04;
	/**
	 * 记录缩放比例
	 */
	public float mScale = 1;
	
	/**
	 * Total pinch factor since the gesture began; 1 means no zoom is pending.
	 */
	public int mDraging = 0;
	
	private TileOverlays mTileOverlays;
	
	private GLProject mGlProject;
	
	public TileTouchManager(Context context, MapView mapView, TileView tileView, Controller cotrol, GLProject project)
	{
		mMapView = mapView;
		mTileView = tileView;
		mController = cotrol;
		mGlProject = project;
		mTapDetector = new GestureDetector(context, new TapListener());
		mTapDetector.setIsLongpressEnabled(true);
		mMoveDetector = new MoveGestureDetector(context, new MoveListener());
		mScaleDetector =  new ScaleGestureDetector(context, new ScaleListener());
		mRotateDetector = new RotateGestureDetector(context, new RotateListener());
	}
	
	public void setTileOverlays(TileOverlays overlays){
		mTileOverlays = overlays;
	}
	
	public void setDoubleTapEnable(boolean enable)
	{
		mDoubleEnable = enable;
	}
	
	public boolean getDoubleEnable()
    {
        return mDoubleEnable;
    }
	
	public boolean isZooming(){
		return (mDraging & MAP_OPERATER_ZOOM) != 0;
	}
    
	public boolean onTouch(View view, android.view.MotionEvent event) {
		// Masking drops the pointer-index bits, so POINTER_DOWN and POINTER_UP match for any
		// finger.
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
			mScrollEnable = true;
		}
		if (event.getPointerCount() > 1) {
			mScrollEnable = true;
		}		
		// The detectors run before the down reset below, so a down event is seen while
		// mScrollEnable still holds its previous value.
		mTapDetector.onTouchEvent(event);
		mScaleDetector.onTouchEvent(event);
		mRotateDetector.onTouchEvent(event);
		mMoveDetector.onTouchEvent(event);

		int[] screenPoint = new int[2];
		int[] moveScreenPoint = new int[2];
		
		// The pixel offset is changed into GL screen units by projecting the centre and the centre
		// plus the offset and taking the difference.
		float screenCenterX = mMapView.getWidth()/2;
		float screenCenterY = mMapView.getHeight()/2;
		mGlProject.Screen2GLScreen((int) screenCenterX, (int) screenCenterY, screenPoint);
		mGlProject.Screen2GLScreen((int) (screenCenterX+mOffsetX), (int) (screenCenterY+mOffsetY), moveScreenPoint);
		float moveX = moveScreenPoint[0]-screenPoint[0];
		float moveY = moveScreenPoint[1]-screenPoint[1];
		// Compares the unmasked action, so pointer events fall through to the preview branch.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mScrollEnable = false;
			mController.SetShowLable(false);
			mOffsetX = 0;
			mOffsetY = 0;
		} else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
		{
			mScrollEnable = false;
			mDraging = 0;
			boolean zoomOffset = false;

			synchronized (mTileView.getLock()) {
				mController.SetShowLable(true);
				int scale = mController.getMapScale();
				// Turns the pinch factor into a whole level step: 3.0 gives (int)(3 / 1.5) = 2,
				// 1.4 gives 0, 0.5 gives (int)(-1 / 0.75) = -1, and 0.9 gives (int)(-0.74) = 0.
				if(mScale != 1.0)
				{
					int ds = 0;
					if (mScale > 1) {
						ds = (int) (mScale / 1.5f);
					} else if (mScale < 1) {
						ds = (int) (-1 / (mScale * 1.5f));
					}
					mScale = 1;
					// Resets the preview zoom to 1 before setting the level.
					mController.SetZoomScale((int) screenCenterX,(int) screenCenterY, mScale);
					if (ds != 0) {
						zoomOffset = true;
						// Clamps the target to the map's level range, e.g. level 17 plus 2 with a
						// maximum of 18 ends at 18.
						int endLevel = scale + ds;
						int maxLevel = mController.GetMapMaxScale();
						int minLevel = mController.GetMapMinScale();
						if (endLevel > maxLevel) {
							endLevel = maxLevel;
						}
						if (endLevel < minLevel) {
							endLevel = minLevel;
						}
						mController.setMapScale(endLevel, false);
					}
				}
				
				// If TestMapOffset returns a point, that offset is committed; if it returns null,
				// the offset is set back to zero.
				PointF point = mController.TestMapOffset(moveX, moveY);
				if(point!=null)
				{
					mController.moveMapOffset(point.x, point.y, false);
				}else
				{
					mController.SetMapOffset(0, 0, false);
				}
			}
			mMapView.invalidate();
			if (zoomOffset) {
				// Only a real level change refreshes the zoom controls.
				mTileView.updateZoomControl();
			}

		}else
		{
			PointF point = mController.TestMapOffset(moveX, moveY);
			if(point!=null){
				mController.SetMapOffset(point.x, point.y, true);
			}
		}

		return true;
	}

	public String getAction(MotionEvent event)
	{
	    return "";
	}
	
	private class MoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener {
        @Override
        public boolean onMove(MoveGestureDetector detector) {
        	// Any move turns off location following, even while scrolling is still disabled.
        	mTileView.mMapViewInternal.getLocationService().setFollowFlag(false);
        	if (!mScrollEnable) {
        		return false;
        	}
        	
        	mDraging |= MAP_OPERATER_MOVE;
        	
        	// Deltas only add up here; onTouch reads the totals and applies them.
        	PointF point = detector.getFocusDelta();
        	mOffsetX += point.x;
        	mOffsetY += point.y;
        	return true;
        }
	}
	
	public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
        	mTileView.mMapViewInternal.getLocationService().setFollowFlag(false);
        	if (!mScrollEnable) {
        		return false;
        	}

        	mDraging |= MAP_OPERATER_ZOOM;
        	float scale = detector.getScaleFactor();
        	int curLevel = mController.getMapScale();
        	
        	// Caps the factor so the final level stays in range: at level 16 with a maximum of 18
        	// the factor is capped at 2^2 = 4.
        	if (scale > 1) {
        		float maxScale = (float) Math.pow(2, mController.GetMapMaxScale() - curLevel);
        		if (scale > maxScale) {
        			scale = maxScale;
        		}
        	} else  if (scale < 1) {
        		float minScale = (float) Math.pow(0.5f, curLevel - mController.GetMapMinScale());
        		if (scale < minScale) {
        			scale = minScale;
        		}
        	}
        	
        	float screenCenterX = mMapView.getWidth()/2;
    		float screenCenterY = mMapView.getHeight()/2;
    		
    		mScale = scale;
    		mController.SetZoomScale((int) screenCenterX, (int) screenCenterY, mScale);
            // Returning false makes ScaleGestureDetector keep measuring from the gesture start, so
            // the factor stays a total and not a per-event step.
            return false;
        }
	}

    private class RotateListener extends RotateGestureDetector.SimpleOnRotateGestureListener {
        @Override
        public boolean onRotate(RotateGestureDetector detector) {
        	mTileView.mMapViewInternal.getLocationService().setFollowFlag(false);
        	if (!mScrollEnable) {
        		return false;
        	}
        	
        	mDraging |= Map_OPERATER_ROTATE;

        	// The rotation is applied at once, and returning true makes each delta relative to the
        	// previous event.
        	float deltaRotation = detector.getRotationDegreesDelta();
        	float mapRotate = mController.GetMapRotate()+deltaRotation;
        	mController.SetMapRotate(mapRotate, true);
            return true;
        }
    }
	
	public class TapListener extends GestureDetector.SimpleOnGestureListener {


		@Override
		public boolean onSingleTapUp(MotionEvent e) {
        	
			// Returns whether some overlay took the tap.
			return mTileOverlays.onSingleTapUp(e);
		}

		/**
		 * 长按事件
		 */
		@Override
		public void onLongPress(MotionEvent e) {
			mTileOverlays.onLongPress(e);
		}

		/**
		 * 双击事件
		 */
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Zooms in around the tapped point unless double tap is turned off.
			if (!mDoubleEnable) {
				return false;
			}
			int x = (int) e.getX();
			int y = (int) e.getY();
			mMapView.getController().zoomInFixing(x, y);
			return true;
		}

		/**
		 * 滚动事件
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			// Scroll only unlocks the move, scale and rotate listeners; returning false leaves
			// panning to them.
			mScrollEnable = true;
			return false;
		}

		/**
		 * 甩动事件
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			
			mScrollEnable = true;
			return false;
		}
	}
	
}
