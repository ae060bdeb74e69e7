package com.fenvalio.maps.Texture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

/**
 * Texture that renders a text title into a bitmap, with per-state text, background and optional
 * stroke colors.
 */
public class UtilTextureString extends UtilTextureBase 
{
	private Typeface mFont	= null;			// 字体
	private int mFontSize	= 0;			// 字体大小
	private int mStrokeWidth= 0; 			// 字体边框宽度
	private Paint mPaint	= null; 		// 画笔
	private Paint mStrokePaint = null; 		// 字体边框画笔
	private int[] mColor 	= null;			// 字体颜色 
	private int[] mBKColor 	= null;			// 字体背景颜色
	private int[] mStrokeColor 	= null; 	// 字体边框颜色
	/**
	 * mMaxWidth and mMaxLines are stored but play no part in measuring or drawing here.
	 */
	private int mMaxWidth	= Integer.MAX_VALUE;	// 最大宽度  
	private int mMaxLines	= 1;					// 最大行数
	
	private String mTitle = null;			// 标题
	
	/**
	 * 构造方法
	 * 
	 * @param font 字体类型
	 * @param fontSize 字体大小
	 * @param color 字体颜色 
	 * @param bkColor 字体背景颜色
	 * @param maxWidth 最大宽度  
	 * @param maxLines 最大行数
	 * @param boundType 边框位置基准类型
	 */
	public UtilTextureString(Typeface font, int fontSize, int[] color, int[] bkColor, 
			int maxWidth, int maxLines, BoundType boundType){
		super(boundType);
		
		mFont 		= font;
		mFontSize 	= fontSize;
		mColor 		= color;
		mBKColor 	= bkColor;
		mMaxWidth	= maxWidth;
		mMaxLines	= maxLines;
	}
	
	/**
	 * 构造方法
	 * 
	 * @param font 字体类型
	 * @param fontSize 字体大小
	 * @param color 字体颜色 
	 * @param bkColor 字体背景颜色
	 * @param maxWidth 最大宽度  
	 * @param maxLines 最大行数
	 * @param boundType 边框位置基准类型
	 * @param strokeWidth 字体边框宽度
	 * @param strokeColor 字体边框颜色
	 */
	public UtilTextureString(Typeface font, int fontSize, int[] color, int[] bkColor, 
			int maxWidth, int maxLines, BoundType boundType, int strokeWidth, int[] strokeColor){
		super(boundType);
		
		mFont 		= font;
		mFontSize 	= fontSize;
		mColor 		= color;
		mBKColor 	= bkColor;
		mMaxWidth	= maxWidth;
		mMaxLines	= maxLines;
		mStrokeWidth    = strokeWidth;
        mStrokeColor    = strokeColor;
	}
	
	/**
	 *  设置标题
	 *   
	 *  @param title 标题
	 */
	public void setTitle(String title){
		// Setting the same title again keeps the existing textures; any change releases them so
		// every state is redrawn with the new text.
		if(mTitle == null && title == null){
			return ;
		}
		
		if(mTitle != null && title != null){
			if(mTitle.equals(title)){
				return ;
			}
		}
		// Release also clears width and height, which are then remeasured from the new title.
		Release();
		
		if(mPaint == null){
			mPaint = new Paint();
			mPaint.setTypeface(mFont);
			mPaint.setAntiAlias(true);
			mPaint.setFakeBoldText(true);  
	        mPaint.setTextSize(mFontSize);
	        mPaint.setTextAlign(Paint.Align.LEFT);
		}
		
		// A fresh stroke paint is created on every title change while stroke width is nonzero.
		if(mStrokeWidth != 0){
            mStrokePaint = new Paint();
            mStrokePaint.setTypeface(mFont);
            mStrokePaint.setStyle(Paint.Style.STROKE);
            mStrokePaint.setFakeBoldText(true);  
            mStrokePaint.setTextSize(mFontSize);
            
            mStrokePaint.setStrokeWidth(mStrokeWidth);
        }
		
		mTitle = title;
		// A null title leaves the texture cleared with zero width and height.
		if(mTitle == null){
			return ;
		}
		Rect bounds = new Rect();
		mPaint.getTextBounds(mTitle, 0, mTitle.length(), bounds);
		int width = bounds.width();
        mWidth = bounds.width();
        // Width comes from the tight glyph bounds; height from the font's line span plus stroke.
        Paint.FontMetricsInt fm = mPaint.getFontMetricsInt();
        mHeight = fm.bottom - fm.top + mStrokeWidth;
	}
	
