/*
 * Base for network requests: it issues blocking HTTP GET and POST calls through Apache HttpClient
 * and reports the outcome in mError and mHttpStatus instead of throwing. postRequest, getRequest
 * and getRequestByte each build a fresh client with the timeouts, add the response size to a
 * shared net-flow counter and return null on any failure, with the error code set. startSearch
 * checks connectivity and starts a BaseProtocolThread; on both paths onProtocolEnd reaches the
 * listener through mHandler. Because mHandler is created with the object, the instance has to be
 * built on a thread that has a Looper, and the end callback runs on that thread.
 */
package com.fenvalio.android.core;

import android.os.Handler;

import com.fenvalio.android.Device.NetworkManager;
import com.fenvalio.engine.TiandituSoftParam;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;

public abstract class BaseProtocol {
	
	/**
	 * Timeouts in milliseconds for connecting and for socket reads, used by postRequest and
	 * getRequest; getRequestByte uses 30000 for both instead.
	 */
	protected int TIME_OUT_CONNECTION 				= 10000;
	protected int TIME_OUT_LONG 					= 10000;
	
	/**
	 * Error code of the last request: 0 for none, -2 for an encoding failure, -3 for no network or
	 * a non-200 status, -4 for any other exception, -6 for a socket timeout, -7 for out of memory.
	 */
	protected int mError 							= 0;
	protected int mHttpStatus 						= 0;
	
	private Handler mHandler 						= new Handler();
	private BaseProtocolThread mThread 				= null;
	private OnBaseProtocolListener mProtocolListener = null;
	
	protected void setListener(OnBaseProtocolListener listener) {
		mProtocolListener = listener;
	}
	
