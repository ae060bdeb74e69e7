/*
 * Keeps the map's overlay list, draws it each GL frame along with the built-in scale bar, logo and
 * compass, and passes key and touch input to overlays, topmost first. add, remove and removeAll
 * only queue OverlayRecord entries in mStepList. draw applies that queue to mList through step at
 * the start of each frame, so getIndex and the input handlers see the old list until the next
 * frame. updateOverlayPos places the logo, compass and scale bar inside a margin scaled by density
 * before anything is drawn. Input handlers walk a copy of mList from its end, and the compass gets
 * its turn only after every list overlay.
 */
package com.fenvalio.android.core;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.fenvalio.android.Overlay.RenderManager;
import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.android.maps.MapView;
import com.fenvalio.android.maps.MyLocationOverlay;
import com.fenvalio.android.maps.Overlay;
import com.fenvalio.maps.DeviceInfo;
import com.fenvalio.maps.Map.Controller;
import com.fenvalio.maps.Overlay.CompassOverlay;
import com.fenvalio.maps.Overlay.ScaleOverlay;
import com.fenvalio.maps.Overlay.TextureOverlay;
import com.fenvalio.maps.Texture.UtilTextureBase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.opengles.GL10;

public class TileOverlays {
	
	public enum DefaultOverlayID{
		Logo,
		Compass,
	}
	
	/**
	 * Margin in density-independent units, turned into pixels by multiplying with mDensity, e.g. 5
	 * * 2.0 = 10 px.
	 */
	private final int MARGIN = 5;
	
	/**
	 * One queued change to mList; mIndex is read only for add records.
	 */
	public class OverlayRecord
	{
		TYPE mType;
		Overlay mOverlay;
		int mIndex;
	}
	
	enum TYPE
	{
		add,
		remove,
	}
	
	/**
	 * Copy-on-write, so the draw loop and getMyLocationOverlay can iterate it while step changes
	 * it.
	 */
	private List<Overlay> mList = null;
	/**
	 * Pending changes, applied in insertion order by step and then cleared.
	 */
	private List<OverlayRecord> mStepList = null;
	
	private Controller mController;
	private MapView mMapView;
	private TextureOverlay mLogo = null;
	private CompassOverlay mCompass = null;
	
	private MapView.OnOverlayListener mListener = null;
	
	private boolean mDrawWhenZooming = false;

	private ScaleOverlay mScaleOverlay = null;
	
	/**
	 * Holds one of the LOGO_* codes; the starting value LOGO_NONE keeps the logo hidden until
	 * setLogoPos picks a corner.
	 */
	private int mLogoPos = 0;
	
	private float mDensity = 1.0f;
	
	private boolean mCompassVisible = true;
	
	private final static int LOGO_NONE = 0;
	/**
	 * logo标志位于视图左上方。
	 */
	private final static int LOGO_LEFT_TOP = 1;
	/**
	 * logo标志位于视图左下方。
	 */
	private final static int LOGO_LEFT_BOTTOM = 2;	
	/**
	 * logo标志位于视图右上方。
	 */
	private final static int LOGO_RIGHT_TOP = 3;
	/**
	 * logo标志位于视图右下方。
	 */
	private final static int LOGO_RIGHT_BOTTOM = 4;
	
	public TileOverlays(Context context, MapView mapView, Controller cotr)
	{
		mMapView = mapView;
		mController = cotr;
		mDensity = DeviceInfo.getResDensity(context);

		mList = new CopyOnWriteArrayList<Overlay>();
		mStepList = new ArrayList<OverlayRecord>();

		mLogo = new TextureOverlay();
		mLogo.setTapEnable(false);

		mLogo.setTexture(context, "logo.png", UtilTextureBase.BoundType.BOUND_TYPE_CENTER);
		mCompass = new CompassOverlay(context, cotr);
		mScaleOverlay = new ScaleOverlay(context);
	}
	
	public void setListener(MapView.OnOverlayListener listener)
	{
		mListener = listener;
	}
  
	public void setDrawWhenZooming(boolean enable)
	{
		mDrawWhenZooming = enable;
	}
	
