/*
 * Wraps an Android Drawable as a state texture. The Drawable is either passed in, decoded from an
 * asset file, or loaded by resource ID. Each constructor that obtains a drawable takes the width
 * and height from it and sets default tap margins. loadTexture applies the Android state set for
 * the requested state, takes the drawable's current bitmap and hands it to the base class for
 * upload.
 */
package com.fenvalio.maps.Texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewConfiguration;

import com.fenvalio.maps.DeviceInfo;
import com.fenvalio.maps.Utils.UtilsBitmap;

public class UtilTextureDrawable extends UtilTextureBase 
{
	/**
	 * Stays null for a null drawable, a resource ID of 0 or a failed asset decode; loadTexture
	 * then always returns false.
	 */
	private Drawable mDrawable;
	
	/**
	 * 构造方法
	 * 
	 * @param boundType 边框位置基准类型
	 */
	public UtilTextureDrawable(BoundType boundType){
		super(boundType);
	}
	
	/**
	 * 构造方法
	 * 
	 * @param context 上下文
	 * @param drawable 图片
	 * @param boundType 边框位置基准类型
	 */
	public UtilTextureDrawable(Context context, Drawable drawable, BoundType boundType){
		super(boundType);
		if(drawable == null){
			return ;
		}
		
		mDrawable = drawable;
		if(mDrawable != null){
			mWidth = mDrawable.getIntrinsicWidth();
			mHeight = mDrawable.getIntrinsicHeight();
			setDefaultDeflat(context);
		}
	}
	
	/**
	 * 构造方法
	 * 
	 * @param context 上下文
	 * @param resName 图片的资源文件（保存在assets文件夹）的路径
	 * @param boundType 边框位置基准类型
	 */
	public UtilTextureDrawable(Context context, String resName, BoundType boundType){
		super(boundType);
		
		// The asset path is the density-specific folder from DeviceInfo followed by resName.
		String path = DeviceInfo.getAssetPath(DeviceInfo.getResDensity(context));
		Bitmap bitmap = UtilsBitmap.decodeAssetFile(context, path+resName);
		if (bitmap != null) {
			mDrawable = new BitmapDrawable(context.getResources(), bitmap);
			if(mDrawable != null){
				mWidth = bitmap.getWidth();
				mHeight = bitmap.getHeight();
				setDefaultDeflat(context);
			}
		}
	}
	
	/*
	 * 构造方法
	 * 
	 * @param context 上下文
	 * @param resID 图片的资源文件（保存在res文件夹）ID
	 * @param boundType 边框位置基准类型
	 */
	public UtilTextureDrawable(Context context, int resID, BoundType boundType){
		super(boundType);
		if(resID == 0){
			return ;
		}
		
		mDrawable = context.getResources().getDrawable(resID);
		if(mDrawable != null){
			mWidth = mDrawable.getIntrinsicWidth();
			mHeight = mDrawable.getIntrinsicHeight();
			setDefaultDeflat(context);
		}
	}
	
	/**
	 * 设置默认的扩展边界值
	 * 
	 * @param context 上下文
	 */
	private void setDefaultDeflat(Context context){
		int nWidth, nHeight;
		int nTolerance;
		int nOffset;
		
		if(context == null){
			setDeflat(0, 0, 0, 0);
			return ;
		}
		
		// Tolerance is twice the touch slop. A side shorter than it gets half the shortfall on
		// each edge, e.g. slop 8 gives 16, and width 10 gives 3 per side.
		nTolerance = ViewConfiguration.get(context).getScaledTouchSlop() * 2;
		nWidth = getWidth();
		nHeight = getHeight();
		if(nWidth < nTolerance){
			nOffset = (nTolerance-nWidth)/2;
		}else{
			nOffset = 0;
		}
		
		if(nHeight < nTolerance){
			nHeight = (nTolerance-nHeight)/2;
		}else{
			nHeight = 0;
		}
		setDeflat(nOffset, nHeight, nOffset, nHeight);
	}

	/**
	 * 加载纹理
     *  
     *  @param state 状态
     *  @return 是否加载成功
     */
    @Override
	public boolean loadTexture(int state){
    	int[][] states = null;
    	Drawable d = null;
    	if(mDrawable == null){
			return false;
		}
		
		// Index order matches the TEXTURE_STATE_* constants; NORMAL uses an empty state set.
		states = new int[4][];
		states[UtilTextureBase.TEXTURE_STATE_NORMAL]	= new int[]{};
		states[UtilTextureBase.TEXTURE_STATE_PRESSED]	= new int[]{android.R.attr.state_pressed};
		states[UtilTextureBase.TEXTURE_STATE_SELECTED]	= new int[]{android.R.attr.state_selected};
		states[UtilTextureBase.TEXTURE_STATE_FOCUSED]	= new int[]{android.R.attr.state_focused};
		
		if(state >= 0 && state < 4){
			// Setting the state on the shared drawable selects which image getCurrent returns, so
			// state-list drawables yield a different bitmap per state.
			mDrawable.setState(states[state]);
			d = mDrawable.getCurrent();
			if(d == null){
				return false;
			}
			// Only a BitmapDrawable for the state can be loaded here; drawables of other
			// types are skipped.
			if(!(d instanceof BitmapDrawable)){
				return false;
			}
			return loadTexture(((BitmapDrawable)d).getBitmap(), state);
		}
		return false;
	}
}