	/**
	 * 释放纹理
	 */
	@Override
	public void Release() {
		super.Release();
		mWidth = 0;
		mHeight = 0;
	}
	
	/**
	 * 加载纹理
     *  
     *  @param state 状态
     *  @return 是否加载成功
     */
    @Override
	public boolean loadTexture(int state){
    	int nNum = 0;
    	
    	// An empty title would give a 0x0 bitmap, which Bitmap.createBitmap rejects, so it is
    	// refused first.
    	if((mTitle == null) || (mTitle.length() == 0) || (mColor == null)){
			return false;
		}
		
		nNum = mColor.length; 
		// Only states that have a text color can be loaded; e.g. a 2-entry color array leaves
		// selected and focused undrawable.
		if(state >= 0 && state < nNum){
			Paint.FontMetricsInt fm = mPaint.getFontMetricsInt();
	        // Centres the font's bottom-to-top span vertically in the bitmap; fm.top is negative,
	        // so subtracting it moves the baseline down.
	        float baseline = (mHeight - fm.bottom + fm.top) / 2 - fm.top;
	        
	        
	        Bitmap image = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
	        Canvas canvas = new Canvas(image);
	        
	        mPaint.setColor(getBKColor(state));
	        // The background fill uses the text paint, so its color is reset before the text is
	        // drawn.
	        canvas.drawRect(0, 0, mWidth, mHeight, mPaint);
	        // The stroke goes down first and the filled text over it, leaving the outline visible
	        // only around the glyphs.
	        if(mStrokeWidth != 0){
                mStrokePaint.setColor(getStrokeColor(state));
                canvas.drawText(mTitle, 0, baseline, mStrokePaint);
            }
	        mPaint.setColor(getColor(state));
	        canvas.drawText(mTitle, 0, baseline, mPaint);
	        
	        return loadTexture(image, state);
        }
        return false;
	}
   
    /**
	 *  获取字体颜色
	 * 
	 *  @param state 状态
	 *  @return 字体颜色
	 */
    private int getColor(int state){
    	int nNum = 0;
		
		if(mColor == null){
			return 0;
		}
		
		nNum = mColor.length;
		if(state >= 0 && state < nNum){
			return mColor[state];
		}else if(nNum > 0){
			return mColor[0];
		}
		return 0;
	}
    
    /**
	 *  获取字体背景颜色
	 *  
	 *  @param state 状态
	 *  @return 字体背景颜色
	 */
    private int getBKColor(int state){
    	int nNum = 0;
		
		if(mBKColor == null){
			return 0;
		}
		
		nNum = mBKColor.length;
		if(state >= 0 && state < nNum){
			return mBKColor[state];
		}else if(nNum > 0){
			return mBKColor[0];
		}
		return 0;
	}
    
    /**
	 *  获取字体边框颜色
	 *  
	 *  @param state 状态
	 *  @return 字体边框颜色
	 */
    private int getStrokeColor(int state){
        int nNum = 0;
        
        if(mStrokeColor == null){
            return 0;
        }
        
        nNum = mStrokeColor.length;
        if(state >= 0 && state < nNum){
            return mStrokeColor[state];
        }else if(nNum > 0){
            return mStrokeColor[0];
        }
        return 0;
    }
}
