/*
 * Connects the map engine reached through AndroidJni with Android services. It wraps the native
 * draw in label begin and end calls and forwards label requests to MapLabelMan. It queues vector,
 * tile and layer downloads with MapDownLoadMange, skipping any request Finde already reports. It
 * also converts single characters to and from GB2312, inflates zlib data, decodes bitmaps, and
 * plays speech and PCM audio. A timer drives AndroidJni.MapProcessAnimate and reports the end of
 * an animation through the listener and the handler. Coordinate conversion is delegated to
 * GLProject. The handler and audio objects are static, so the most recently constructed instance
 * sets the handler that every static caller uses.
 */
package com.fenvalio.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.fenvalio.android.core.LoadServicesURL;
import com.fenvalio.maps.GLView.GLProject;
import com.fenvalio.maps.Label.MapLabelMan;
import com.fenvalio.maps.Utils.UtilTimer;

import java.io.UnsupportedEncodingException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import javax.microedition.khronos.opengles.GL10;

public class mapCallbackNDK {
	public static int m_nScreenWidth	= 0;
	public static int m_nScreenHeight	= 0;
	/**
	 * Static and overwritten by each constructor, so invalideSreen can only run after an instance
	 * exists.
	 */
	private static Handler mHandler		= null;
	
	private OnmapCallbackNDKListener mListener;
	
	// screen / GL coordinate projection
	protected GLProject mGLProject		= null;
	
	// download management
	protected MapDownLoadMange mDownLoad;
	
	// Label management	
	private MapLabelMan mMapLabel;
	
	// voice (TTS)
	public static TextToSpeech m_tts = null;		
	public static AudioTrack m_AudioTrack = null;		
	/**
	 * PlayWaveData plays the first length bytes of this buffer, so it must be filled before that
	 * call.
	 */
	public static byte[] m_pBufWaveData = null;	// 处理声音（wav）的缓冲区，
	
//-------------------------------------------------------------------------------------------------构造函数---- 
	public mapCallbackNDK(Context context, Handler handler, GLProject glview, OnmapCallbackNDKListener listener)
	{
		mHandler	= handler;
		mGLProject  = glview;
		mListener	= listener;
		
		// The download manager gets the same handler that receives this class's messages.
		mDownLoad	= new MapDownLoadMange(context,handler);		
		mMapLabel	= new MapLabelMan(context);
	}
	
//-------------------------------------------------------------------------------------------------资源回收----
	public void release() {
		// Only labels are released here; the download manager is shut down separately in
		// onDestroy.
		mMapLabel.release();
	}

	public static void invalideSreen() {		
		// Message 101 is posted only when none is pending, so many calls before it is handled
		// collapse into one.
		if(mHandler.hasMessages(101)==false)
		{		
			Message msg = mHandler.obtainMessage();
        	msg.what	= 101;
        	mHandler.sendMessage(msg); 
        }
	}    

//-------------------------------------------------------------------------------------------------绘图处理----  
    // 绘制地图
	public void DrawMap(GL10 gl, boolean labelenable)
	{
		// The label manager's begin and end calls wrap the native draw only when labels are
		// enabled.
		if(labelenable) { mMapLabel.beginDraw(); }
		AndroidJni.DrawMap();
		if(labelenable) { mMapLabel.endDraw(); }
	}
	    
	public void SetFont(String FontName,int FontSize,int Width,int Height,int[] color,int[] scolor)
	{			
		// FontName and Height are ignored; only size, width and the two colour arrays reach the
		// label manager.
		mMapLabel.setFont(FontSize,Width,color,scolor);		
	}
		
	public void DrawPoiText(String lable,int picid,int[] point, int anchor,int vertical)
	{		                	                
        mMapLabel.drawLablePoi(lable,picid,point,anchor,vertical);       
	}        

	public void DrawRoadName(String lable,int[] point)
	{		 
        mMapLabel.drawLabelRoad(lable,point);       
	}
	
	public void ClearLable()
	{		
		mMapLabel.clearLable();
	}

//-------------------------------------------------------------------------------------------------下载功能--
	public int DownLoadMap(String strurl, int type)
	{
		// Without a vector service URL nothing is queued. The method returns 0 in every case.
		String strurlhead = LoadServicesURL.getVectorService();
		if(strurlhead == null || strurlhead.length() == 0) return 0;
		
		MapDownLoadMange.MapDownLoad nd = new MapDownLoadMange.MapDownLoad();
		nd.downloadtype = type;
		// The path and key join with "?", so head "h/" and path "a" give "h/a?" followed by the
		// key parameter.
		nd.m_strUrl = strurlhead + strurl + "?" + LoadServicesURL.getKeyPara();
		Log.i("DownLoadMap", nd.m_strUrl);
		// The request is queued only when Finde returns null for it.
		if(mDownLoad.Finde(nd)==null)
		{
			mDownLoad.AddDownload(nd);
		} 
		return 0;
	}
	
