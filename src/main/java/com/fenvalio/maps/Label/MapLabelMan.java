/*
 * Places map labels on screen without overlap and caches their rendered bitmaps between frames.
 * Each draw call first converts the label's GL position to a screen rectangle, tests it against
 * mScreenPosition, and reserves the space only when nothing intersects. It then reuses a cached
 * LabelPoi or LabelRoad or builds a new one. beginDraw clears every cached label's mUse flag, draw
 * calls set it again, and endDraw releases labels left unused, so a frame is meant to run
 * beginDraw, draws, then endDraw. Reserved rectangles and placed road names persist until
 * clearLable.
 */
package com.fenvalio.maps.Label;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.fenvalio.maps.DeviceInfo;
import com.fenvalio.maps.VecMapView;

import java.util.ArrayList;
import java.util.Iterator;

public class MapLabelMan 
{
	private float mDensity;
	public MapLabelMan(Context context) 
	{	
		mDensity = DeviceInfo.getDensity(context);
		mFont = new LabelFont();
		mMapText = new MapText(context);
		mMapIcon = new MapIcon(context);
		mLabels = new ArrayList<LabelObject>();
		mRoadList = new ArrayList<String>();
		mScreenPosition = new ArrayList<Rect>();
	}
		
	/**
	 * Iterates backwards so removing index i never shifts the entries still to be visited.
	 */
	public void release()
	{
		for (int i = mLabels.size()-1; i >= 0; i--) 
		{
			mLabels.get(i).release();
			mLabels.remove(i);
		}	
	   	mMapIcon.release();
	}

	public void beginDraw()
	{
		for (int i = 0, size = mLabels.size(); i < size; ++i) 
		{
			mLabels.get(i).mUse = false;
		}	
	}
	
	public void endDraw()
	{
		for (int i = mLabels.size()-1; i >= 0; i--) 
		{
			LabelObject lable = mLabels.get(i);
	    	if(lable.mUse == false)
	    	{
	    		lable.release();
	    		mLabels.remove(i);
	    	}
		}	
	}
	
	/**
	 * Smallest power of two not below base, via ceil(log2): 100 gives ceil(6.64)=7, so 128; 64
	 * stays 64; 1 gives 1.
	 */
	public static int getMinExp(int base)
	{
		int value = (int) Math.ceil(Math.log(base)/Math.log(2));
		return (int)Math.pow(2, value);
	}
	
