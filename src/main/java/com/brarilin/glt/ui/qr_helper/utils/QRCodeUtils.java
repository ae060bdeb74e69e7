/*
 * Renders a string as a square QR code bitmap with ZXing, with an optional picture drawn over its
 * center. Both overloads encode with UTF-8, the highest error-correction level and no margin. They
 * then copy the module matrix into an ARGB pixel array, black for set modules and white otherwise.
 * Each returns null for a null or empty string or when encoding throws a WriterException.
 */
package com.brarilin.glt.ui.qr_helper.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

public class QRCodeUtils {

    /**
     * 生成单纯的二维码
     */

    public static Bitmap createCode(int CODE_WIDTH,String str) {
        try {
            if (str == null || "".equals(str) || str.length() < 1) {
                return null;
            }
            Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
            //数据编码
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            //容错级别
            hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            //边距大小
            hst.put(EncodeHintType.MARGIN, 0);
            //生成矩阵
            BitMatrix bitMatrix = new QRCodeWriter().encode(str, BarcodeFormat.QR_CODE, CODE_WIDTH, CODE_WIDTH, hst);

            //颜色
            int[] pixels = new int[CODE_WIDTH * CODE_WIDTH];
            // Pixels are stored row by row, so the module at (x, y) lands at index y * CODE_WIDTH
            // + x; with CODE_WIDTH 300, the module (10, 2) goes to index 610.
            for (int y = 0; y < CODE_WIDTH; y++) {
                for (int x = 0; x < CODE_WIDTH; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * CODE_WIDTH + x] = 0xff000000;
                    } else {
                        pixels[y * CODE_WIDTH + x] = 0xffffffff;
                    }
                }
            }

            //画二维码
            Bitmap QRCodeBitmap = Bitmap.createBitmap(CODE_WIDTH, CODE_WIDTH, Bitmap.Config.ARGB_8888);
            QRCodeBitmap.setPixels(pixels, 0, CODE_WIDTH, 0, 0, CODE_WIDTH, CODE_WIDTH);
            return QRCodeBitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 生成带头像的二维码
     */
    public static Bitmap createCode(int CODE_WIDTH,String str, Bitmap bitmap) {
        try {
            if (str == null || "".equals(str) || str.length() < 1) {
                return null;
            }
            //压缩logo
            int maxLogoSize = CODE_WIDTH / 10;
            // The logo target on each side is a tenth of the code width. Where the picture is
            // already at least as large as the code on that side, the target drops to a fifteenth.
            int minLogoSize = CODE_WIDTH / 15;
            int maxWidth = bitmap.getWidth();
            int maxHeight = bitmap.getHeight();
            int logoWidth = maxWidth >= CODE_WIDTH ? minLogoSize : maxLogoSize;
            int logoHeight = maxHeight >= CODE_WIDTH ? minLogoSize : maxLogoSize;
            Matrix matrix = new Matrix();
            // The scale is twice the target divided by the picture size. With CODE_WIDTH 300 and a
            // 100 by 100 picture, the target is 30, the factor is 0.6 and the logo comes out 60 by
            // 60 pixels.
            matrix.setScale(2 * logoWidth / (float) maxWidth, 2 * logoHeight / (float) maxHeight);
            Bitmap logo = Bitmap.createBitmap(bitmap, 0, 0, maxWidth, maxHeight, matrix, false);

            //logo高宽
            int logoW = logo.getWidth();
            int logoH = logo.getHeight();

            // High error correction lets the code stay readable with its center covered, and the
            // two logo bounds are also passed as size hints.
            Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
            hst.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            //容错级别
            hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hst.put(EncodeHintType.MAX_SIZE, maxLogoSize);
            hst.put(EncodeHintType.MIN_SIZE, minLogoSize);
            hst.put(EncodeHintType.MARGIN, 0);

            //生成二维码矩阵
            BitMatrix matrixQR = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, CODE_WIDTH, CODE_WIDTH, hst);

            // The matrix size is read back rather than assumed to equal CODE_WIDTH, and the pixel
            // array follows it.
            int width = matrixQR.getWidth();//矩阵宽度
            int height = matrixQR.getHeight();//矩阵高度
            //logo中心位置，此时是居中显示
            int halfW = width / 2;
            int halfH = height / 2;
            //二维码颜色
            int[] pixels = new int[width * height];

            //logo所在的矩阵
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // A pixel comes from the logo when it lies strictly inside a logoW by logoH
                    // box centered on the code. For a 300-wide code and a 60-wide logo, halfW is
                    // 150, so x runs from 121 to 179.
                    if (x > halfW - logoW / 2 && x < halfW + logoW / 2
                            && y > halfH - logoH / 2 && y < halfH + logoH / 2) {
                        //这里需要算出图片在二维码中的位置
                        pixels[y * width + x] = logo.getPixel(x - halfW + logoW / 2, y - halfH + logoH / 2);
                    } else {
                        pixels[y * width + x] = matrixQR.get(x, y) ? 0xff000000 : 0xffffffff;
                    }
                }
            }

            //画二维码
            Bitmap QRCodeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            QRCodeBitmap.setPixels(pixels, 0, width, 0, 0, width, height);

            return QRCodeBitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }
}
