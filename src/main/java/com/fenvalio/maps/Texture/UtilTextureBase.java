/*
 * Draws a bitmap texture at a screen point and tests taps against it, keeping one native texture
 * handle per interaction state. Textures are loaded on first draw: DrawTexture checks
 * isLoadTexture and otherwise calls the subclass's loadTexture(int). In this document both
 * subclasses then call the protected loadTexture(Bitmap, int), which converts the bitmap with
 * MapLabelMan.create2NBitmap and uploads it with AndroidJni.CreateTexture. Drawing and hit-testing
 * both place the texture through getTopLeft, which turns an anchor point into a top-left corner by
 * BoundType and then adds the offset. Release frees the handles, so the next draw reloads them.
 */
package com.fenvalio.maps.Texture;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import com.fenvalio.maps.AndroidJni;
import com.fenvalio.maps.Label.MapLabelMan;

import javax.microedition.khronos.opengles.GL10;

public abstract class UtilTextureBase extends UtilTexture
{
	public static final int TEXTURE_STATE_NORMAL 	= 0;
	public static final int TEXTURE_STATE_PRESSED 	= 1;
	public static final int TEXTURE_STATE_SELECTED 	= 2;
	public static final int TEXTURE_STATE_FOCUSED 	= 3;
	
	protected int mWidth		= 0;	// 纹理宽度
	protected int mHeight 		= 0;	// 纹理高度
	/**
	 * Indexed by the TEXTURE_STATE_* constants; a slot holding 0 means that state has no texture
	 * loaded.
	 */
	protected long[] mTexture	= null; // 纹理句柄数组
	protected int mState		= 0;	// 去哪个状态的纹理
	
	protected int mOffsetX	= 0;	// 纹理位置偏移量
	protected int mOffsetY 	= 0;	// 纹理位置偏移量
	protected int mDeflatLeft	= 0;	// 扩展边界值
	protected int mDeflatTop	= 0;	// 扩展边界值
	protected int mDeflatRight	= 0;	// 扩展边界值
	protected int mDeflatBottom	= 0;	// 扩展边界值
	
	protected BoundType mBoundType	= BoundType.BOUND_TYPE_INIT;// 边框位置基准类型

	/**
	 *  构造方法
	 */
	public UtilTextureBase(){
		this(BoundType.BOUND_TYPE_CENTER);
	}
	
	/**
	 *  构造方法
	 *  
	 *  @param boundType 边框位置基准类型
	 */
	public UtilTextureBase(BoundType boundType){
		mBoundType	= boundType;
		mWidth = 0;
		mHeight = 0;
		mTexture = null;
		mState = 0;
		mOffsetX = 0;
		mOffsetY = 0;
	}
	
	/**
	 *  判断纹理是否加载成功过
	 *  
	 *  @param state 状态
	 *  @return 是否加载成功过
	 */
	protected boolean isLoadTexture(int state){
		int nNum = 0;
		if(mTexture == null){
			return false;
		}
		
		nNum = mTexture.length;
		// False for a null array, an out-of-range state or a zero handle, so DrawTexture knows it
		// must load first.
		return (state >= 0 && state < nNum && mTexture[state] != 0);
	}
	
	/**
	 *  加载纹理
	 *  
	 *  @param bitmap 位图
	 *  @param state 状态
	 *  @return 是否加载成功
	 */
	protected boolean loadTexture(Bitmap bitmap, int state){
		int nNum = 0;
		
		if(mTexture == null){
			// The array is created on first load with four zeroed slots, one per state constant.
			mTexture	= new long[4];
			nNum = mTexture.length;
			for(int i=0; i<nNum; i++){
				mTexture[i] = 0;
			}
		}
		
		nNum = mTexture.length;
		if(state >= 0 && state < nNum){
			// The bitmap returned by create2NBitmap is recycled once uploaded; a null result or an
			// out-of-range state returns false and leaves the slot unchanged.
			Bitmap b = MapLabelMan.create2NBitmap(bitmap);
			if (b != null) {
				mTexture[state] = AndroidJni.CreateTexture(b);
				b.recycle();
				b = null;
				return true;
			} 
		} 
		return false;
	}
	
