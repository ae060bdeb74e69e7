package com.fenvalio.maps.GLView;

import android.content.Context;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.view.View;

import com.fenvalio.maps.AndroidJni;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL11;

/**
 * Stand-in for the map SDK's GL surface (a GLSurfaceView subclass in the SDK's native part). Under
 * Robolectric no GL surface is ever created, so this is a plain View: it calls the renderer from
 * onSizeChanged and onDraw, hands the frame's Canvas to the AndroidJni stand-in, and gives the
 * renderer a GL11 that only answers the matrix and viewport queries GLProject makes (identity
 * model-view, an orthographic projection over the view, the view as viewport).
 */
public class GLMapView extends View {
	private GLSurfaceView.Renderer mRenderer;
	private final GL11 mGl;
	private boolean mCreated = false;

	public GLMapView(Context context) {
		super(context);
		mGl = (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class<?>[]{GL11.class},
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						String name = method.getName();
						if (name.equals("glGetFloatv")) {
							float[] out = (float[]) args[1];
							int off = (Integer) args[2];
							if ((Integer) args[0] == GL11.GL_PROJECTION_MATRIX) {
								Matrix.orthoM(out, off, 0, getWidth(), 0, getHeight(), -1, 1);
							} else {
								Matrix.setIdentityM(out, off);
							}
						} else if (name.equals("glGetIntegerv") && (Integer) args[0] == GL11.GL_VIEWPORT) {
							int[] out = (int[]) args[1];
							int off = (Integer) args[2];
							out[off] = 0;
							out[off + 1] = 0;
							out[off + 2] = getWidth();
							out[off + 3] = getHeight();
						}
						Class<?> t = method.getReturnType();
						if (t == boolean.class) return false;
						if (t == int.class) return 0;
						if (t == float.class) return 0f;
						return null;
					}
				});
	}

	public void setRenderer(GLSurfaceView.Renderer renderer) {
		mRenderer = renderer;
	}

	/**
	 * The mode is ignored; GLSurfaceView renders continuously unless set to RENDERMODE_WHEN_DIRTY,
	 * but here a frame is drawn only when the view is invalidated.
	 */
	public void setRenderMode(int mode) {
	}

	public void requestRender() {
		postInvalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mRenderer == null || w == 0 || h == 0) {
			return;
		}
		if (!mCreated) {
			mCreated = true;
			// GLSurfaceView passes its chosen EGLConfig here; this stub passes null.
			mRenderer.onSurfaceCreated(mGl, null);
		}
		mRenderer.onSurfaceChanged(mGl, w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mRenderer == null || !mCreated) {
			return;
		}
		AndroidJni.setCanvas(canvas, getWidth(), getHeight());
		try {
			mRenderer.onDrawFrame(mGl);
		} finally {
			AndroidJni.setCanvas(null, 0, 0);
		}
	}
}
