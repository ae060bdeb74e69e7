/*
 * Renders text labels into bitmaps, uploads them as native textures and caches them per frame.
 * createTexture measures the string, draws background, optional outline and fill text into an ARGB
 * bitmap, hands it to the native side and stores the handle in mTextures. Each frame runs
 * beginDraw, then drawText for every label shown, then endDraw. beginDraw clears every mRef flag,
 * drawText sets it on the textures it draws, and endDraw releases and drops the ones left
 * unmarked. The two Paint objects are shared and reconfigured on every call, with no
 * synchronization.
 */
package com.fenvalio.android.Overlay;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.Rect;

import com.fenvalio.android.maps.renderoption.FontOption;
import com.fenvalio.maps.AndroidJni;
import com.fenvalio.maps.Label.MapLabelMan;

import java.util.HashMap;
import java.util.Iterator;

public class TextManager 
{
	public class TextTexture
	{
		/**
		 * Native texture handle: it is 0 after release or when creation failed, and drawText
		 * ignores any value not above 0.
		 */
		Long mTexture;
		/**
		 * Set by drawText during a frame and cleared by beginDraw; endDraw frees the entries still
		 * false.
		 */
		boolean mRef;
		public int mWidth;
		public int mHeight;
		public TextTexture(long texture, int width, int height)
		{
			mTexture = texture;
			mWidth = width;
			mHeight = height;
		}
	}
	
	/**
	 * Cache key that does not override equals or hashCode, so every instance is a distinct key and
	 * creating the same text twice adds two entries.
	 */
	public class TextObject
	{
		FontOption mOption;
		String mTitle;
	}
	
	private HashMap<TextObject, TextTexture> mTextures 											= new HashMap<TextObject, TextTexture>();
	private Paint mPaint 																		= null;
	private Paint mStrokePaint 																	= null;
	
	public TextManager()
	{
		mPaint = new Paint();
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setAntiAlias(true);
        mPaint.setFakeBoldText(true);
        
        mStrokePaint = new Paint();
        mStrokePaint.setStyle(Style.STROKE);
        mStrokePaint.setFakeBoldText(true);
	}
	
	public void beginDraw()
	{
		Iterator<TextObject> it = mTextures.keySet().iterator();
		while (it.hasNext())
		{
			TextObject key = it.next();
			TextTexture value = mTextures.get(key);
			value.mRef = false;
		}
	}
	
	public void endDraw()
	{
		Iterator<TextObject> it = mTextures.keySet().iterator();
		while (it.hasNext())
		{
			TextObject key = it.next();
			TextTexture value = mTextures.get(key);
			if (value.mRef == false)
			{
				// Release has to run before it.remove(), because releaseTexture looks the texture
				// up in mTextures by this key.
				releaseTexture(key);
				// Removing through the iterator rather than the map avoids a
				// ConcurrentModificationException.
				it.remove();
			}
		}
	}
	
	/**
	 * Matches on font option only, not on the title; when several entries share an option, which
	 * one comes back depends on HashMap iteration order.
	 */
	public TextTexture isExistTexture(FontOption fontOption)
	{
		Iterator<TextObject> it = mTextures.keySet().iterator();
		while (it.hasNext())
		{
			TextObject value = it.next();
			if (value.mOption != null && value.mOption.equals(fontOption))
			{
				return mTextures.get(value);
			}
		}
		
		return null;
	}
	
	public TextTexture createTexture(FontOption fontOption, String text)
	{
		mStrokePaint.setTypeface(fontOption.getFontTypeface());
		mStrokePaint.setTextSize(fontOption.getFontSize());
		mPaint.setTypeface(fontOption.getFontTypeface());
		mPaint.setTextSize(fontOption.getFontSize());
		Rect rect = new Rect();
	    // Bounds come from the stroke paint, which has the same typeface and size as mPaint at
	    // this point; both sides are clamped to 1 because Bitmap.createBitmap rejects zero sizes,
	    // as with an empty string.
	    mStrokePaint.getTextBounds(text, 0, text.length(), rect);
	    
	    int width = Math.max(1, rect.width());
	    int height = Math.max(1, rect.height());
	    
	    FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();
	    // Baseline that centres the font's line box in the bitmap, in integer arithmetic: with
	    // height 20, top -18 and bottom 5 it is (20 - 5 - 18) / 2 = -1, plus 18, giving 17.
	    float y = (0 + (height - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top);
	    
	    Bitmap image = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		Canvas canvas = new Canvas(image);
		
		mPaint.setColor(fontOption.getFillColor());
		// mPaint's default FILL style paints the whole bitmap in the fill colour as the
		// background.
		canvas.drawRect(0, 0, width, height, mPaint);
		if(fontOption.getStrokeWidth() > 0) {
			mStrokePaint.setTypeface(fontOption.getFontTypeface());
			mStrokePaint.setTextSize(fontOption.getFontSize());
		    mStrokePaint.setColor(fontOption.getStrokeColor());
		    mStrokePaint.setStrokeWidth(fontOption.getStrokeWidth()) ;
			// The outline is drawn first so the fill text drawn next lies on top of it.
			canvas.drawText(text, 0, y, mStrokePaint);
		}
		mPaint.setTypeface(fontOption.getFontTypeface());
		mPaint.setTextSize(fontOption.getFontSize());
		mPaint.setColor(fontOption.getFontColor());
		
		canvas.drawText(text, 0, y, mPaint);
		
		// A handle of 0 means creation failed; the entry is still cached, and drawText skips it.
		long handle = createTexture(fontOption, image);
		TextTexture textTexture = new TextTexture(handle, width, height);
		TextObject obj = new TextObject();
		obj.mOption = fontOption;
		obj.mTitle = text;
		mTextures.put(obj, textTexture);
		
		return textTexture;
	}
	
	public void drawText(TextTexture textTexture, Point pos, Point leftTopPos, float angle)
	{
		if (pos == null || leftTopPos == null || textTexture == null || textTexture.mTexture <= 0)
			return;
		
		textTexture.mRef = true;
		AndroidJni.DrawTexture(textTexture.mTexture, pos.x, pos.y, leftTopPos.x, leftTopPos.y, angle);
	}
	
	public void releaseTexture(TextObject obj)
	{
		TextTexture textTexture = mTextures.get(obj);
		if (textTexture.mTexture != 0)
		{
			long handle = textTexture.mTexture;
			AndroidJni.ReleaseTexture(handle);
			textTexture.mTexture = (long) 0;
		}
		
	}
	
	private long createTexture(FontOption fontOption, Bitmap image) {
		if (image == null) return 0;
		
		Bitmap textureImage = MapLabelMan.create2NBitmap(image);
		long textureHandle = 0;
		if (textureImage != null) {
			textureHandle = AndroidJni.CreateTexture(textureImage);
			textureImage.recycle();
		}
		
		return textureHandle;
	}
	
}
