/*
 * Measures label text and renders it to bitmaps with one shared Paint. Each call resets the
 * Paint's size and stroke width from the LabelFont, scaled by display density. createBitmap calls
 * getTextBound first and then draws with the paint state that call left, so both steps must stay
 * on the same instance in that order.
 */
package com.fenvalio.maps.Label;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * 注记文字的量度和绘制，按屏幕密度缩放字号；文字可含多行('\n')。
 */
public class MapText {
	private float mDensity;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapText(Context context) {
		mDensity = context.getResources().getDisplayMetrics().density;
	}

	private void setFont(LabelFont font) {
		// For example, size 16 at density 2 gives 32 pixels.
		mPaint.setTextSize(font.mFontSize * mDensity);
		mPaint.setStrokeWidth(font.mFrameSize * mDensity);
	}

	/**
	 * 文字(含描边)所占的矩形，左上角为(0, 0)。
	 */
	public void getTextBound(String text, LabelFont font, int gravity, Rect out) {
		setFont(font);
		String[] lines = text.split("\n");
		float w = 0;
		for (String line : lines) {
			w = Math.max(w, mPaint.measureText(line));
		}
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		int frame = (int) Math.ceil(mPaint.getStrokeWidth());
		// Width is the widest line plus the frame on both sides; height is line height times line
		// count plus the frame twice. gravity is not used.
		out.set(0, 0, (int) Math.ceil(w) + 2 * frame, (int) Math.ceil((fm.descent - fm.ascent) * lines.length) + 2 * frame);
	}

	public Bitmap createBitmap(String text, LabelFont font, int gravity) {
		Rect bound = new Rect();
		getTextBound(text, font, gravity, bound);
		// A bound with zero width or height returns null.
		if (bound.width() <= 0 || bound.height() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(bound.width(), bound.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		float frame = mPaint.getStrokeWidth();
		// First baseline: ascent is negative, so subtracting it moves down by the text's height
		// above the baseline, plus the frame.
		float y = frame - fm.ascent;
		for (String line : text.split("\n")) {
			// The outline is drawn first, so the fill lies over its inner half.
			if (frame > 0) {
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setColor(font.mFrameColor);
				canvas.drawText(line, frame, y, mPaint);
			}
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(font.mFontColor);
			canvas.drawText(line, frame, y, mPaint);
			// Each following line moves down by one line height.
			y += fm.descent - fm.ascent;
		}
		return bitmap;
	}
}
