/*
 * Keeps up to 30 pending image downloads in a fixed slot table and fetches them on one background
 * thread, passing each result to a Handler. Every access to the table synchronizes on the array
 * itself. A task's m_istatus moves from 0 (waiting) to 1 (being fetched) to 2 (done). The worker
 * makes up to five GET attempts and on success sends MAP_PIC_DOWN_OVER with the task as the
 * message object. A successful task keeps its slot until RemoveDownLoaded is called, as VecMapView
 * does after merging the data, while a task that fails every attempt is removed by the worker.
 */
package com.fenvalio.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fenvalio.maps.Utils.NetworkUtil;

public class MapDownLoadMange
{
	static final  int MAP_PIC_MAXDOWND_COUNTER = 30;  //地图下载管理器最大容量
	//数据结构1 定义下载图片任务状态
	
	public static final int MAP_PIC_DOWN_OVER = 4; //图片下载成功
	
	//数据结构3 下载任务
	 public static class  MapDownLoad
	{
		public int m_iNumberx;
		public int m_iNumbery;
		public int m_iScale;
		public int m_iMaptype;
		public int downloadtype;
		public int m_istatus;  
		public int m_iDownLoadTimes;
		public String m_strUrl;  
		public byte[] m_arrreult;
	};
	
	  
	protected MapDownLoad []  m_arrDownquen = new MapDownLoad[MAP_PIC_MAXDOWND_COUNTER];
	MapDownThread []m_arrThread; 
	Context  m_Context;
	
	/**
	 * Clearing the handler ends the worker loop at its next check; a GET already running
	 * completes, but its result is not posted.
	 */
	public void onDestroy() {
		for (MapDownThread thread : m_arrThread) {
			thread.SetStop();
		}
	}

	//实例化
	public  MapDownLoadMange(Context context, Handler handler)
	{
		m_Context = context;
		m_arrThread = new MapDownThread[1];
		m_arrThread[0] = new MapDownThread(handler );
		m_arrThread[0].start();				
	}
	
	/**
	 * Matches by reference, not by URL, and clears only the first slot holding pDown; a task that
	 * is not in the table is ignored.
	 */
	public void RemoveDownLoaded(MapDownLoad pDown)
	{
		synchronized(m_arrDownquen)
		{
			for(int i=0;i< MAP_PIC_MAXDOWND_COUNTER;i++)
			{
				if(m_arrDownquen[i] == pDown)
				{
					m_arrDownquen[i] = null;
					return;
				}
			}
		}
	}
	
	
	/**
	 * Returns false when all 30 slots are occupied; duplicates are not rejected here.
	 */
	public boolean AddDownload(MapDownLoad pDown)
	{
		synchronized(m_arrDownquen)
		{
			for(int i=0;i< MAP_PIC_MAXDOWND_COUNTER;i++)
			{
				if(m_arrDownquen[i] == null)
				{
					m_arrDownquen[i] = pDown;
					return true;
				}
				
			}
		}
		
		return false;
	}
	
	/**
	 * Matches by URL text, so pDown and every stored task need a non-null m_strUrl.
	 */
	MapDownLoad Finde(MapDownLoad pDown)
	{	
		synchronized(m_arrDownquen)
		{
			for(int i=0;i< MAP_PIC_MAXDOWND_COUNTER;i++)
			{
				if(m_arrDownquen[i] != null )
				{
					if(pDown.m_strUrl.compareTo( m_arrDownquen[i].m_strUrl )  ==  0 )
					{
						return m_arrDownquen[i];
					}
				}
			}
		}		
		return null;
	}
	
	/**
	 * Returns the first waiting task in slot order, so lower slots are served first.
	 */
	public MapDownLoad GetADownLoad()
	{
		synchronized(m_arrDownquen)
		{
			for(int i=0;i< MAP_PIC_MAXDOWND_COUNTER;i++)
			{
				if(m_arrDownquen[i] != null  && m_arrDownquen[i].m_istatus == 0 )
				{
					return  m_arrDownquen[i];
				}
				
			}
		}
		
		return null;
	}
	//地图图片线程
	protected class MapDownThread extends Thread {  
	    public MapDownThread(Handler handler) {
		 m_hMessage = handler;
	    } 
		
		 public void SetStop()
		 {
		  m_hMessage = null;
		 }
		
	    /** 
	     * 循环取出待下载任务并下载，成功后把结果发送给处理器
	     */ 
	public void run() {
		
	httpResaver  resaver = new  httpResaver();
	
	while(null != m_hMessage )
	{
		
		
		m_bmpdwst =  GetADownLoad();
		if(null !=  m_bmpdwst)
			m_bmpdwst.m_istatus = 1 ;
		else
		{
		    // When nothing is waiting, the thread sleeps 100 ms and polls again.
		    try 
			{
				Thread.sleep(100);
			} catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
		
			continue;
		}
			
 			//尝试下载5次
 				while ( m_bmpdwst.m_iDownLoadTimes < 5)
 				{
 					 
 					try
 					{
 						String strUrl=m_bmpdwst.m_strUrl;
 						NetworkUtil.HttpConfig hc=new NetworkUtil.HttpConfig();
 						 StringBuffer			strServerQuescondCBtion = new StringBuffer();
 						 StringBuffer			strServerAnsotherCBtion = new StringBuffer();
 						 NetworkUtil.GwBytes gb = new NetworkUtil.GwBytes();
 						 hc.isFullUrl=true;
 						hc.strUrl=m_bmpdwst.m_strUrl;
 						// The return value is ignored: success is judged only by whether the byte
 						// buffer was filled, and a thrown exception counts as a failed attempt.
 						NetworkUtil.SendToServer_Get_Thread(hc, gb,strServerQuescondCBtion, strServerAnsotherCBtion)  ;						
 						byte []array = gb.buf;
 						if ( array !=  null ) 
 						{
 							if (m_hMessage == null)
 								return;
 							Message hMsg = m_hMessage.obtainMessage();
 							hMsg.what = MAP_PIC_DOWN_OVER;
	    					hMsg.obj = m_bmpdwst;
	    					 m_bmpdwst.m_istatus = 2;
	    					 m_bmpdwst.m_iDownLoadTimes = 0;
	    					 m_bmpdwst.m_arrreult = array;
	    					 // Clearing m_bmpdwst keeps the successful task out of the removal
	    					 // below, so its slot stays taken until the message receiver removes
	    					 // it.
	    					 m_bmpdwst = null;
	    					if(null != m_hMessage )
	    						m_hMessage.sendMessage(hMsg);
	    					
		    				break;
 						}
 			
 					}
 					catch(Exception e)
 					{
 					 e.printStackTrace();
 					}
 					
 						m_bmpdwst.m_iDownLoadTimes++;
 				}
 		 			 			
 
 			// A task is still set here only after all attempts failed, including a task whose
 			// counter was already at 5 when it was picked.
 			if(null != m_bmpdwst)
 			{
 				RemoveDownLoaded(m_bmpdwst);
				m_bmpdwst = null;				
			}	
		} 
	}
	
	protected Handler    m_hMessage     = null; 
	protected MapDownLoad m_bmpdwst    = null;  
	
	}
}