	public int DownLoadTile(String strurl, int mNumberx, int mNumbery, int mScale, int mMaptype)
	{
		String strurlhead = LoadServicesURL.getTileService();
		if(strurlhead == null || strurlhead.length() == 0) return 0;
		
		MapDownLoadMange.MapDownLoad nd = new MapDownLoadMange.MapDownLoad();
		// Tiles use type 3 and join the key with "&" rather than "?". Their grid numbers, scale
		// and map type travel with the request.
		nd.downloadtype = 3;
		nd.m_strUrl = strurlhead + strurl + "&" + LoadServicesURL.getKeyPara();		
		Log.i("DownLoadTile", nd.m_strUrl);
		
		nd.m_iNumberx = mNumberx;
		nd.m_iNumbery = mNumbery;
		nd.m_iScale = mScale;
		nd.m_iMaptype = mMaptype;
		
		if(mDownLoad.Finde(nd)==null)
		{
			mDownLoad.AddDownload(nd);
		} 
		return 0;
	}
	
	public int DownLoadMapLayer()
	{
		String strurlhead = LoadServicesURL.getLayerService();
		if(strurlhead == null || strurlhead.length() == 0) return 0;
		
		MapDownLoadMange.MapDownLoad nd = new MapDownLoadMange.MapDownLoad();
		// Layer requests use type 4 and the bare layer service URL, with no path and no key.
		nd.downloadtype = 4;
		nd.m_strUrl = strurlhead;
		if(mDownLoad.Finde(nd)==null)
		{
			mDownLoad.AddDownload(nd);
		}	
		return 0;
	}
	
//-------------------------------------------------------------------------------------------------编码转换---- 	
	public void unicodeToGb(char m_cChar, byte[] out_Gb_Char)
	{
		// out_Gb_Char must hold at least two bytes. If GB2312 is unsupported, both bytes are set
		// to 63.
		char[] cs = new char[1];
		cs[0] = m_cChar;
		String st = new String(cs);
		
		try {
			byte[] ls_tmp = st.getBytes("gb2312"); 
			out_Gb_Char[0] = ls_tmp[0];
			// A character that encodes to fewer than two bytes gets a zero second byte.
			out_Gb_Char[1] = ls_tmp.length > 1 ? ls_tmp[1] : 0;	 			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			out_Gb_Char[0] = 63;
			out_Gb_Char[1] = 63;	 
		}			 
	}
	
	public int GbtoUnicode(byte[] gb)
	{
		try {
			String test;
			// Only the first decoded character is returned, so gb must decode to at least one
			// character. If GB2312 is unsupported, the result is 63.
			test = new String(gb,"gb2312");
			return test.charAt(0);		
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return 63;
		}		
	}
		
//-------------------------------------------------------------------------------------------------数据压缩---- 
	public int UnZipData(byte[] br,byte[] ba)
	{
    	try 
		{
			Inflater decompresser = new Inflater();
		    decompresser.setInput(br);
		    // inflate writes at most ba.length bytes and returns the count written. Output beyond
		    // that is not returned, and malformed data makes the method return 0.
		    int resultLength = decompresser.inflate(ba);
		    decompresser.end();
		    return resultLength;
		} 
		catch(DataFormatException de)
		{
			de.printStackTrace();
			return 0;
		}
	}
	
    public Bitmap LoadPicture(byte[] buffer)
    {
		Bitmap rmap = null;
    	if(buffer==null) return null;
    	BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// BitmapFactory returns null when the bytes cannot be decoded, so callers get null both
		// for a null buffer and for bad data.
		rmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length,opts);
		return rmap;    	
    }
    
//-------------------------------------------------------------------------------------------------回收资源---- 
	public void onDestroy()
	{
		mDownLoad.onDestroy();
	}
	
