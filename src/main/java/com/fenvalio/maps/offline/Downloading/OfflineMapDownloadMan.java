/*
 * Keeps the list of map downloads, parsed from .dinf files or created by startDownLoad, and runs
 * OfflineMapDownload workers for them, linking items to workers only by equal URLs. A
 * ProgressUpdateThread posts a message every second to a Handler. handleMessage then polls each
 * worker's state, updates item sizes, pauses failed items, finishes successful ones by renaming
 * the temp file, and may start a waiting item. Listener status codes are 0 for success, -1 for a
 * general failure, -9 for queued, -10 for too little storage and -11 for no Wi-Fi, plus -3, -4 and
 * -6 from polling. The map and dinf paths are prefixed directly to file names, so they must end
 * with a separator.
 */
package com.fenvalio.maps.offline.Downloading;

import android.os.Handler;
import android.os.Message;

import com.fenvalio.android.Device.NetworkManager;
import com.fenvalio.maps.Utils.UtilsFolder;
import com.fenvalio.maps.offline.AllCitys.MapItem;
import com.fenvalio.maps.offline.Downloading.MapDownloadItem.DownLoadStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OfflineMapDownloadMan implements Handler.Callback
{
	/**
	 * The cap counts items in STATUS_LOADING, not entries in the worker list. MIN_FEE_STORAGESIZE
	 * is a margin in bytes added to the space a start needs.
	 */
	public static int MAX_DOWNLOAD_SIZE = 3;
	public static int MIN_FEE_STORAGESIZE = 64 * 1024;  // 64k

	private String mDinfPath = null;
	private String mMapPath = null;
	private List<OfflineMapDownload> mThreadList = null;
	private ArrayList<MapDownloadItem> mMapList = null;
	private Handler mHandler;
	private static final int MSG_UPDATE_PROGRESS = 1;
	private Thread mThreadProgress = null;
	private MapDownloadListener mListener = null;
	/**
	 * When true, each progress tick may start the first item in STATUS_WAIT; when false, waiting
	 * items stay queued.
	 */
	private boolean mEnableWaitStatus = false;

	public OfflineMapDownloadMan()
	{
		mThreadList = new ArrayList<OfflineMapDownload>();
		mMapList = new ArrayList<MapDownloadItem>();
		// mHandler is assigned after this thread starts; the thread first reads it only after a
		// one-second sleep.
		mThreadProgress = new Thread(new ProgressUpdateThread());
		mThreadProgress.start();
		mHandler = new Handler(this);
	}
	
	public void setEnableWaitStatus(boolean enable)
	{
		mEnableWaitStatus = enable;
	}
	
	public void setMapPath(String _path)
	{
		mMapPath = _path;
	}

	public void setDinfPath(String _path)
	{
		mDinfPath = _path;
	}
	
	public void setListener(MapDownloadListener _listener)
	{
		mListener = _listener;
	}
	
	@Override
	public boolean handleMessage(Message msg)
	{
		// Once StopAllDownThread has cleared mThreadProgress, messages still in the queue are
		// ignored.
		if(mThreadProgress == null)
		{
			return true;
		}
		if(mMapList == null || mThreadList == null)
		{
			return true;
		}
		if(msg.arg1 == MSG_UPDATE_PROGRESS)
		{
			// The loop runs backwards because the SUCCESS case removes index i, and stopDownLoad
			// and pauseDownLoad remove workers from the same list.
			for(int i = mThreadList.size() - 1; i >= 0; i --)
			{
				// stopAll() may have emptied the thread list during this pass
				if(i >= mThreadList.size())
				{
					continue;
				}
				OfflineMapDownload det = mThreadList.get(i);
				MapDownloadItem info = getMapItem(det.mUrl);
				// A worker whose URL matches no item is skipped and stays in the list.
				if(info == null)
				{
					continue;
				}
				switch(det.GetState())
				{
				case OfflineMapDownload.DOWNLOAD_ERROR:
					if(mListener != null)
					{
						mListener.onDownLoadData(info.mCityName, info.mMapType, -4);
					}
					stopDownLoad(info);
					break;
				case OfflineMapDownload.DOWNLOAD_ERROR_DISCON:
					if(mListener != null)
					{
						mListener.onDownLoadData(info.mCityName, info.mMapType, -3);
					}
					stopDownLoad(info);
					break;
				case OfflineMapDownload.DOWNLOAD_ERROR_TIMEOUT:
					if(mListener != null)
					{
						mListener.onDownLoadData(info.mCityName, info.mMapType, -6);
					}
					pauseDownLoad(info);
					break;
				case OfflineMapDownload.DOWNLOAD_ERROR_FULL:
					if(mListener != null)
					{
						mListener.onDownLoadData(info.mCityName, info.mMapType, -10);
					}
					stopAll();
					break;
				case OfflineMapDownload.DOWNLOAD_LOADING:
					// The listener is told only when the size has changed since the last tick, so
					// a stalled download sends no data events.
					if(info.mDownedSize != det.getReceivedSize())
					{
						info.mDownedSize = det.getReceivedSize();
						if(mListener != null)
						{
							mListener.onDownLoadData(info.mCityName, info.mMapType, 0);
						}
					}
					break;
				case OfflineMapDownload.DOWNLOAD_SUCCESS:
					// The worker is removed here by index; onDownLoadOver then renames the temp
					// file and drops the item from mMapList.
					info.mDownedSize = det.getReceivedSize();
					det.StopDownload();
					mThreadList.remove(i);
					onDownLoadOver(info);
					break;
				case OfflineMapDownload.DOWNLOAD_NONE:
					stopDownLoad(info);
					break;
				default:
					break;
				}
			}
			// At most one waiting item starts per tick, so filling two free slots takes two ticks.
			downLoadWaitItem();
		}
		return true;
	}

	/**
	 * Returns true when a waiting item was passed to startDownLoad, even if that call then leaves
	 * it paused because storage or Wi-Fi checks fail.
	 */
	private boolean downLoadWaitItem()
	{
		if(mEnableWaitStatus == false)
		{
			return false;
		}
		if(NetworkManager.isWIFIOpen() == false)
		{
			return false;
		}
		if(getDownloadingCount() >= MAX_DOWNLOAD_SIZE)
		{
			return false;
		}
		for(MapDownloadItem td:mMapList)
		{
			if(td.getStatus() == DownLoadStatus.STATUS_WAIT)
			{
				startDownLoad(td);
				return true;
			}
		}
		return false;
	}
	
	private OfflineMapDownload isDownLoadingInThread(MapDownloadItem _item)
	{
		if(mThreadList == null)
		{
			return null;
		}
		for(OfflineMapDownload down:mThreadList)
		{
			if(down.mUrl.equals(_item.mMapUrl))
			{
				return down;
			}
		}
		return null;
	}

	/**
	 * Rebuilds mMapList from the .dinf files, dropping items that were added before. An item whose
	 * temp file is missing gets size 0, and one whose URL matches a running worker is marked
	 * loading with the worker's live size. Returns 0 when mDinfPath is unset or the listing is
	 * null; if an exception is thrown, the items added so far are kept.
	 */
	public int searchMapFiles()
	{
		if(mDinfPath == null)
		{
			return 0;
		}
		mMapList.clear();
		try
		{
			List<String> flist = UtilsFolder.getListFile(mDinfPath, String.CASE_INSENSITIVE_ORDER);
			if (flist == null)
				return 0;
			for (String file: flist)
			{
				if(!file.endsWith(".dinf"))
				{
					continue;
				}
				MapDownloadItem item = new MapDownloadItem();
				if(item.parserFile(mDinfPath + file) == false)
				{
					continue;
				}
				String tmpName = item.getTempFile();
				File ftmp = new File(mMapPath + tmpName);
				if(ftmp.exists() == false)
				{
					item.mDownedSize = 0;
				}
				OfflineMapDownload down = isDownLoadingInThread(item);
				if(down != null)
				{
					item.setStatus(DownLoadStatus.STATUS_LOADING);
					item.mDownedSize = down.getReceivedSize();
				}
				mMapList.add(item);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return mMapList.size();
	}
	
	public ArrayList<MapDownloadItem> getMapList()
	{
		return mMapList;
	}
	
	public ArrayList<MapDownloadItem> searchMap(String key)
	{
		if(mMapList == null)
		{
			return null;
		}
		ArrayList<MapDownloadItem> list = new ArrayList<MapDownloadItem>();
		for(MapDownloadItem item:mMapList)
		{
			if(item.mCityName.contains(key))
			{
				list.add(item);
			}
		}
		return list;
	}
	
	public MapDownloadItem searchMap(String name, int mapType)
	{
		if(mMapList == null)
		{
			return null;
		}
		for(MapDownloadItem item:mMapList)
		{
			// Returns the first match, so a short name can match a different city that contains
			// it.
			if(item.mCityName.contains(name) && mapType == item.mMapType)
			{
				return item;
			}
		}
		return null;
	}

	private OfflineMapDownload getThread(String _url)
	{
		if(_url == null)
		{
			return null;
		}
		for(OfflineMapDownload down:mThreadList)
		{
			if(down.mUrl != null)
			{
				if(down.mUrl.equals(_url))
				{
					return down;
				}
			}
		}
		return null;
	}

	private MapDownloadItem getMapItem(String _url)
	{
		if(_url == null)
		{
			return null;
		}
		for(MapDownloadItem map:mMapList)
		{
			if(map.mMapUrl.equals(_url))
			{
				return map;
			}
		}
		return null;
	}

	/**
	 * Counts by item status, so an item whose worker has already ended still counts until the next
	 * tick updates it.
	 */
	public int getDownloadingCount()
	{
		if(mMapList == null)
		{
			return 0;
		}
		int found = 0;
		for(MapDownloadItem item:mMapList)
		{
			if(item.getStatus() == DownLoadStatus.STATUS_LOADING)
			{
				found ++;
			}
		}
		return found;
	}
	
	/**
	 * The storage check runs first and returns -10 without creating anything. A URL already in the
	 * list is handed to the item overload. A new item is saved as a .dinf file and listed before
	 * the other checks, so one that cannot start stays listed as paused, or as waiting with -9. If
	 * saving fails, nothing is added and -1 is reported.
	 */
	public int startDownLoad(String _city, MapItem _item)
	{
		if(_item == null)
		{
			return -1;
		}
		if(mThreadProgress == null)
		{
			mThreadProgress = new Thread(new ProgressUpdateThread());
			mThreadProgress.start();
		}
		// Example: a file of 10 MB needs more than 10 MB plus 64 KB free.
		if(UtilsFolder.getExtStorageFreeSize() <= _item.mFileSize + MIN_FEE_STORAGESIZE)
		{
			return -10;
		}
		MapDownloadItem info = getMapItem(_item.mMapUrl);
		if(info != null)
		{
			return startDownLoad(info);
		}
		info = new MapDownloadItem(_city, _item);
		String name = mDinfPath + info.getDinfFile();
		int error = -1;
		if(info.saveFile(name))
		{
			DownLoadStatus status = DownLoadStatus.STATUS_PAUSE;
			mMapList.add(info);
			
			if(getDownloadingCount() >= MAX_DOWNLOAD_SIZE)
			{
				status = DownLoadStatus.STATUS_WAIT;
				error = -9;
			}
			else if(UtilsFolder.getExtStorageFreeSize() <= _item.mFileSize + MIN_FEE_STORAGESIZE)
			{
				error = -10;
			}
			else if(NetworkManager.isWIFIOpen() == false)
			{
				error = -11;
			}
			else
			{
				// The NEW flag deletes any leftover temp file, so the download starts again from
				// zero.
				String tmpfile = mMapPath +info.getTempFile();
				OfflineMapDownload det = new OfflineMapDownload(tmpfile, _item.mMapUrl);
				if(det.StartDownload(OfflineMapDownload.DOWNLOAD_FLAG_NEW))
				{
					mThreadList.add(det);
					status = DownLoadStatus.STATUS_LOADING;
					error = 0;
				}
			}
			info.setStatus(status);
		}

		if(mListener != null)
		{
			mListener.onDownLoadStart(_city, _item.mMapType, error);
		}
		return error;
	}
	
	/**
	 * An item already loading returns 0 and gets no second worker. Otherwise the storage check
	 * uses the remaining bytes: a 10 MB file with 4 MB downloaded needs more than 6 MB plus 64 KB.
	 * Every failed check leaves the item paused, except the cap, which sets it to waiting. The
	 * worker starts with CONTINUE, so it resumes from the temp file's length.
	 */
	public int startDownLoad(MapDownloadItem _info)
	{
		if(_info == null)
		{
			return -1;
		}
		if(mThreadProgress == null)
		{
			mThreadProgress = new Thread(new ProgressUpdateThread());
			mThreadProgress.start();
		}
		int error = -1;
		DownLoadStatus status = DownLoadStatus.STATUS_PAUSE;
		
		if(_info.getStatus() != DownLoadStatus.STATUS_LOADING)
		{
			if(getDownloadingCount() >= MAX_DOWNLOAD_SIZE)
			{
				status = DownLoadStatus.STATUS_WAIT;
				error = -9;
			}
			else if(UtilsFolder.getExtStorageFreeSize() <= _info.mFileSize - _info.mDownedSize + MIN_FEE_STORAGESIZE)
			{
				error = -10;
			}
			else if(NetworkManager.isWIFIOpen() == false)
			{
				error = -11;
			}
			else
			{
				String name = mMapPath + _info.getTempFile();
				OfflineMapDownload det = new OfflineMapDownload(name, _info.mMapUrl);
				if(det.StartDownload(OfflineMapDownload.DOWNLOAD_FLAG_CONTINUE))
				{
					status = DownLoadStatus.STATUS_LOADING;
					mThreadList.add(det);
					error = 0;
				}
			}
		}
		else
		{
			error = 0;
		}
		_info.setStatus(status);
		if(mListener != null)
		{
			mListener.onDownLoadStart(_info.mCityName, _info.mMapType, error);
		}
		return error;
	}
	
	/**
	 * Saves the .dinf so mDownedSize is kept. Returns -1 when the item was not paused but has no
	 * worker, otherwise 0, and the listener is notified in both cases.
	 */
	public int stopDownLoad(MapDownloadItem _info)
	{
		int error = 0;
		if(_info.getStatus() != DownLoadStatus.STATUS_PAUSE)
		{
			_info.setStatus(DownLoadStatus.STATUS_PAUSE);
			OfflineMapDownload det = getThread(_info.mMapUrl);

			if(det != null)
			{
			    det.StopDownload();
				mThreadList.remove(det);
				_info.saveFile(mDinfPath + _info.getDinfFile());
			}
			else
			{
				error = -1;
			}
		}
		if(mListener != null)
		{
			mListener.onDownLoadStop(_info.mCityName, _info.mMapType, error);
		}
		return error;
	}

	/**
	 * Takes the same steps and returns the same codes as stopDownLoad.
	 */
	public int pauseDownLoad(MapDownloadItem _info)
	{
		int error = 0;
		if(_info.getStatus() != DownLoadStatus.STATUS_PAUSE)
		{
			_info.setStatus(DownLoadStatus.STATUS_PAUSE);
			OfflineMapDownload det = getThread(_info.mMapUrl);

			if(det != null)
			{
			    det.StopDownload();
				mThreadList.remove(det);
				_info.saveFile(mDinfPath + _info.getDinfFile());
			}
			else
			{
				error = -1;
			}
		}
		_info.setStatus(DownLoadStatus.STATUS_PAUSE);
		if(mListener != null)
		{
			mListener.onDownLoadStop(_info.mCityName, _info.mMapType, error);
		}
		return error;
	}

	/**
	 * Counts items for which stopDownLoad returns 0, which includes items that were already
	 * paused. It is called from handleMessage while that method is iterating over the worker list.
	 */
	public int stopAll()
	{
		int count = 0;
		if(mMapList == null || mMapList.size() == 0)
		{
			return 0;
		}
		for(MapDownloadItem map:mMapList)
		{
			if(stopDownLoad(map) == 0)
			{
				count ++;
			}
		}
		return count;
	}

	/**
	 * The results of File.delete are not checked, so this always returns true.
	 */
	public boolean deleteMap(MapDownloadItem _info)
	{
		OfflineMapDownload det = getThread(_info.mMapUrl);

		if(det != null)
		{
			det.StopDownload();
			mThreadList.remove(det);
		}
		String tmpName = mMapPath + _info.getTempFile();
		File ftmp = new File(tmpName);
		ftmp.delete();
		String dinfName = mDinfPath + _info.getDinfFile();
		File finf = new File(dinfName);
		finf.delete();
		mMapList.remove(_info);
		return true;
	}

	/**
	 * Deleting the .dinf file means a later searchMapFiles will not list the item again.
	 */
	private boolean onDownLoadOver(MapDownloadItem _info)
	{
		String name = mDinfPath + _info.getDinfFile();
		File finf = new File(name);
		finf.delete();
		name = mMapPath + _info.getTempFile();
		File ftmp = new File(name);
		File ftmpNew = new File(mMapPath + _info.getFileName());
		ftmp.renameTo(ftmpNew);
		_info.setStatus(DownLoadStatus.STATUS_DONE);
		mMapList.remove(_info);
		if(mListener != null)
		{
			mListener.onDownLoadOver(_info.mCityName, _info.mMapType, 0);
		}
		return true;
	}

	/**
	 * After this, handleMessage ignores ticks until a startDownLoad call creates a new progress
	 * thread.
	 */
	public int StopAllDownThread()
	{
		int count = stopAll();
		if(mThreadProgress != null)
		{
			mThreadProgress.interrupt();
			mThreadProgress = null;
		}
		return count;
	}

	/**
	 * Ticks once a second until it is interrupted during its sleep. Because messages go through
	 * mHandler, handleMessage runs on the Handler's thread and not on this one.
	 */
	public class ProgressUpdateThread extends Thread
	{

		@Override
		public void run()
		{
			while(true)
			{
				try
				{
					Thread.sleep(1000);
				}
				catch(InterruptedException e1)
				{
					e1.printStackTrace();
					return;
				}
				Message msg = mHandler.obtainMessage();
				msg.arg1 = MSG_UPDATE_PROGRESS;
				mHandler.sendMessage(msg);
			}
		};
	}
	
	/**
	 * onDownLoadData receives 0 for progress and a negative code for a failure found by polling.
	 */
	public interface MapDownloadListener
	{
		void onDownLoadOver(String _name, int mapType, int _status);
		void onDownLoadData(String _name, int mapType, int _status);
		void onDownLoadStop(String _name, int mapType, int _status);
		void onDownLoadStart(String _name, int mapType, int _status);
	}
}