	/**
	 * 加载纹理
     *  
     *  @param state 状态
     *  @return 是否加载成功
     */
    public abstract boolean loadTexture(int state);
    
	/**
	 * 释放纹理
	 */
	@Override
	public void Release() {
		int nNum = 0;
		if(mTexture == null){
			return ;
		}
		
		nNum = mTexture.length;
		for(int i=0; i<nNum; i++){
			if(mTexture[i] != 0){
				AndroidJni.ReleaseTexture(mTexture[i]);
				// Zeroing the slot makes isLoadTexture report it unloaded, so a later draw reloads
				// it; the array itself is kept.
				mTexture[i] = 0;
			}
		}
	}
	
	/**
	 * 获取纹理宽度
	 */
	public int getWidth(){
		return mWidth;
	}
	
	/**
	 * 获取纹理高度
	 */
	public int getHeight(){
		return mHeight;
	}
	
	/**
	 * 设置纹理状态
	 */
	public void setState(int state){
		switch (state) {
            case TEXTURE_STATE_NORMAL:
            case TEXTURE_STATE_PRESSED:
            case TEXTURE_STATE_SELECTED:
            case TEXTURE_STATE_FOCUSED:
            	mState = state;
                break;
            default:
            	// Any unknown state falls back to NORMAL, e.g. setState(7) leaves mState at 0.
            	mState = 0;
                break;
		}
	}
	
	/**
	 * 获取纹理状态
	 */
	public int getState(){
		return mState;
	}

	/**
	 * 绘制纹理
	 */
	@Override
	public void DrawTexture(GL10 gl, Point point, float rotate) {
		if (point == null) {
			return ;
		}
		
		// The first draw in a state triggers the subclass load; if that fails, nothing is drawn.
		if(!isLoadTexture(mState)){
			if(!loadTexture(mState)){
				return ;
			}
		}
		Point p = getTopLeft(point);
		// Both the computed top-left corner and the original anchor point are passed to the native
		// draw.
		AndroidJni.DrawTexture(mTexture[mState], p.x, p.y, point.x, point.y, rotate);
	}
	
	/**
	 * 绘制纹理
	 */
	@Override
	public void DrawTexture(GL10 gl, int x, int y, float rotate){
		if(!isLoadTexture(mState)){
			if(!loadTexture(mState)){
				return ;
			}
		}
		Point p = getTopLeft(x, y);
		AndroidJni.DrawTexture(mTexture[mState], p.x, p.y, x, y, rotate);
	}

	/**
	 * 判断点击点是否在纹理上
	 *  
	 *  @param position 位置点（屏幕像素点）
	 *  @param tapPoint 点击点（屏幕像素点）
	 */
	@Override
	public boolean isTap(Point position, Point tapPoint){
		Rect rec = getDeflatBound(position);
		// The tap is tested against the bound widened by the deflat margins, not the bare texture
		// size.
		if(rec.contains(tapPoint.x, tapPoint.y)){
			return true;
		}
		return false;
	}
	
	/**
	 * 获取边框
	 *
	 *  @param position 位置点
	 *  @return 边框
	 */
	public Rect getBound(Point position){
		Rect rec = new Rect();
		Point p = getTopLeft(position);
		rec.left = p.x;
		rec.top = p.y;
		// Size is read through getWidth/getHeight, so the bound follows the current mWidth and
		// mHeight.
		rec.right = p.x+getWidth();
		rec.bottom = p.y+getHeight();
		return rec;
	}
	
	/**
	 * 获取扩展后的边框
	 * 
	 *  @param position 位置点
	 *  @return 扩展后的边框
	 */
	public Rect getDeflatBound(Point position){
		Rect rec = getBound(position);
		// Positive margins enlarge the rectangle, e.g. bound (100,100)-(120,120) with 5 on each
		// side becomes (95,95)-(125,125).
		rec.left -= mDeflatLeft;
		rec.top -= mDeflatTop;
		rec.right += mDeflatRight;
		rec.bottom += mDeflatBottom;
		return rec;
	}
	