	public boolean getDrawWhenZooming()
	{
		return mDrawWhenZooming;
	}

	/**
	 * Returns the first MyLocationOverlay in list order, or null; overlays still waiting in the
	 * queue are not found.
	 */
	public MyLocationOverlay getMyLocationOverlay(){
		for(Overlay temp: mList){
			if(temp instanceof MyLocationOverlay){
				return (MyLocationOverlay)temp;
			}
		}
		return null;
	}
	
	public void setCompassVisible(boolean visible){
		mCompassVisible = visible;
	}

	public void setLogoPos(int pos){
		// Any code outside 0..4 falls back to LOGO_LEFT_TOP, so setLogoPos(7) stores 1.
		mLogoPos = (pos==LOGO_NONE||pos==LOGO_RIGHT_BOTTOM||pos==LOGO_RIGHT_TOP||pos==LOGO_LEFT_BOTTOM||pos==LOGO_LEFT_TOP)?pos:LOGO_LEFT_TOP;
	}

	public int getLogoPos()
	{
		return mLogoPos;
	}
	
	public TextureOverlay getDefaultOverlay(DefaultOverlayID id)
	{
		switch(id)
		{
		case Logo:
			return mLogo;
		case Compass:
			return mCompass;
		default:
			return null;
		}
	}
	
	/**
	 * Hands out the live list itself, so changes made through it skip the queue.
	 */
	public final List<Overlay> getList()
	{
		return mList;
	}
	
	/**
	 * 弹栈所有的对列中的对象
	 */
	private void step(){
        // Replays queued records in order, so an add followed by a remove of the same overlay in
        // one frame leaves it out of the list.
        List<Overlay> list = getList();
		if(mStepList.size() == 0)return;
		for(int i = 0 ; i < mStepList.size(); i++)
		{
			OverlayRecord rc = mStepList.get(i);
			if(rc.mType == TYPE.add)
			{
				// An index of -1 or one greater than size appends; an index equal to size also
				// lands at the end through the indexed add.
				if(rc.mIndex < 0 || rc.mIndex > list.size())
				{
					list.add(rc.mOverlay);
				}else 
				{
					list.add(rc.mIndex, rc.mOverlay);
				}
			}else 
			{
				// onRemoved runs before the bounds check, so it is called even for an overlay that
				// was never in the list.
				int index = getIndex(rc.mOverlay);
				rc.mOverlay.onRemoved();
				if(index < 0 || index >= list.size())
				{
					continue;
				}
				list.remove(index);
			}
		}
		mStepList.clear();
	}
	
	/**
	 * The duplicate check looks only at mList, not at records still queued. Because the record is
	 * added inside synchronized(handle), handle must not be null. The listener is told before the
	 * overlay is actually in the list.
	 */
	public final boolean add(Object handle, Overlay lay, int idx)
	{
		if(lay == null)return false;
		if(getIndex(lay) != -1)
		{
			return false;
		}
		synchronized (handle) {
			OverlayRecord rc = new OverlayRecord();
			rc.mOverlay = lay;
			rc.mType = TYPE.add;
			rc.mIndex = idx;
			mStepList.add(rc);
		}

		if(mListener != null){
			mListener.onAddOverlay(lay);
		}
		return true;
	}
	
	/**
	 * 加入一个层次
	 * @param lay
	 */
	public final boolean add(Object handle, Overlay lay)
	{
		if(lay == null)return false;
		if(getIndex(lay) != -1)
		{
			return false;
		}
		synchronized (handle) {
			OverlayRecord rc = new OverlayRecord();
			rc.mOverlay = lay;
			rc.mType = TYPE.add;
			rc.mIndex = -1;
			mStepList.add(rc);
		}
		if(mListener != null){
			mListener.onAddOverlay(lay);
		}
		return true;
	}
	
	/**
	 * 移除一个层次
	 * @param lay
	 */
	public final boolean remove(Object handle, Overlay lay)
	{
		if(lay == null)return false;
		synchronized (handle) {
			OverlayRecord rc = new OverlayRecord();
			rc.mOverlay = lay;
			rc.mType = TYPE.remove;
			mStepList.add(rc);
		}
		if(mListener != null){
			mListener.onRemoveOverlay(lay);
		}
		return true;
	}
	
