package com.fenvalio.maps;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the map SDK's native vector engine (the JNI library behind com.fenvalio.maps.AndroidJni),
 * which is not in the tree. It is plain Java drawing on the Canvas that the GLMapView stand-in hands it
 * for each frame: raster tiles (asked for through mapCallbackNDK.DownLoadTile, stored by CombineMapTitle
 * and cached under the map cache path), and the screen-space primitives the overlays use.
 * The map state (centre, level, rotation, gesture preview, type) is pushed in by Controller and MapLayer.
 */
public class AndroidJni {
	private static mapCallbackNDK sCallback;
	private static String sMapCachePath;
	private static int sWidth;
	private static int sHeight;
	private static Canvas sCanvas;

	private static double sLon = 116.3975;
	private static double sLat = 39.9087;
	private static int sLevel = 4;
	private static float sRotate = 0;
	private static float sOffsetX = 0;
	private static float sOffsetY = 0;
	private static float sZoomScale = 1;
	private static int sZoomX = 0;
	private static int sZoomY = 0;
	private static int sMapType = 2;
	private static boolean sShowName = true;
	private static boolean sWebMercator = true;
	private static boolean sDrawTile = true;

	private static final Map<String, Bitmap> sTiles = new HashMap<String, Bitmap>();
	private static final Set<String> sAsked = new HashSet<String>();
	private static final Map<Long, Bitmap> sTextures = new HashMap<Long, Bitmap>();
	private static long sNextTexture = 1;

	public static class NvGuideInfo {
	}

	// ---- life cycle
	public static void initcallback(mapCallbackNDK callback, Object unused) {
		sCallback = callback;
	}

	public static void InitMapEngine(String appPath, String mapCachePath, String staticMapPath, int w, int h) {
		sMapCachePath = mapCachePath;
		sWidth = w;
		sHeight = h;
	}

	public static void SetScreenScale(float density) {
	}

	public static void SetOfflineMap() {
	}

	public static void TestMapHeader() {
	}

	public static void MapProcessAnimate() {
	}

	public static void UnInitMapEngine() {
		sCallback = null;
		sTiles.clear();
		sAsked.clear();
	}

	// ---- state pushed by the SDK
	public static void SetMapCenter(double lon, double lat) {
		sLon = lon;
		sLat = lat;
	}

	public static void SetMapScale(int level) {
		sLevel = level;
	}

	public static void SetMapRotate(float angle) {
		sRotate = angle;
	}

	public static float GetMapRotate() {
		return sRotate;
	}

	public static void SetMapOffset(float x, float y) {
		sOffsetX = x;
		sOffsetY = y;
	}

	public static void SetZoomScale(int cx, int cy, float scale) {
		sZoomX = cx;
		sZoomY = cy;
		sZoomScale = scale;
	}

	public static void SetMapType(int type, boolean showName) {
		sMapType = type;
		sShowName = showName;
	}

	public static boolean IsWebMercatorCRS() {
		return sWebMercator;
	}

	public static void ToggleCoordinateSys() {
		sWebMercator = !sWebMercator;
	}

	public static void SetDrawTile(boolean draw) {
		sDrawTile = draw;
	}

	public static boolean GetDrawTile() {
		return sDrawTile;
	}

	// ---- frame
	/** Set by the GLMapView stand-in around each frame. */
	public static void setCanvas(Canvas canvas, int w, int h) {
		sCanvas = canvas;
		if (canvas != null) {
			sWidth = w;
			sHeight = h;
		}
	}

	public static void DrawBegin() {
		if (sCanvas != null) {
			sCanvas.drawColor(0xfff4f4ee);
		}
	}

	public static void DrawMap() {
		Canvas c = sCanvas;
		if (c == null || !sDrawTile) {
			return;
		}
		c.save();
		c.translate(sOffsetX, sOffsetY);
		c.scale(sZoomScale, sZoomScale, sZoomX, sZoomY);
		c.rotate(sRotate, sWidth / 2f, sHeight / 2f);
		double world = 256.0 * (1 << sLevel);
		double cx = (sLon + 180) / 360 * world;
		double cy;
		int rows;
		if (sWebMercator) {
			double phi = Math.toRadians(sLat);
			cy = (1 - Math.log(Math.tan(phi) + 1 / Math.cos(phi)) / Math.PI) / 2 * world;
			rows = 1 << sLevel;
		} else {
			cy = (90 - sLat) / 360 * world;
			rows = 1 << (sLevel - 1);
		}
		int cols = 1 << sLevel;
		double r = Math.hypot(sWidth, sHeight) / 2;
		int x0 = (int) Math.floor((cx - r) / 256), x1 = (int) Math.floor((cx + r) / 256);
		int y0 = Math.max(0, (int) Math.floor((cy - r) / 256)), y1 = Math.min(rows - 1, (int) Math.floor((cy + r) / 256));
		for (int ty = y0; ty <= y1; ty++) {
			for (int tx = x0; tx <= x1; tx++) {
				float left = (float) (tx * 256 - cx + sWidth / 2.0);
				float top = (float) (ty * 256 - cy + sHeight / 2.0);
				int x = ((tx % cols) + cols) % cols;
				drawTile(c, x, ty, sMapType, left, top);
				if (sShowName) {
					drawTile(c, x, ty, sMapType + 10, left, top);
				}
			}
		}
		c.restore();
	}