	/**
	 * 获取左上角的位置点
	 * 
	 *  @param position 位置点
	 *  @return 左上角的位置点
	 */
	private Point getTopLeft(Point position){
		return getTopLeft(position.x, position.y);
	}
	
	/**
	 * 获取左上角的位置点
	 * 
	 *  @param x 位置点x 
	 *  @param y 位置点y
	 *  @return 左上角的位置点
	 */
	private Point getTopLeft(int x, int y){
		Point p = new Point(x, y);
		// For example, CENTER with anchor (100,50) and a 40x20 texture gives (80,40).
		// BOUND_TYPE_INIT matches no case in either switch, so the anchor itself becomes the
		// top-left corner.
		switch (mBoundType) {
			case BOUND_TYPE_LEFTTOP:
			case BOUND_TYPE_LEFTCENTER:
			case BOUND_TYPE_LEFTBOTTOM:
				p.x = x;
				break;
			case BOUND_TYPE_RIGHTTOP:
			case BOUND_TYPE_RIGHTCENTER:
			case BOUND_TYPE_RIGHTBOTTOM:
				p.x = x - getWidth();
				break;
			case BOUND_TYPE_CENTER:
			case BOUND_TYPE_TOP_CENTER:
			case BOUND_TYPE_BOTTOM_CENTER:
				p.x = x - getWidth()/2;
				break;
		}
		
		switch (mBoundType) {
			case BOUND_TYPE_LEFTTOP:
			case BOUND_TYPE_RIGHTTOP:
			case BOUND_TYPE_TOP_CENTER:
				p.y = y;
				break;
			case BOUND_TYPE_LEFTCENTER:
			case BOUND_TYPE_RIGHTCENTER:
			case BOUND_TYPE_CENTER:
				p.y = y - getHeight()/2;
				break;
			case BOUND_TYPE_LEFTBOTTOM:
			case BOUND_TYPE_RIGHTBOTTOM:
			case BOUND_TYPE_BOTTOM_CENTER:
				p.y = y - getHeight();
				break;
		}
		
		// The offset is applied after anchoring, for every bound type.
		p.x += mOffsetX;
		p.y += mOffsetY;
		return p;
	}
	
	/**
	 * 获取边框位置基准类型 
	 * 
	 *  @return 边框位置基准类型
	 */
	public BoundType getBoundType(){
		return mBoundType;
	}
	
	/**
	 * 设置位置偏移量 
	 * 
	 *  @param offsetX 位置点x偏移量 
	 *  @param offsetY 位置点y偏移量
	 */
	public void setOffset(int offsetX, int offsetY){
		mOffsetX = offsetX;
		mOffsetY = offsetY;
	}
	
	/**
	 * 设置扩展边界值
	 * 
	 * @param left 左侧
	 * @param top 上侧
	 * @param right 右侧
	 * @param bottom 下侧
	 */
	public void setDeflat(int left, int top, int right, int bottom){
		mDeflatLeft	 = left;
		mDeflatTop	 = top;
		mDeflatRight = right;
		mDeflatBottom	 = bottom;
	}
	
	
	/**
	 * 边框位置基准类型
	 */
	public static enum BoundType {
		BOUND_TYPE_INIT,			// 未初始化
		BOUND_TYPE_LEFTTOP,			// 左上角基准
		BOUND_TYPE_LEFTCENTER, 		// 左侧垂直中点基准
		BOUND_TYPE_LEFTBOTTOM,		// 左下角基准
		BOUND_TYPE_RIGHTTOP,		// 右上角基准
		BOUND_TYPE_RIGHTCENTER,		// 右侧垂直中点基准
		BOUND_TYPE_RIGHTBOTTOM,		// 右下角基准
		BOUND_TYPE_CENTER,			// 中心点基准
		BOUND_TYPE_TOP_CENTER,		// 水平中点上角基准
		BOUND_TYPE_BOTTOM_CENTER,	// 水平中点下角基准
	}
}
