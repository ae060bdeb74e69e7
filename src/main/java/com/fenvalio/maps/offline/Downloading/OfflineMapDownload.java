/*
 * Downloads one URL into a local file on a worker thread, resuming from the file's current length
 * with an HTTP Range header. StartDownload prepares the file and the request, first asking for the
 * remote length on a helper thread it waits for, then starts a thread that runs run(). run()
 * streams the body into the RandomAccessFile and records the outcome in mState. A caller on
 * another thread polls GetState and getReceivedSize, and StopDownload cancels by clearing mThread,
 * which the copy loop checks between reads, then closes the file.
 */
package com.fenvalio.maps.offline.Downloading;

import com.fenvalio.engine.TiandituSoftParam;
import com.fenvalio.maps.Utils.NetworkUtil;
import com.fenvalio.maps.Utils.UtilsFolder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.SocketTimeoutException;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class OfflineMapDownload implements Runnable
{
	/**
	 * Connection and read timeouts, both 20 seconds in milliseconds; a read that stalls longer
	 * raises SocketTimeoutException, which run() maps to DOWNLOAD_ERROR_TIMEOUT.
	 */
	private static final int TIME_OUT_CONNECTION = 20 * 1000;
	private static final int TIME_OUT_LONG = 20 * 1000;
	private String mFileName = null;
	protected String mUrl = null;
	
	/**
	 * Values held in mState; negative ones are failures, which the manager turns into its own
	 * listener codes.
	 */
	protected static final int DOWNLOAD_NONE = 0;
	protected static final int DOWNLOAD_SUCCESS = 1;
	protected static final int DOWNLOAD_LOADING = 2;
	protected static final int DOWNLOAD_ERROR = -1;	
	protected static final int DOWNLOAD_ERROR_DISCON = -2;
	protected static final int DOWNLOAD_ERROR_TIMEOUT = -3;
	protected static final int DOWNLOAD_ERROR_FULL = -4;	
	private int mState = DOWNLOAD_NONE;
	/**
	 * mReceivePos is the offset where this session starts writing (the existing file length, or 0
	 * after a 200 reply); mReceivedSize counts the bytes written in this session.
	 */
	private long mReceivePos = 0;
	private long mReceivedSize = 0;
	private RandomAccessFile mAccessFile = null;
	private HttpParams mHttpParams = null;
	private HttpGet mHttpGet = null;
	private Thread mThread = null;
	/**
	 * Flags for StartDownload: NEW deletes any existing file first, CONTINUE keeps it and appends
	 * from its end.
	 */
	protected static final int DOWNLOAD_FLAG_NEW = 0;
	protected static final int DOWNLOAD_FLAG_CONTINUE = 1;
	public OfflineMapDownload(String _fileName, String _mapUrl)
	{
		mFileName = _fileName;
		mUrl = _mapUrl;
		mHttpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(mHttpParams, TIME_OUT_CONNECTION);
		HttpConnectionParams.setSoTimeout(mHttpParams, TIME_OUT_LONG);			
		mHttpGet = new HttpGet();
		mState = DOWNLOAD_NONE;
	}
	
	/**
	 * Returns false only when setup throws, with mState set to DOWNLOAD_ERROR. It returns true
	 * with state SUCCESS and no thread when the file already reaches the remote length, or with
	 * state LOADING once the worker has started. Example: remote 5000 bytes and a local file of
	 * 5000 gives success with no request; a local file of 2000 sends "bytes=2000-".
	 */
	protected boolean StartDownload(int resume)
	{
		File file = new File(mFileName);
		try
		{
			if(resume == DOWNLOAD_FLAG_NEW)
			{
				file.delete();
			}
			String encodeUrl = mUrl.replaceAll(" ", "%20");
			// This blocks the caller until the helper thread finishes the length request. A failed
			// lookup that yields no length skips the completeness check and downloads.
			long fulllen = getURLFileLength(encodeUrl);
			mReceivePos = file.length();
			mReceivedSize = 0;
			if (fulllen > 0 && mReceivePos >= fulllen)
			{
				mState = DOWNLOAD_SUCCESS;
				return true;
			}
			mAccessFile = new RandomAccessFile(file, "rw");
			if (resume == DOWNLOAD_FLAG_CONTINUE)
			{
				// After NEW the file was deleted, so offset 0 is already right; seeking is needed
				// only to append.
				mAccessFile.seek(mReceivePos);
			}
			mHttpGet.setURI(URI.create(encodeUrl));
			mHttpGet.addHeader("Range", "bytes=" + mReceivePos + "-");
			mState = DOWNLOAD_LOADING;
		}
		catch(Exception e)
		{
			mState = DOWNLOAD_ERROR;
			e.printStackTrace();
			return false;
		}
		// mThread is assigned before start, so run() sees it as non-null unless StopDownload has
		// already cleared it.
		mThread = new Thread(this);
		mThread.start();
		return true;
	}
	
	protected void StopDownload()
	{
		// Setting mThread to null is the signal run() checks before each write. Closing the file
		// can make a pending write in run() throw an IOException, which ends in an error state.
		if(mThread != null)
		{
			mThread.interrupt();
			mThread = null;
		}
		if(mAccessFile != null)
		{
			try
			{
				mAccessFile.close();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The length is fetched on a separate thread that is joined at once, so the caller waits for
	 * the result. If the join is interrupted it throws InterruptedException, which StartDownload
	 * catches as a setup failure.
	 */
	private long getURLFileLength(String _url) throws Exception
	{
		class HttpThread extends Thread
		{
			public String m_url = "";
			public long m_length = 0;
			@Override
			public void run()
			{
				m_length = NetworkUtil.getFileLength(m_url);
			}
		};
		
		HttpThread http = new HttpThread();
		http.m_url = _url;
		
		http.start();
		
		http.join();
		
		return http.m_length;
	}
	
	@Override
	public void run()
	{
		// If StopDownload ran before this thread got here, the run ends as an error without
		// sending a request.
		if(mThread == null)
		{
			mState = DOWNLOAD_ERROR;
			return;
		}
		try
		{
			HttpClient httpClient = new DefaultHttpClient(mHttpParams);
			HttpResponse httpResponse = httpClient.execute(mHttpGet);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			// 200 is accepted as well as 206. A server that ignores Range answers 200 with the
			// full body, which is then written from the start of the file.
			if (statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_PARTIAL_CONTENT)
			{
				if (statusCode == HttpStatus.SC_OK)
				{
					// A 200 reply carries the whole file, so writing restarts at 0 and the earlier
					// offset is dropped from getReceivedSize.
					mAccessFile.seek(0);
					mReceivePos = 0;
				}
				InputStream inputStream = httpResponse.getEntity().getContent();
				byte[] data = new byte[1024];
				int len = -1;
				// Adds the entity length plus 500 to a shared traffic counter before reading; an
				// unknown length of -1 adds 499.
				TiandituSoftParam.Add_NetFlowCounter((int)httpResponse.getEntity().getContentLength() + 500);
				while ((len = inputStream.read(data)) != -1)
				{
					if(mThread == null)
					{
						mState = DOWNLOAD_ERROR;
						break;
					}
					mAccessFile.write(data, 0, len);
					mReceivedSize += len;
				}
				inputStream.close();
				// This is also reached after a cancel break, which keeps the DOWNLOAD_ERROR set
				// inside the loop.
				if (mState == DOWNLOAD_LOADING)
				{
					mState = DOWNLOAD_SUCCESS;
				}
			}
			else
			{
				mState = DOWNLOAD_ERROR_DISCON;
			}
		}
		catch(SocketTimeoutException e)
		{
			e.printStackTrace();
			mState = DOWNLOAD_ERROR_TIMEOUT;
		}
		catch (IOException e)
		{			
			e.printStackTrace();
			// An I/O failure with 1 MiB or less of free external storage is reported as a full
			// disk rather than a general error.
			if(UtilsFolder.getExtStorageFreeSize() <= 1024 * 1024)
			{
				mState = DOWNLOAD_ERROR_FULL;
			}
			else
			{
				mState = DOWNLOAD_ERROR;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			mState = DOWNLOAD_ERROR;
		}
		// The file is closed on every outcome, including after a cancel.
		if(mAccessFile != null)
		{
			try
			{
				mAccessFile.close();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
	}	
	
	/**
	 * Bytes now in the file, for example 2000 already present plus 1500 read this session gives
	 * 3500.
	 */
	protected long getReceivedSize()
	{
		return mReceivedSize + mReceivePos;
	}
	
	protected int GetState()
	{
		return mState;
	}

}