	private static final String[] LAYERS = {"img", "vec", "ter"};
	private static final String[] LABELS = {"cia", "cva", "cta"};

	private static void drawTile(Canvas c, int x, int y, int type, float left, float top) {
		String key = type + "/" + sLevel + "/" + x + "_" + y;
		Bitmap bmp = sTiles.get(key);
		if (bmp == null && sMapCachePath != null) {
			File f = new File(sMapCachePath + "tiles/" + key + ".png");
			if (f.exists()) {
				bmp = BitmapFactory.decodeFile(f.getPath());
				if (bmp != null) {
					sTiles.put(key, bmp);
				}
			}
		}
		if (bmp != null) {
			c.drawBitmap(bmp, null, new RectF(left, top, left + 256, top + 256), null);
		} else if (sCallback != null && sAsked.add(key)) {
			int layer = (type % 10) - 1;
			if (layer < 0 || layer > 2) {
				return;
			}
			String name = (type > 10 ? LABELS : LAYERS)[layer] + (sWebMercator ? "_w" : "_c");
			sCallback.DownLoadTile("T=" + name + "&x=" + x + "&y=" + y + "&l=" + sLevel, x, y, sLevel, type);
		}
	}

	// ---- data
	public static void CombineMapTitle(byte[] data, int x, int y, int level, int type) {
		Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bmp == null) {
			return;
		}
		String key = type + "/" + level + "/" + x + "_" + y;
		sTiles.put(key, bmp);
		if (sMapCachePath != null) {
			File f = new File(sMapCachePath + "tiles/" + key + ".png");
			f.getParentFile().mkdirs();
			try {
				FileOutputStream out = new FileOutputStream(f);
				out.write(data);
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void CombineDownloadData(int type, byte[] data) {
	}

	public static void SaveMapLayer(byte[] data) {
	}

	public static int GetCacheSize() {
		return sMapCachePath == null ? 0 : (int) size(new File(sMapCachePath + "tiles"));
	}

	public static void RemoveCache() {
		sTiles.clear();
		sAsked.clear();
		if (sMapCachePath != null) {
			delete(new File(sMapCachePath + "tiles"));
		}
	}

	private static long size(File f) {
		if (f.isFile()) {
			return f.length();
		}
		long n = 0;
		File[] list = f.listFiles();
		if (list != null) {
			for (File s : list) {
				n += size(s);
			}
		}
		return n;
	}

	private static void delete(File f) {
		File[] list = f.listFiles();
		if (list != null) {
			for (File s : list) {
				delete(s);
			}
		}
		f.delete();
	}

	// ---- screen-space primitives
	public static long CreateTexture(Bitmap bitmap) {
		long id = sNextTexture++;
		sTextures.put(id, bitmap.copy(Bitmap.Config.ARGB_8888, false));
		return id;
	}

	public static void ReleaseTexture(long texture) {
		sTextures.remove(texture);
	}

	/** Draws the texture with its top-left at (x, y), rotated by angle degrees around (ax, ay). */
	public static void DrawTexture(long texture, int x, int y, int ax, int ay, float angle) {
		Bitmap bmp = sTextures.get(texture);
		if (sCanvas == null || bmp == null) {
			return;
		}
		Matrix m = new Matrix();
		m.setTranslate(x, y);
		m.postRotate(angle, ax, ay);
		sCanvas.drawBitmap(bmp, m, null);
	}

	/** A polyline through the x,y pairs of xy. */
	public static void OpenglPolyline(int[] xy, int width, int r, int g, int b, int a) {
		if (sCanvas == null || xy == null || xy.length < 4) {
			return;
		}
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(width);
		p.setARGB(a, r, g, b);
		Path path = new Path();
		path.moveTo(xy[0], xy[1]);
		for (int i = 2; i + 1 < xy.length; i += 2) {
			path.lineTo(xy[i], xy[i + 1]);
		}
		sCanvas.drawPath(path, p);
	}

	/** A filled polygon through the x,y pairs of xy. */
	public static void OpenglFillPolygon(int[] xy, int r, int g, int b, int a) {
		if (sCanvas == null || xy == null || xy.length < 6) {
			return;
		}
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setARGB(a, r, g, b);
		Path path = new Path();
		path.moveTo(xy[0], xy[1]);
		for (int i = 2; i + 1 < xy.length; i += 2) {
			path.lineTo(xy[i], xy[i + 1]);
		}
		path.close();
		sCanvas.drawPath(path, p);
	}

	/** A filled sector of a circle from startDeg to endDeg. */
	public static void OpenglFillRound(int x, int y, int radius, int startDeg, int endDeg, int r, int g, int b, int a) {
		if (sCanvas == null) {
			return;
		}
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setARGB(a, r, g, b);
		sCanvas.drawArc(new RectF(x - radius, y - radius, x + radius, y + radius), startDeg, endDeg - startDeg, true, p);
	}
}
