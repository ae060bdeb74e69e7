/*
 * Reads the fixed header of a tile map file into public fields, reading fields in header order
 * through ByteArrayParse. parseFile rejects a file that is missing, shorter than the header, lacks
 * the "TDTM" flag, or whose stored name does not end in "_w.map" or contains neither "vec" nor
 * "img".
 */
package com.fenvalio.maps.offline.DownLoaded;

import android.graphics.PointF;

import java.io.File;
import java.io.RandomAccessFile;

public class TileMapInfo {
	private static final int MAPNAME_LENGTH = 256;
	private static final int MAPVERSION_LENGTH = 8;
	/**
	 * Only 344 of these bytes are parsed: 4+4+4+256+2+2+32+32+8.
	 */
	private static final int TILE_MAP_HEADER_LEN = 744;

	protected byte mHead[] = new byte[4];
	protected int mCheckSum;
	/**
	 * Taken from the header's size field, not from the file length on disk.
	 */
	public long mFileSize;
	public String mMapName;
	public int mMapType;
	public String mMapVersion;
	public short mMaxScale;
	public short mMinScale;
	public PointF mMapCenter;

	public TileMapInfo() {
		mHead = new byte[4];
		mMapCenter = new PointF();
	}

	protected boolean parseFile(String fileName) {
		File file = new File(fileName);
		if (!file.exists()) {
			return false;
		}
		// 读入所有的文件头部
		if (file.length() < TILE_MAP_HEADER_LEN) {
			return false;
		}
		try {
			byte[] tmpData = new byte[TILE_MAP_HEADER_LEN];
			RandomAccessFile rfile = new RandomAccessFile(fileName, "r");
			rfile.read(tmpData);
			ByteArrayParse stm = new ByteArrayParse(tmpData);
			// 文件标志"TDTM"
			stm.GetByte(mHead, mHead.length);
			if (mHead[0] != 'T' || mHead[1] != 'D' || mHead[2] != 'T'
					|| mHead[3] != 'M') {
				rfile.close();
				return false;
			}
			// 文件大小
			mFileSize = (long) stm.Getint();
			// 校验和
			mCheckSum = stm.Getint();
			// 地图名
			mMapName = stm.GetUnicodeString(MAPNAME_LENGTH);
			// 去除地图名多余的0字节
			mMapName = mMapName.trim();

			// 先通过文件名检查是否需要接着分析文件
			if (!mMapName.endsWith("_w.map")) {
				rfile.close();
				return false;
			}
			// 检查是否为矢量地图
			if (mMapName.indexOf("vec") >= 0) {
				// "vec" is tested before "img", so a name containing both gets type 2.
				mMapType = 2;
			}

			// 检查是否为影像地图
			else if (mMapName.indexOf("img") >= 0) {
				mMapType = 1;
			} else {
				rfile.close();
				return false;
			}
			mMinScale = stm.GetShort();
			mMaxScale = stm.GetShort();
			// 地图中心经纬度
			mMapCenter.x = Float.parseFloat(stm.GetString(32));
			mMapCenter.y = Float.parseFloat(stm.GetString(32));
			// 地图版本号
			mMapVersion = stm.GetString(MAPVERSION_LENGTH);

			rfile.close();

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Returns the text before the first underscore: "x_img_w.map" gives "x". A successful parse
	 * requires the "_w.map" suffix, so a parsed name always contains an underscore.
	 */
	protected String getCityName() {
		if (mMapName == null || mMapName.length() == 0) {
			return null;
		}
		int n = mMapName.indexOf("_");
		if (n < 0) {
			return null;
		} else {
			return mMapName.substring(0, n);
		}
	}

}
