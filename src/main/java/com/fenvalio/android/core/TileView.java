/*
 * Shows the map inside MapView on a GL surface. MapRender passes it each size change and each
 * frame; it starts the engine on the first size change, then draws the map and the overlays under
 * one lock every frame. It reports the first frame, and any change of center, scale or rotation,
 * through m_Handler, and can read a finished frame back as a bitmap. Touches reach the overlays
 * first and TileTouchManager otherwise, and the engine callbacks are forwarded to
 * OnTileViewListener. The constructor gives the projection the controller before building the
 * overlays and touch manager, so all three work on the same map state.
 */
package com.fenvalio.android.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.fenvalio.android.maps.MapView;
import com.fenvalio.maps.AndroidJni;
import com.fenvalio.maps.GLView.MapRender;
import com.fenvalio.maps.Utils.UtilsFolder;
import com.fenvalio.maps.VecMapView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

/**
 * MapView里显示地图的视图：surface大小确定后启动地图引擎，每帧先画地图再画覆盖物，
 * 把触摸交给TileTouchManager，并把首帧、级别变化、地图移动和截图告诉MapViewInternal。
 */
public class TileView extends VecMapView implements MapRender.OnMapRenderListener {

	public interface OnTileViewListener {
		void onTileViewFirstDraw();

		void onTileViewScaleChange();

		void onTileViewUpdate();

		void OnMapParamChange(int MapParamType);

		void onSaveMapBmp(Bitmap bitmap);
	}

	public MapViewInternal mMapViewInternal;
	private OnTileViewListener mListener;
	private TileOverlays mTileOverlays;
	private TileTouchManager mTouchManager;
	private final Object mLock = new Object();
	/**
	 * Set on the first surface size so InitMapView runs only once; later sizes only resize the
	 * controller.
	 */
	private boolean mEngineInit = false;
	/**
	 * Cleared after the first frame so WM_MAPDRAW_FIRST is sent once.
	 */
	private boolean mFirstDraw = true;
	private boolean mSaveBmp = false;
	private String mLastStatus = "";

	public TileView(Context context, MapView mapView, OnTileViewListener listener) {
		super(context);
		mListener = listener;
		mProject.setController(mController);
		mTileOverlays = new TileOverlays(context, mapView, getController());
		mTouchManager = new TileTouchManager(context, mapView, this, getController(), getGLProject());
		mTouchManager.setTileOverlays(mTileOverlays);
		mMapRender.setListener(this);
	}

	public TileOverlays getTileOverlays() {
		return mTileOverlays;
	}

	/**
	 * 覆盖物列表的改动和手势提交都在这把锁下进行，绘制一帧时也持有它。
	 */
	public Object getLock() {
		return mLock;
	}

	public void setDoubleTapEnable(boolean enable) {
		mTouchManager.setDoubleTapEnable(enable);
	}

	public boolean getDoubleEnable() {
		return mTouchManager.getDoubleEnable();
	}

	/**
	 * 下一帧画完后把画面交给OnTileViewListener.onSaveMapBmp。
	 */
	public void SetSaveBmp() {
		mSaveBmp = true;
	}

	/**
	 * Points the map data at the external card path, or at null to stop using it, then has the
	 * engine reload offline maps and draws again.
	 */
	public void changeSDCardStatus(boolean enabled) {
		mMapData.setSDCardPath(enabled ? UtilsFolder.getExernalSDCardPath() : null);
		AndroidJni.SetOfflineMap();
		requestRender();
	}

	/**
	 * Only turning Wi-Fi on causes a redraw; turning it off changes nothing here.
	 */
	public void changeWifiStatus(boolean enabled) {
		if (enabled) {
			requestRender();
		}
	}

	public void updateZoomControl() {
		if (mListener != null) {
			mListener.onTileViewScaleChange();
		}
	}

	@Override
	public void onMapSizeChanged(GL10 gl, int width, int height) {
		if (!mEngineInit) {
			mEngineInit = true;
			InitMapView(width, height);
		} else {
			mController.initSize(width, height);
		}
		// Runs on every size change, the first one included.
		mGLProject.OnSizeChanged(width, height);
	}

	@Override
	public void onMapDrawFrame(GL10 gl) {
		// Map and overlays are drawn in one locked block, so an overlay change made under getLock
		// cannot land between the two.
		synchronized (mLock) {
			DrawMap(gl);
			mTileOverlays.draw(gl);
		}
		if (mFirstDraw) {
			mFirstDraw = false;
			m_Handler.sendEmptyMessage(WM_MAPDRAW_FIRST);
		}
		// Center, scale and rotation are joined into text and compared with the previous frame's,
		// so a layout update is sent only when one of them moved.
		PointF center = mController.getMapCenter();
		String status = center.x + "," + center.y + "," + mController.getMapScale() + "," + mController.GetMapRotate();
		if (!status.equals(mLastStatus)) {
			mLastStatus = status;
			m_Handler.sendEmptyMessage(WM_UPDATE_LAYOUT);
		}
		if (mSaveBmp) {
			mSaveBmp = false;
			final int width = getWidth();
			final int height = getHeight();
			// Four bytes per pixel for RGBA; for example, 480x800 needs 1,536,000 bytes.
			ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
			// Must run here on the GL thread while this frame's context is current; glReadPixels
			// fills rows starting from the bottom of the surface.
			gl.glReadPixels(0, 0, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);
			buffer.rewind();
			final Bitmap pixels = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			pixels.copyPixelsFromBuffer(buffer);
			// The flip and the listener call are posted to the UI thread.
			post(new Runnable() {
				@Override
				public void run() {
					Matrix flip = new Matrix();
					// Mirrors the rows vertically so the bitmap's top row matches the top of the
					// screen.
					flip.preScale(1, -1);
					Bitmap bitmap = Bitmap.createBitmap(pixels, 0, 0, width, height, flip, false);
					if (mListener != null) {
						mListener.onSaveMapBmp(bitmap);
					}
				}
			});
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that an overlay consumes redraws the map and never reaches the gesture manager.
		if (mTileOverlays.onTouchEvent(event)) {
			requestRender();
			return true;
		}
		return mTouchManager.onTouch(this, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Overlays get keys first, and the default view handling runs only if none of them takes
		// the key.
		return mTileOverlays.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mTileOverlays.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
	}

	@Override
	public void UpdateLayout() {
		if (mListener != null) {
			mListener.onTileViewUpdate();
		}
	}

	@Override
	public void UpDateMapStatus(int state) {
		// Redraws before telling the listener which parameter changed.
		requestRender();
		if (mListener != null) {
			mListener.OnMapParamChange(state);
		}
	}

	@Override
	public void firstDrawMap() {
		if (mListener != null) {
			mListener.onTileViewFirstDraw();
		}
	}
}
