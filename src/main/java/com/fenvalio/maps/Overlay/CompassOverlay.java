/*
 * Draws a compass button that turns with the map, showing a flat icon when the view is not tilted
 * and a 3D icon otherwise. It overrides getTexture so the base overlay draws and hit-tests
 * whichever icon fits, copies the map rotation in before each draw, and on a tap that hits resets
 * map rotation and tilt to zero.
 */
package com.fenvalio.maps.Overlay;

import android.content.Context;

import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.android.maps.MapView;
import com.fenvalio.maps.Map.Controller;
import com.fenvalio.maps.Texture.UtilTextureBase;
import com.fenvalio.maps.Texture.UtilTextureDrawable;

import javax.microedition.khronos.opengles.GL10;

public class CompassOverlay extends TextureOverlay {

	private UtilTextureDrawable mRotate;
	private UtilTextureDrawable mRotate3D;
	private Controller mController;

	public CompassOverlay(Context context, Controller cal) {
		mController = cal;
		mRotate = new UtilTextureDrawable(context, "icon_compass.png", UtilTextureBase.BoundType.BOUND_TYPE_CENTER);
		mRotate3D = new UtilTextureDrawable(context, "icon_compass3D.png", UtilTextureBase.BoundType.BOUND_TYPE_CENTER);
		setRotateEnable(true);
	}
	
	public void setRotatePoint(int x,int y){
		int rw = mRotate.getWidth();
		int rh = mRotate.getHeight();
		
		int maxSize = rw>rh?rw:rh;
		
		int rw3d = mRotate3D.getWidth();
		int rh3d = mRotate3D.getHeight();
		
		int maxSize3d = rw3d>rh3d?rw3d:rh3d;
		
		maxSize = maxSize>maxSize3d?maxSize:maxSize3d;
		int halfSize = maxSize/2;
		
		// x,y is the top-left corner of a square whose side is the largest side of either icon, so
		// both icons share one center.
		setCenterPoint(x + halfSize, y + halfSize);
		
		// Example: a 40x30 icon with a 50x50 3D icon gives maxSize 50, halfSize 25, and insets of
		// 30 left and right and 35 top and bottom for the flat icon.
		mRotate.setDeflat(halfSize+(maxSize-rw)/2, halfSize+(maxSize-rh)/2, halfSize+(maxSize-rw)/2, halfSize+(maxSize-rh)/2);
		mRotate3D.setDeflat(halfSize+(maxSize-rw3d)/2, halfSize+(maxSize-rh3d)/2, halfSize+(maxSize-rw3d)/2, halfSize+(maxSize-rh3d)/2);
	}	

	public UtilTextureDrawable getTexture() {
		float lda = mController.GetMapLookDownAngle();
		return lda == 0 ? mRotate : mRotate3D;
	}

	@Override public void draw(GL10 gl, MapView mapView, boolean shadow) {
		setRotate(mapView.getMapRotation());
		super.draw(gl, mapView, shadow);
	}

	@Override public boolean onTap(GeoPoint point, MapView mapView) {
		if(super.onTap(point, mapView)) {
			float pa = mController.GetMapRotate();
			float la = mController.GetMapLookDownAngle();
			// The controller and view are touched only when something is off zero; a hit tap is
			// consumed either way.
			if (pa != 0 || la != 0) {
				pa = 0;
				la = 0;
				mController.SetMapRotate(pa, false);
				mapView.setLookDownAngle(la);
				mapView.invalidate();
			}
			return true;
		}
		return false;
	}
}
