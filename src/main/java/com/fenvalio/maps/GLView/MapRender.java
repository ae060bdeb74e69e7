/*
 * Adapts GLSurfaceView.Renderer to a single listener. Each surface change sets the viewport to the
 * whole surface and passes the size on, and each frame is forwarded unchanged; with no listener,
 * both do nothing.
 */
package com.fenvalio.maps.GLView;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 地图的GL渲染器：把surface的大小变化和每一帧交给地图视图。
 */
public class MapRender implements GLSurfaceView.Renderer {
	public interface OnMapRenderListener {
		void onMapSizeChanged(GL10 gl, int width, int height);

		void onMapDrawFrame(GL10 gl);
	}

	private OnMapRenderListener mListener;

	public void setListener(OnMapRenderListener listener) {
		mListener = listener;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// The viewport is set before the listener runs, so the listener already sees the new size
		// in place.
		gl.glViewport(0, 0, width, height);
		if (mListener != null) {
			mListener.onMapSizeChanged(gl, width, height);
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		if (mListener != null) {
			mListener.onMapDrawFrame(gl);
		}
	}
}
