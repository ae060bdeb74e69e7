/*
 * Base for textures that the map draws at a screen point with a rotation, tests for taps against
 * where they were drawn, and releases when done.
 */
package com.fenvalio.maps.Texture;

import android.graphics.Point;

import javax.microedition.khronos.opengles.GL10;

/**
 * 地图上绘制的纹理：在屏幕点上绘制、判断点击、释放。
 */
public abstract class UtilTexture {
	public abstract void Release();

	public abstract void DrawTexture(GL10 gl, Point point, float rotate);

	public abstract void DrawTexture(GL10 gl, int x, int y, float rotate);

	/**
	 * @param position 纹理绘制的位置
	 * @param tapPoint 点击的屏幕点
	 */
	public abstract boolean isTap(Point position, Point tapPoint);
}
