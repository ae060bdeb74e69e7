/*
 * Reads the 96-byte header of a vector map file into public fields and accepts it only if the
 * 8-byte flag field reads "TDTVMap". The header holds four GB2312 text fields of 8, 16, 16 and 32
 * bytes. Six little-endian floats follow for the center and bounds, so 72 + 24 bytes fill it
 * exactly.
 */
package com.fenvalio.maps.offline.DownLoaded;

import android.graphics.PointF;
import android.graphics.RectF;

import java.io.File;
import java.io.RandomAccessFile;

public class VecMapInfo {
	private static final int FILEFLAG_LENGTH = 8;
	private static final int FILEVERSION_LENGTH = 16;
	private static final int MAPVERSION_LENGTH = 16;
	private static final int CITYNAME_LENGTH = 32;

	private static final int VEC_MAP_HEADER_LEN = 96;

	public String mFileFlag;
	public String mFileVersion;
	/**
	 * Taken from the file length on disk, and set even when the header is rejected later.
	 */
	public long mFileSize;
	public String mCityName;
	public String mMapVersion;
	public PointF mMapCenter=new PointF();
	public RectF mMapBound=new RectF();

	protected boolean parseFile(String fileName) {
		File file = new File(fileName);
		if (!file.exists()) {
			return false;
		}
		// 读入所有的文件头部
		mFileSize = file.length();
		if (mFileSize < VEC_MAP_HEADER_LEN) {
			return false;
		}
		try {
			byte[] tmpData = new byte[VEC_MAP_HEADER_LEN];
			RandomAccessFile rfile = new RandomAccessFile(fileName, "r");
			rfile.read(tmpData);
			ByteArrayParse stm = new ByteArrayParse(tmpData);
			// 文件标志"TDTVMap"
			mFileFlag = stm.GetString(FILEFLAG_LENGTH);
			// GetString stops at the first zero, so seven flag characters followed by a zero byte
			// match.
			if (!mFileFlag.equals("TDTVMap")) {
				rfile.close();
				return false;
			}

			// 文件版本号
			mFileVersion=stm.GetString(FILEVERSION_LENGTH);
			// 地图版本号
			mMapVersion=stm.GetString(MAPVERSION_LENGTH);

			mCityName=stm.GetString(CITYNAME_LENGTH);
			// 地图中心经纬度
			mMapCenter.x = stm.GetFloat();
			mMapCenter.y = stm.GetFloat();
			// 地图范围
			mMapBound.left = stm.GetFloat();
			// The bounds are stored as left, bottom, right, top, and this read order must match.
			mMapBound.bottom = stm.GetFloat();
			mMapBound.right = stm.GetFloat();
			mMapBound.top = stm.GetFloat();

			rfile.close();

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