//-------------------------------------------------------------------------------------------------动画定时----
	public UtilTimer mAnimateTimer					= null;	
	
	public void StartTimer()
	{
		// The timer and its listener are created once. Every later call restarts the same timer
		// with the arguments 0 and 20.
		if(mAnimateTimer==null)
		{	
			UtilTimer.OnTimerListener listener = new UtilTimer.OnTimerListener() {
				
				@Override
				public void onTimer(int timerid) {
					// Each tick advances the native animation by one step.
					AndroidJni.MapProcessAnimate();				
				}
				
				@Override
				public void onTimerEnd(int timerid) {
					// When the timer ends, StopTimer runs with animend 0.
					StopTimer(0);	
				}
			};
			mAnimateTimer = new UtilTimer(listener);
		}
		mAnimateTimer.startTimer(0, 20);
	}
	
	public void StopTimer(int animend)
	{		
		// The listener is told first. Then message 107 carries animend in arg1 to the handler.
		if(mListener!=null)
		{
			mListener.onZoomAnimateEnd(animend);
		}				
		Message msg = mHandler.obtainMessage();
    	msg.what	= 107;
    	msg.arg1	= animend;
    	mHandler.sendMessage(msg);
	}
	
//-------------------------------------------------------------------------------------------------事件处理----	
	public interface OnmapCallbackNDKListener {
		public abstract void onZoomAnimateEnd(int animend);
	}
	
//-------------------------------------------------------------------------------------------------语音处理----	
    public int PlayTTSText(int length, String text)
    {
		// 播放文字
		if(m_tts != null) m_tts.speak(text, 1, null);		
		// The length argument is unused, and the method returns 1 even when no TTS engine is set.
		// Queue mode 1 is QUEUE_ADD, so the text is spoken after any pending speech.
		return 1;
    }

    public int PlayWaveData(int length,int bit,int SampleRate,int nChannel)
    {
		// Any previous track is released first, so a new one is built on every call.
		if(m_AudioTrack!=null)
		{
			m_AudioTrack.release();
			m_AudioTrack=null;
		}				
		int freq=SampleRate;
		int resolution=bit;
		
		// Only a channel count of exactly 2 selects stereo; any other value plays mono.
		int channelConfig=AudioFormat.CHANNEL_OUT_MONO;
		if(nChannel==2)
		{
			channelConfig=AudioFormat.CHANNEL_OUT_STEREO;
		}

		if(m_AudioTrack==null)
		{
			// Only a bit depth of exactly 16 selects 16-bit PCM; any other value uses 8-bit.
			int format=AudioFormat.ENCODING_PCM_8BIT;
			if(resolution==16)
			{
				format=AudioFormat.ENCODING_PCM_16BIT;
			}		
			int minSize = AudioTrack.getMinBufferSize(freq, channelConfig, format);
			// The buffer size is at least length bytes, so the whole clip fits into one write.
			m_AudioTrack=new AudioTrack(AudioManager.STREAM_MUSIC, freq, channelConfig, format, Math.max(length, minSize), AudioTrack.MODE_STREAM);
		}
		
        // In stream mode, write blocks until the bytes are queued, and the buffer size set above
        // is at least length.
        m_AudioTrack.write(m_pBufWaveData, 0, length);
        m_AudioTrack.play();
        m_AudioTrack.stop();
                
        // The periodic callback stops the shared static track, not the track it receives.
        m_AudioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {					
			@Override
			public void onPeriodicNotification(AudioTrack track) {
				m_AudioTrack.stop();
			}
				
			@Override
			public void onMarkerReached(AudioTrack track) {
			}
		});		
		return 1;
    }	

//-------------------------------------------------------------------------------------------------GL坐标转换----	
    public void GLScreen2Screen(int x, int y,int[] out)
    {	
		// mGLProject must be set by the constructor, or both conversions fail.
		mGLProject.GLScreen2Screen(x, y, out);		
    }
	
    public void Screen2GLScreen(int x,int y,int[] out)
    {
    	mGLProject.Screen2GLScreen(x, y, out);
    }
	
//-------------------------------------------------------------------------------------------------语音导航----
    public int DynamicRoutePlanning(float[]MapPathPoint, float[] t1,
    		float[] t2, int RouteType, int mNumber, int num2,
    		int lineWeight) 
    {
		// Returns 1 without using any of its arguments; the navigation methods below it have empty
		// bodies.
		return 1;
    }
	
	public void NaviOnlineAutoEnd()
	{
	}	
	
	public void DrawGuideInfo(AndroidJni.NvGuideInfo res ) 
	{
	}
	
    public void DrawNaviPoint()
    {
    }
}
