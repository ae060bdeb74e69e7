/*
 * Base for cached labels whose textures subclasses build from text. release frees the texture and
 * zeroes the handle, so a second release does nothing.
 */
package com.fenvalio.maps.Label;

import com.fenvalio.maps.AndroidJni;

/**
 * 缓存的一条注记：文字、字体、对齐和它的纹理。mUse表示本帧是否画过。
 */
public class LabelObject {
	public boolean mUse = false;
	protected String mText;
	protected LabelFont mFont;
	protected int mGravity;
	protected long mTexture = 0;
	protected int mWidth = 0;
	protected int mHeight = 0;

	protected LabelObject(String text, LabelFont font, int gravity) {
		mText = text;
		mFont = font;
		mGravity = gravity;
	}

	public void release() {
		if (mTexture != 0) {
			AndroidJni.ReleaseTexture(mTexture);
			mTexture = 0;
		}
	}

	/**
	 * Matches only on identical text, equal font values and the same gravity; mText must be
	 * non-null.
	 */
	public boolean equals(String text, LabelFont font, int gravity) {
		return mText.equals(text) && mFont.same(font) && mGravity == gravity;
	}
}