	/**
	 * Copies the bitmap into the top-left corner of a power-of-two ARGB canvas, e.g. 100x30
	 * becomes 128x32, leaving the extra area transparent.
	 */
	public static Bitmap create2NBitmap(Bitmap bitmap)
	{
		Bitmap bmpTmp = Bitmap.createBitmap(getMinExp(bitmap.getWidth()), 
				getMinExp(bitmap.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmpTmp);
        Paint paint = new Paint();  
        paint.setAntiAlias(true);
        canvas.drawBitmap(bitmap, 0, 0, paint);  	        
        return bmpTmp;
	}

	/**
	 * Converts the GL anchor to screen pixels through the native callback, then places a
	 * rect-sized box by gravity. Example: anchor (200,100), 40x20, HCENTER|BOTTOM gives left 180,
	 * right 220, top 80, bottom 100. Without HCENTER the box is vertically centred and sits left
	 * of the anchor for RIGHT, otherwise right of it.
	 */
	private Rect GetScreenInRoate(int gravity, Point point, Rect rect)
	{
		int []scrxy = { 0,0 };
		VecMapView.g_callbackNDK.GLScreen2Screen(point.x, point.y,scrxy);
		int scrwidth = rect.width();
		int scrheight = rect.height();
		Rect screenRect = new Rect();
		if ((LabelFont.HCENTER & gravity) != 0)  {
			screenRect.left = scrxy[0] - scrwidth/2;
			screenRect.right = screenRect.left + scrwidth;	        
			if ((LabelFont.BOTTOM & gravity) != 0){
				screenRect.bottom = scrxy[1];
				screenRect.top = scrxy[1] - scrheight;
			}
			else if ((gravity &LabelFont. VCENTER) == 0) {
				screenRect.top = scrxy[1] - scrheight/2;
				screenRect.bottom = screenRect.top + scrheight;		        	
			}
			else{
				screenRect.top = scrxy[1];
				screenRect.bottom = scrxy[1] + scrheight;		        			        	
			}
		}
		else
		{
			screenRect.top = scrxy[1] - scrheight/2;
			screenRect.bottom = screenRect.top + scrheight;
			if ((gravity &LabelFont. RIGHT) != 0){
				screenRect.left = scrxy[0] - scrwidth;
				screenRect.right = scrxy[0];
			}
			else {
				screenRect.left = scrxy[0];
				screenRect.right = scrxy[0] + scrwidth;		        			        	
			}			
		}
		return screenRect;
	}
	
	/**
	 * fontColor and colorFrame must hold at least three RGB components; alpha is forced to opaque.
	 */
	public void setFont(int fontSize, int frameSize, int[] fontColor,int[] colorFrame)
	{
		mFont = new LabelFont();
		mFont.mFontSize = fontSize;
		mFont.mFontColor = Color.argb(0xff, fontColor[0], fontColor[1], fontColor[2]); 
		mFont.mFrameSize = frameSize;
		mFont.mFrameColor =  Color.argb(0xff, colorFrame[0],colorFrame[1],colorFrame[2]);
	}	
	
	/**
	 * Returns true when the rectangle is free; with no reservations it is always free.
	 */
	private boolean IshavePostion(Rect rect)
	{
		for (Rect test : mScreenPosition) {
			// A rectangle only touching an edge does not count as overlapping.
			if(Rect.intersects(test, rect))
				return  false;
		}
		return true;
	}
	
	public int getIconSize254(String text, int gravity, int style)
	{
		Rect boundOut = new Rect();
		text = LabelPoi.getTitles(text, style);
		mMapText.getTextBound(text, mFont, gravity, boundOut);		
		// Square side is the larger text dimension plus 5 dp: text 60x20 at density 2 gives
		// 60+10=70.
		int iconsize = (int)(Math.max(boundOut.width(), boundOut.height()) + 5.0f * mDensity);
		return iconsize;
		 
	}
	
	/**
	 * Icon 254 uses a square sized from the text; other icons combine text bounds and icon size
	 * through LabelPoi.getLableBound. The rectangle is reserved only on success.
	 */
	public  boolean screenTestPoi(String text, int gravity, int[] gPoint, int style,int iconID)
	{
		Rect labelrect;
		if(iconID == 254){
			int nsize = getIconSize254(text, gravity, style);
			labelrect =new Rect(0, 0, nsize, nsize);
		}
		else{
		   Rect boundOut = new Rect();
		   int iconsize = mMapIcon.getIconSize(iconID);
		   text = LabelPoi.getTitles(text, style);
		   mMapText.getTextBound(text, mFont, gravity, boundOut);	    
		   labelrect = LabelPoi.getLableBound(gravity, boundOut, iconsize);		 
		}
		Rect screenRect = GetScreenInRoate(gravity ,new Point(gPoint[0], gPoint[1]),labelrect);		
		if(IshavePostion(screenRect))
		{
			mScreenPosition.add(screenRect);
			return true;			
		}
		return false;
	}
	
	public boolean screenTestRoad(String text, int gravity, int[] gPoint)
	{
		// A name is recorded before its characters are tested, so even a name that fails placement
		// makes later calls with it return false until clearLable.
		int index = mRoadList.indexOf(text);
		if(index != -1)
			return false;
		mRoadList.add(text);
	    int n2 = text.length();	    
		// gPoint holds one x,y pair per character, so it needs at least 2*length entries. Empty
		// text returns true and reserves nothing.
		Rect[] pLRect = new Rect[n2];
		for (int i = 0; i < n2; i++) 
		{
			Rect boundOut = new Rect();
			String drawString = text.substring(i, i+1);	
			mMapText.getTextBound(drawString, mFont, gravity, boundOut);
			pLRect[i] = GetScreenInRoate(gravity, new Point(gPoint[i*2], gPoint[i*2+1]), boundOut);	
			if(!IshavePostion(pLRect[i]))
				return false;
		}
		
		// Reservations are all-or-nothing: nothing is added unless every character fit.
		for (int i = 0; i < n2; i++) 
		{
			mScreenPosition.add(pLRect[i]);		
		}
		return true;
	}
	
	public void drawLablePoi(String text, int gravity, int[] gPoint, int style,int iconID)
	{		
		if(!screenTestPoi(text,gravity, gPoint,style,iconID))
	           return;
	    LabelPoi lablePoit =  (LabelPoi) getExistLabel(true, text, mFont, gravity);
	    if(lablePoit == null)
	    {
	    	lablePoit = new LabelPoi(text, mFont,gravity,style); 
	    	lablePoit.loadBitmap(mMapText);
	    	// Icon 254 gets a label-specific icon bitmap sized to the text and stored in the
	    	// label; other icons come shared from mMapIcon at draw time.
	    	if(iconID == 254){
	    		int nwidth = getIconSize254(text, gravity, style);	    				    				    		
	    		lablePoit.setBitmapIcon(mMapIcon.createIconBitmap254(nwidth));
	    	}
	    	mLabels.add(lablePoit);	    							
	    }
	    int nsize;
	    Bitmap iconicon;
	    if(iconID == 254){
    		nsize = getIconSize254(text, gravity, style);
    		iconicon = lablePoit.getBitmapIcon();   		    		
	    }else{
	    	nsize = mMapIcon.getIconSize(iconID);
	    	iconicon = mMapIcon.getIconBitmap(iconID);   	
	    }
		// Marks the label as used this frame so endDraw keeps its bitmap.
		lablePoit.mUse = true;	
		lablePoit.draw(gPoint,iconicon,nsize);	
	}	
	
	public  void drawLabelRoad(String text, int[] gPoint)
	{
		int gravity = LabelFont.VCENTER;
		if(!screenTestRoad(text,gravity, gPoint))
	           return;
		LabelRoad labelRoad =  (LabelRoad) getExistLabel(false, text, mFont, gravity);
	    if(labelRoad == null)
	    {
	    	labelRoad = new LabelRoad(text, mFont,gravity);	
	    	labelRoad.loadBitmap(mMapText);
	    	mLabels.add(labelRoad);
	    }
		labelRoad.mUse = true;				
		labelRoad.draw(gPoint);		
	}
	
	/**
	 * Linear scan requiring the exact class, not a subclass, before comparing text, font and
	 * gravity.
	 */
	private  LabelObject getExistLabel(boolean poi,String text, LabelFont font, int gravity)
	{		
		int size = mLabels.size();
		for (int i = 0; i < size; ++i) 
		{
			boolean isClass;
			if(poi)
				isClass = mLabels.get(i).getClass() == LabelPoi.class;
			else
				isClass = mLabels.get(i).getClass() == LabelRoad.class;
					
			if( isClass && mLabels.get(i).equals(text, font, gravity))
				return mLabels.get(i);
		}
		return null;		
	}
	
	public  void clearLable()
	{
		if(mRoadList != null){
		    mRoadList.clear();
		}
		if(mScreenPosition != null){
			mScreenPosition.clear();
			
		}
	}

	/**
	 * Label cache whose bitmaps are released when labels drop out in endDraw or release.
	 */
	public  ArrayList<LabelObject> mLabels;
	protected ArrayList<String> mRoadList;
	/**
	 * Screen rectangles already taken by labels, used for overlap tests.
	 */
	private ArrayList<Rect> mScreenPosition;
	private LabelFont mFont;
	private MapText  mMapText;
	private MapIcon  mMapIcon;
}
