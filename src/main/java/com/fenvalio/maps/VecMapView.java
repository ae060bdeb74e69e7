/*
 * A base GL map view that links the native map engine in AndroidJni to Android rendering and
 * messaging. The constructor builds the render, data, projection and controller helpers and the
 * shared mapCallbackNDK, and sets render-when-dirty mode so frames are drawn only after
 * requestRender. InitMapView must run with the surface size before drawing: it registers the
 * callback, starts the engine and schedules a periodic map header check. Timer ticks and download
 * results arrive as messages on m_Handler, whose handleMessage calls the engine, requests a redraw
 * or defers to the subclass hooks UpdateLayout, UpDateMapStatus and firstDrawMap.
 */
package com.fenvalio.maps;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvalio.maps.GLView.GLMapView;
import com.fenvalio.maps.GLView.GLProject;
import com.fenvalio.maps.GLView.MapRender;
import com.fenvalio.maps.Map.Controller;
import com.fenvalio.maps.Map.MapData;
import com.fenvalio.maps.Map.Project;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.opengles.GL10;

public abstract class VecMapView extends GLMapView implements Handler.Callback, mapCallbackNDK.OnmapCallbackNDKListener
{	
	public static final String TAG = "TDT-SDK";
	
	protected static final int WM_MESSAGEPROC  				= 100;
	protected static final int WM_INVALIDE_MAP 				= 101;
	protected static final int WM_TEST_MAPHEADER			= 102;
	protected static final int WM_DOWNLOAD_TITLE			= 103;
	protected static final int WM_UPDATE_LAYOUT				= 104;	
	protected static final int WM_MAPSTATUS_CHANGE				= 107;
    protected static final int WM_MAPDRAW_FIRST                 = 108;

	protected Handler m_Handler = null;
	private Timer mgetheaderTimer = new Timer();
	protected MapRender mMapRender = null;
	protected MapData	mMapData = null;
	protected Project mProject =  null;
	protected GLProject	mGLProject = null;
	protected Controller mController = null;
	/**
	 * This field is static, so a second view replaces the first view's callback, and onDestroy on
	 * either view sets it to null for both.
	 */
	public static mapCallbackNDK g_callbackNDK=null;
	private TimerTask mgetmapHeaderTask;
	public  VecMapView(Context context)
	{
		super(context);
		// The handler runs on the looper of the thread that constructs the view, so every message
		// below is handled on that thread.
		m_Handler = new Handler(this);
		mMapRender = new MapRender();
		mMapData = new MapData(context);
		mProject = new Project();
		mGLProject = new GLProject();
		mController = new Controller();
		
		g_callbackNDK = new   mapCallbackNDK(  context , m_Handler , mGLProject ,this  ) ;
		// The full display size in pixels is stored statically, separate from the view size that
		// InitMapView later receives.
		mapCallbackNDK.m_nScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
		mapCallbackNDK.m_nScreenHeight = context.getResources().getDisplayMetrics().heightPixels;
		 setRenderer(mMapRender);
		 setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}
	
	protected void finalize()
	{
		try 
		{
			super.finalize();		
		}
		catch (Throwable e) 
		{			
			e.printStackTrace();
		}
	}
	protected void InitMapView(int w, int h)
	{	
		Context context = getContext();
		float Density = DeviceInfo.getDensity(context);	
		float ResDensity = DeviceInfo.getResDensity(context);

		
		mController.initSize(w, h);
		
		AndroidJni.initcallback(g_callbackNDK, null);  
		
		AndroidJni.InitMapEngine(
				mMapData.mAppPath,			// Application path
				mMapData.mMapCachePath,     // Map Cache Path
				mMapData.mStaticMapPath,    // Map Layer Path
				w,							// Screen width
				h							// Screen Height
				);
		
		Log.i(TAG, "VecMapView " + String.format("Density = %f", Density));
		Log.i(TAG, "VecMapView " + String.format("ResDensity = %f", ResDensity));
		
		
		AndroidJni.SetScreenScale( Density );
		
		AndroidJni.SetOfflineMap();

		mgetmapHeaderTask=new TimerTask()
		{
			
			@Override
			public void run() 
			{
				 Message hMsg = m_Handler.obtainMessage();
				 hMsg.what = WM_TEST_MAPHEADER ;
				
				 m_Handler.sendMessage(hMsg);
			}
			
		};
		// The first check comes after 50 seconds and then every 30 seconds. The timer thread only
		// posts WM_TEST_MAPHEADER, so TestMapHeader runs on the handler's thread.
		mgetheaderTimer.schedule(mgetmapHeaderTask, 50 * 1000, 30 * 1000);
	}
	
