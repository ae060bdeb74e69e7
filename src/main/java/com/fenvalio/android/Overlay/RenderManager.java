/*
 * Holds the single text and drawable texture managers that all overlays share through static
 * fields.
 */
package com.fenvalio.android.Overlay;

/**
 * 覆盖物共用的纹理管理：文字和图标。每帧开始时beginDraw，结束时endDraw释放本帧没用到的纹理。
 */
public class RenderManager {
	public static TextManager mTextManager = new TextManager();
	public static DrawableManager mDrawableManager = new DrawableManager();
}
