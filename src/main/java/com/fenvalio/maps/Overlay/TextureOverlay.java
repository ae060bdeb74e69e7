/*
 * Shows a single texture at a fixed screen point and answers taps and long presses that land on
 * it. The texture is held in one field and released before replacement or on removal. Every
 * drawing, sizing and hit-testing path reads it through getTexture, so a subclass can substitute
 * its own. A bitmask of flags controls which gestures are accepted and whether the texture is
 * rotated, and the rotate flag also changes the hit test.
 */
package com.fenvalio.maps.Overlay;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.android.maps.MapView;
import com.fenvalio.android.maps.Overlay;
import com.fenvalio.maps.Texture.UtilTextureBase;
import com.fenvalio.maps.Texture.UtilTextureDrawable;

import javax.microedition.khronos.opengles.GL10;

public class TextureOverlay extends Overlay {

	/**
	 * Bits of mFlags; a new overlay has only the tap bit set.
	 */
	private int MASK_TAP_FLAG = 1;
	private int MASK_LONGPRESS_FLAG = 2;
	private int MASK_DRAG_FLAG = 4;
	private int MASK_ROTATE_FLAG = 8;
	private int mFlags = 0;
	protected Point mCenterPoint;
	protected UtilTextureDrawable mDrawable = null;
	protected float mRotate;

	public TextureOverlay() {
		this.mCenterPoint = new Point();
		this.mFlags = MASK_TAP_FLAG;
	}

	/**
	 * Each overload releases the current texture before creating the new one.
	 */
	public void setTexture(Context ctx, Drawable drawable, UtilTextureBase.BoundType boundType) {
		onReleaseDrawable();
		this.mDrawable = new UtilTextureDrawable(ctx, drawable, boundType);
	}

	public void setTexture(Context ctx, String rescouseName, UtilTextureBase.BoundType boundType) {
		onReleaseDrawable();
		this.mDrawable = new UtilTextureDrawable(ctx, rescouseName, boundType);
	}

	public void setTexture(Context ctx, int resid, UtilTextureBase.BoundType boundType) {
		onReleaseDrawable();
		this.mDrawable = new UtilTextureDrawable(ctx, resid, boundType);
	}

	public void setOffset(int offsetX, int offsetY) {
		UtilTextureDrawable texture = getTexture();
		if(texture != null)
			texture.setOffset(offsetX, offsetY);
	}

	public void setDeflat(int deflatLeft, int deflatTop, int deflatRight, int deflatBottom) {
		UtilTextureDrawable texture = getTexture();
		if(texture != null)
			texture.setDeflat(deflatLeft, deflatTop, deflatRight, deflatBottom);
	}

	private void onReleaseDrawable() {
		if(this.mDrawable != null) {
			this.mDrawable.Release();
			this.mDrawable = null;
		}
	}

	@Override public void onRemoved() {
		if(this.mDrawable != null)
			this.mDrawable.Release();
		super.onRemoved();
	}

	@Override public void draw(GL10 gl, MapView mapView, boolean shadow) {
		// Nothing is drawn in the shadow pass; otherwise the texture is drawn at the center point
		// with the current rotation.
		if (shadow)
			return;

		UtilTextureDrawable texture = getTexture();
		if(texture != null)
			texture.DrawTexture(gl, getCenterPoint(mapView), this.mRotate);
	}

	private final boolean isTap(Point pixel, MapView mapView) {
		UtilTextureDrawable texture = getTexture();
		if(texture == null)
			return false;

		Point center = getCenterPoint(mapView);
		if (center != null)
			if (isRotateEnable()) {
				Point pos = new Point();
				int size = (texture.getWidth() > texture.getHeight())? texture.getWidth() : texture.getHeight();
				pos.x = center.x - size/2;
				pos.y = center.y - size/2;
				if (pixel.x >= pos.x && pixel.y >= pos.y && pixel.x <= pos.x + size && pixel.y <= pos.y + size)
					return true;
			}
			else if (texture != null && texture.isTap(center, pixel))
				return true;
		return false;
	}

	@Override public boolean onTap(GeoPoint point, MapView mapView) {
		// The tap location is converted to screen pixels and hit-tested only when tapping is
		// enabled.
		Point pixel = mapView.getProjection().toPixels(point, null);
		return isTapEnable() && isTap(pixel, mapView);
	}

	@Override public boolean onLongPress(GeoPoint point, MapView mapView) {
		Point pixel = mapView.getProjection().toPixels(point, null);
		return isLongPressEnable() && isTap(pixel, mapView);
	}

	public UtilTextureDrawable getTexture() {
		return this.mDrawable;
	}

	public int getWidth() {
		UtilTextureDrawable texture = getTexture();
		if(texture == null)
			return 0;

		return texture.getWidth();
	}
	
	public int getHeight() {
		UtilTextureDrawable texture = getTexture();
		if(texture == null)
			return 0;

		return texture.getHeight();
	}

	public void setCenterPoint(int x, int y) {
		mCenterPoint.x = x;
		mCenterPoint.y = y;
	}

	/**
	 * The map view is ignored, and the same stored Point object is returned on every call.
	 */
	public Point getCenterPoint(MapView mapView) {
		return mCenterPoint;
	}

	/**
	 * Setting an angle also turns on the rotate flag, which switches hit tests to the square area.
	 */
	public void setRotate(float rotate) {
		setRotateEnable(true);
		this.mRotate = rotate;
	}

	protected float getRotate() {
		return this.mRotate;
	}

	public void setTapEnable(boolean isTap) {
		if (isTap) {
			this.mFlags |= this.MASK_TAP_FLAG;
			return;
		}
		// XOR with 0xFFFFFFFF gives the complement of the mask, e.g. 0xFFFFFFFE for the tap bit,
		// so only that bit is cleared and the others are kept.
		this.mFlags &= (this.MASK_TAP_FLAG ^ 0xFFFFFFFF);
	}

	public boolean isTapEnable() {
		return (this.mFlags & this.MASK_TAP_FLAG) == this.MASK_TAP_FLAG;
	}

	public void setLongPressEnable(boolean isLongPress) {
		if (isLongPress) {
			this.mFlags |= this.MASK_LONGPRESS_FLAG;
			return;
		}
		this.mFlags &= (this.MASK_LONGPRESS_FLAG ^ 0xFFFFFFFF);
	}

	public boolean isLongPressEnable() {
		return (this.mFlags & this.MASK_LONGPRESS_FLAG) == this.MASK_LONGPRESS_FLAG;
	}

	public void setDragEnable(boolean isDrag) {
		if (isDrag) {
			this.mFlags |= this.MASK_DRAG_FLAG;
			return;
		}
		this.mFlags &= (this.MASK_DRAG_FLAG ^ 0xFFFFFFFF);
	}

	public boolean isDragEnable() {
		return (this.mFlags & this.MASK_DRAG_FLAG) == this.MASK_DRAG_FLAG;
	}

	public void setRotateEnable(boolean isRotate) {
		if (isRotate) {
			this.mFlags |= this.MASK_ROTATE_FLAG;
			return;
		}
		this.mFlags &= (this.MASK_ROTATE_FLAG ^ 0xFFFFFFFF);
	}

	public boolean isRotateEnable() {
		return (this.mFlags & this.MASK_ROTATE_FLAG) == this.MASK_ROTATE_FLAG;
	}
}