	/**
	 * Requires InitMapView to have run, because mgetmapHeaderTask is dereferenced. The engine is
	 * uninitialised before the shared callback is destroyed and cleared.
	 */
	public void onDestroy()
	{
		Log.i(TAG, "VecMapView onDestroy");
		
		mgetmapHeaderTask.cancel();
		mgetheaderTimer.purge();
		mgetmapHeaderTask = null;
		mgetheaderTimer = null;
		AndroidJni.UnInitMapEngine();
		
		g_callbackNDK.onDestroy();
		g_callbackNDK = null;
	}
	
	public boolean setMapCachePath(String mapCachePath)
	{
		return mMapData.setMapCachePath(mapCachePath);
	}
	
	public String getMapCachePath()
	{
		return mMapData.getMapCachePath();
	}
	
	public void DrawMap(GL10 gl)
	{
		// The engine frame is begun before the GL matrix is read, and the controller's show-label
		// flag is passed to the callback draw.
		AndroidJni.DrawBegin();
		mGLProject.getGLMatrix(gl);
		
		g_callbackNDK.DrawMap(gl, mController.GetShowLable());
	}

	public boolean handleMessage(Message msg) 
	{
		switch(msg.what)
		{
		case WM_INVALIDE_MAP:
			
			requestRender();
			break;	
			
		case	WM_TEST_MAPHEADER:
			
			 AndroidJni.TestMapHeader();
			 break;
			 
		case WM_MAPSTATUS_CHANGE:
			UpDateMapStatus(msg.arg1);
			break;
		case WM_MAPDRAW_FIRST:
		    firstDrawMap();
			break;

		case WM_UPDATE_LAYOUT:
			UpdateLayout();
			break;			
					 
		// Download type below 3 is merged as general data, type 3 as a tile at its x, y, scale and
		// map type, and type 4 as a map layer. Any non-null result triggers a redraw, even for
		// other types. RemoveDownLoaded then frees the task's slot, behind a null check because
		// onDestroy may have cleared the callback while messages were still queued.
		case MapDownLoadMange.MAP_PIC_DOWN_OVER:
		 
		 MapDownLoadMange.MapDownLoad obj = (MapDownLoadMange.MapDownLoad)msg.obj;
		 if(obj.m_arrreult != null)
		 {
			 if( obj.downloadtype < 3)
				 AndroidJni.CombineDownloadData(obj.downloadtype, obj.m_arrreult);
			 else if( obj.downloadtype == 3)
				 AndroidJni.CombineMapTitle( obj.m_arrreult,obj.m_iNumberx, obj.m_iNumbery,obj.m_iScale,obj.m_iMaptype);
			 else if( obj.downloadtype == 4)
				 AndroidJni.SaveMapLayer(obj.m_arrreult);				 
			 
			 requestRender();
		 }
		 if (g_callbackNDK != null)
		 g_callbackNDK.mDownLoad .RemoveDownLoaded( obj );			 
			break;
		}
		// Every message is reported as handled, including codes not listed above.
		return true;
	}
		
	/**
	 * Labels are switched back on before the controller is told the new zoom level.
	 */
	public void onZoomAnimateEnd(int newZoom) 
	{
		mController.SetShowLable(true);
		mController.animateCallBack(newZoom);
	}
	
	public int GetCacheSize()
	{
		return AndroidJni.GetCacheSize();
	}
	
	public void RemoveCache()
	{
		AndroidJni.RemoveCache();
	}
	

	public abstract void UpdateLayout();
	public abstract void UpDateMapStatus(int state);
	public abstract void firstDrawMap();
	public Controller getController() 
	{
		return mController;
	}
	
	public Project getProject()
	{
		return mProject;
	}

	public GLProject getGLProject() 
	{
		return mGLProject;
	}

	

}