	public boolean startSearch() {
		boolean isConnect = NetworkManager.isNetConnect();
		if (!isConnect) {
			// Without a network no thread is started, but the end callback is still posted, so
			// listeners see onProtocolEnd with mError -3.
			mError = -3;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// The listener is read when the runnable runs, not when it is posted, so a
					// listener set in between still gets the call.
					if (mProtocolListener != null)
						mProtocolListener.onProtocolEnd();
				}
			});
			return false;
		}
		
		// Reset so codes from an earlier request don't carry into this one.
		mError = 0;
		mHttpStatus = 0;
		
		mThread = new BaseProtocolThread();
		mThread.startThread();
		return true;
	}
	
	public void cancelSearch() {
		mError = 0;
		mHttpStatus = 0;
		
		if (mThread != null)
			mThread.stopThread();
		mThread	= null;
	}
	
	public boolean isRunning() {
		if (mThread != null)
			return mThread.mRunning;
		// False when no thread was started or after cancelSearch cleared it.
		return false;
	}
	
	public int getHttpStatus() {
		return mHttpStatus;
	}

	/**
	 * The caller owns the returned stream and has to read and close it, for example through
	 * getByteArrayBuffer; null means the url was empty or the request failed, with mError telling
	 * which.
	 */
	protected InputStream postRequest(String url, List<NameValuePair> params) {
		if (url == null || url.length() == 0)
			return null;
		
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, TIME_OUT_CONNECTION);
		HttpConnectionParams.setSoTimeout(httpParams, TIME_OUT_LONG);
		HttpPost httpPost = new HttpPost(url.toString());
		HttpClient client = new DefaultHttpClient(httpParams);
		
		if (params != null) {
			UrlEncodedFormEntity entity;
			try {
				entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				mError = -2;
				return null;
			}
			
			httpPost.setEntity(entity);
		}
		
		try {
			HttpResponse response = client.execute(httpPost);
			InputStream inputStream = response.getEntity().getContent();
			// A fixed 500 is added per response, so an unknown length, reported as -1, counts as
			// 499.
			TiandituSoftParam.Add_NetFlowCounter((int) response.getEntity().getContentLength() + 500);
			
			mHttpStatus = response.getStatusLine().getStatusCode();
			// Only 200 counts as success; any other status returns null with mError -3, and the
			// status stays readable through getHttpStatus.
			if (mHttpStatus != HttpStatus.SC_OK) {
				mError = -3;
				return null;
			}
			return inputStream;
		} catch (SocketTimeoutException ex) {
			ex.printStackTrace();
			mError = -6;
			return null;
		} catch (OutOfMemoryError er) {
			mError = -7;
			er.printStackTrace();
			return null;
		} catch (Exception e) {
			mError = -4;
			e.printStackTrace();
			return null;
		}
	}
	
	protected InputStream postRequest(String url) {
		// Sends a POST with no form body.
		return postRequest(url, null);
	}
	
	public InputStream getRequest(String url) {
		if (url == null || url.length() == 0)
			return null;
		
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, TIME_OUT_CONNECTION);
		HttpConnectionParams.setSoTimeout(httpParams, TIME_OUT_LONG);
		
		HttpGet httpGet = new HttpGet();
		HttpClient client = new DefaultHttpClient(httpParams);
		
		// URI.create throws IllegalArgumentException on a malformed url, and because this call is
		// outside the try that exception reaches the caller.
		httpGet.setURI(URI.create(url));
		try {
			HttpResponse response = client.execute(httpGet);
			InputStream inputStream = response.getEntity().getContent();
			TiandituSoftParam.Add_NetFlowCounter((int) response.getEntity().getContentLength() + 500);
			
			mHttpStatus = response.getStatusLine().getStatusCode();
			if (mHttpStatus != HttpStatus.SC_OK) {
				mError = -3;
				return null;
			}
			
			return inputStream;
		} catch (SocketTimeoutException ex) {
			ex.printStackTrace();
			mError = -6;
			return null;
		} catch (OutOfMemoryError er) {
			er.printStackTrace();
			mError = -7;
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			mError = -4;
			return null;
		}
	}
	
	public byte[] getRequestByte(String url) {
		if (url == null || url.length() == 0)
			return null;
		
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
		
		HttpGet httpGet = new HttpGet();
		HttpClient client = new DefaultHttpClient(httpParams);
		
		httpGet.setURI(URI.create(url));
		try {
			HttpResponse response = client.execute(httpGet);
			mHttpStatus = response.getStatusLine().getStatusCode();
			if (mHttpStatus != HttpStatus.SC_OK) {
				mError = -3;
				return null;
			}
			
			// Reads the whole entity into memory, so the counter here uses the actual byte count
			// rather than the declared length.
			byte[] ret = EntityUtils.toByteArray(response.getEntity());
			TiandituSoftParam.Add_NetFlowCounter(ret.length + 500);
			return ret;
		} catch (SocketTimeoutException ex) {
			ex.printStackTrace();
			mError = -6;
			return null;
		} catch (OutOfMemoryError er) {
			er.printStackTrace();
			mError = -7;
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			mError = -4;
			return null;
		}
	}
	
	/**
	 * Drains the stream in 1024-byte chunks; on a read error it returns what was read so far, and
	 * it closes the stream in every case.
	 */
	protected ByteArrayBuffer getByteArrayBuffer(InputStream is) {
		if (is == null)
			return null;
		
		ByteArrayBuffer baf = null;
		try {
			byte[] cache = new byte[1024];
			baf = new ByteArrayBuffer(1024);
			int pos = 0;
			while ((pos = is.read(cache)) != -1) {
				baf.append(cache, 0, pos);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		try {
			is.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return baf;
	}
	
	class BaseProtocolThread extends BaseThread {

		@Override
		public void run() {
			// onProtocolBegin is called directly on whatever thread runs this method, while
			// onProtocolEnd is posted to mHandler.
			if (mProtocolListener != null && mRunning) {
				mProtocolListener.onProtocolBegin();
			}
			
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mProtocolListener != null && mRunning)
						mProtocolListener.onProtocolEnd();
					// Cleared only after the end callback, so isRunning stays true until the
					// listener has been told.
					mRunning = false;
				}
			});
		}
	}
}