	/**
	 * 移除所有层次
	 */
	public final boolean removeAll(Object handle)
	{
		synchronized (handle) {
			List<Overlay> temp = getList();
			for(int i = 0; i < temp.size(); i++)
			{
				OverlayRecord rc = new OverlayRecord();
				rc.mOverlay = temp.get(i);
				rc.mType = TYPE.remove;
				mStepList.add(rc);
			}
		}
		return false;
	}
	

	public final int getIndex(Overlay ol){
		// Matches with equals, not identity, and returns -1 for null or when nothing matches.
		if(ol == null)return -1;
		List<Overlay> list = getList();
		if(list.size() == 0)return -1;
		for (int i = 0; i < list.size(); i++) {
			Overlay temp = list.get(i);
			if (temp.equals(ol)) {
				return i;
			}
		}
		return -1;
	}
	
	protected void draw(GL10 gl)
	{
		// step must come first so queued changes land before layout and drawing. Text and drawable
		// batches are opened before any overlay draws and closed after all of them.
		step();  //叠加层步进
		updateOverlayPos();
		RenderManager.mTextManager.beginDraw();
		RenderManager.mDrawableManager.beginDraw();
		mScaleOverlay.draw(gl, mMapView, false);
		if(mLogoPos != LOGO_NONE)
        {
			mLogo.draw(gl, mMapView, false);
        }
		
		if(mCompassVisible){
			mCompass.draw(gl, mMapView, false);
		}

		// 绘制层次
		for (Overlay temp: mList) {
			if (temp.isVisible()) {
				// Each visible overlay is drawn twice per frame, first with true and then with
				// false, each time with the current time in milliseconds.
				temp.draw(gl, mMapView, true, System.currentTimeMillis());
				temp.draw(gl, mMapView, false, System.currentTimeMillis());
			}
		}
		RenderManager.mTextManager.endDraw();
		RenderManager.mDrawableManager.endDraw();
	}

	private void updateOverlayPos()
	{
		// The compass goes at the top-left of the bound and the scale bar at the bottom-left, each
		// moved past the logo when it shares that left corner. With margin 10 and logo height 40
		// at LOGO_LEFT_TOP, the compass y is 10 + 40 + 10 = 60.
		Rect bound = getOverlayRect();
		int margin = getOverlayMargin();
		setLogoPoint(bound);
		int comY = bound.top;
		int scaleY = bound.bottom;
		if(mLogoPos == LOGO_LEFT_TOP)
		{
			comY += mLogo.getHeight() + margin;
		}else if(mLogoPos == LOGO_LEFT_BOTTOM)
		{
			scaleY -= mLogo.getHeight() + margin;
		}
		mCompass.setRotatePoint(bound.left, comY);
		mScaleOverlay.setPoint(bound.left, scaleY);
		
	}
	
	private void setLogoPoint(Rect bound)
	{
		// Centres the logo so its edges touch the bound: with left 10 and texture width 80, x = 10
		// + 40 = 50. Under LOGO_NONE the centre stays at (0,0).
		int x = 0;
		int y = 0;
		int w = mLogo.getTexture().getWidth();
		int h = mLogo.getTexture().getHeight();

		if(mLogoPos == LOGO_LEFT_TOP)
		{
			x = bound.left + w/2;
			y = bound.top + h/2;
		}else if(mLogoPos == LOGO_LEFT_BOTTOM)
		{
			x = bound.left + w/2;
			y = bound.bottom - h/2;
		} else if (mLogoPos == LOGO_RIGHT_TOP) {
			x = bound.right - w/2;
			y = bound.top + h/2;
		}else if(mLogoPos == LOGO_RIGHT_BOTTOM)
		{
			x = bound.right - w/2;
			y = bound.bottom - h/2;
			// When the zoom controls are visible, the logo sits 5 dp above their top instead of at
			// the bottom edge.
			View view = mMapView.getZoomControls();
			if (view != null&&view.getVisibility()==View.VISIBLE) {
				int zoomTop = view.getTop() - (int) (5 * mDensity);
				y = zoomTop - h/2;
			}
		}
		mLogo.setCenterPoint(x, y);
	}
	
