/*
 * Value holder whose public fields the label code reads directly; the alignment flags are bits
 * combined with |.
 */
package com.fenvalio.maps.Label;

/**
 * 地图引擎注记的字体：字号、颜色、描边宽度和颜色；以及注记相对定位点的对齐标志。
 */
public class LabelFont {
	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int RIGHT = 8;
	public static final int BOTTOM = 32;

	public int mFontSize = 16;
	public int mFontColor = 0xff000000;
	public int mFrameSize = 0;
	public int mFrameColor = 0xffffffff;

	/**
	 * Compares field by field; null never matches.
	 */
	public boolean same(LabelFont o) {
		return o != null && mFontSize == o.mFontSize && mFontColor == o.mFontColor
				&& mFrameSize == o.mFrameSize && mFrameColor == o.mFrameColor;
	}
}
