/*
 * Has only getters, so every instance keeps the bottom-center anchor (0.5, 1).
 */
package com.fenvalio.android.maps.renderoption;

/**
 * 图标覆盖物的绘制属性：锚点在图标宽高上的比例。默认锚点为图标底边中点，图标尖端落在坐标上。
 */
public class DrawableOption {
	private float mAnchorX = 0.5f;
	private float mAnchorY = 1.0f;

	public float getAnchorX() {
		return mAnchorX;
	}

	public float getAnchorY() {
		return mAnchorY;
	}
}