	public int getOverlayMargin()
	{
		return (int) (MARGIN * mDensity);
	}
	
	public Rect getOverlayRect()
	{
		// Insets the controller's size by the margin: 720x1280 at density 2 gives (10, 10, 710,
		// 1270).
		int margin = (int) (MARGIN * mDensity);
		//将要绘制的矩形 = 可见区域   边距  绘制框
		 Rect maprect = new Rect(margin, margin, mController.getWidth() - margin, mController.getHeight() - margin);
		return maprect;
	}
	
	public Rect getVisibilityBound()
	{
		// The listener may supply its own bound; a null result falls back to the overlay rect.
		if(mListener != null)
		{
			Rect rc = mListener.onOverlayVisibilityBound();
			if(rc != null)
			{
				return rc;
			}
		}
		return getOverlayRect();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Iterates a snapshot from the end, so the last-added visible overlay gets the key first,
		// and the first one to return true stops the loop.
		List<Overlay> list = new ArrayList<Overlay>(mList);
		for (int i = list.size() - 1; i >= 0; i--) {
			Overlay temp = list.get(i);
			if (temp.isVisible() && temp.onKeyDown(keyCode, event, mMapView)) {
				return true;
			}
		}
		return false;
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		List<Overlay> list = new ArrayList<Overlay>(mList);
		for (int i = list.size() - 1; i >= 0; i--) {
			Overlay temp = list.get(i);
			if (temp.isVisible() && temp.onKeyUp(keyCode, event, mMapView)) {
				return true;
			}
		}
		return false;
	}
	
	public boolean onSingleTapUp(MotionEvent e)
	{
		Point ge = new Point((int)e.getX(), (int)e.getY());
		// Converts the tap pixel to a GeoPoint through the map projection. The listener gets the
		// overlay that took the tap, or null when neither a list overlay nor the compass took it;
		// a compass tap is not reported.
		GeoPoint gp = mMapView.getProjection().fromPixels(ge.x, ge.y);
		List<Overlay> list = new ArrayList<Overlay>(mList);
		for (int i = list.size() - 1; i >= 0; i--) {
			Overlay temp = list.get(i);
			if (temp.isVisible() && temp.onTap(gp, mMapView)) {
				if(mListener != null)
				{
					mListener.onTouchOverlayUp(ge, temp);
				}
				return true;
			}
		}
		if (mCompass.onTap(gp, mMapView)) {
			return true;
		}
		if(mListener != null)
		{
			mListener.onTouchOverlayUp(ge, null);
		}
		return false;
	}
	
	public boolean onLongPress(MotionEvent e)
	{
		Point ge = new Point((int)e.getX(), (int)e.getY());
		GeoPoint gp = mMapView.getProjection().fromPixels(ge.x, ge.y);
		List<Overlay> list = new ArrayList<Overlay>(mList);
		for (int i = list.size() - 1; i >= 0; i--) {
			Overlay temp = list.get(i);
			if (temp.isVisible() && temp.onLongPress(gp, mMapView)) {
				if(mListener != null)
				{
					mListener.onTouchOverlayLongPress(ge, temp);
				}
				return true;
			}
		}
		if (mCompass.onLongPress(gp, mMapView)) {
			return true;
		}
		if(mListener != null)
		{
			mListener.onTouchOverlayLongPress(ge, null);
		}
		return false;
	}
	
	
	public boolean onTouchEvent(MotionEvent e) {
		// Unlike taps, touch events are not reported to the listener.
		List<Overlay> list = new ArrayList<Overlay>(mList);
		for (int i = list.size() - 1; i >= 0; i--) {
			Overlay temp = list.get(i);
			if (temp.isVisible() && temp.onTouchEvent(e, mMapView)) {
				return true;
			}
		}
		if (mCompass.onTouchEvent(e, mMapView))
		{
			return true;
		}
		return false;
	}
}
