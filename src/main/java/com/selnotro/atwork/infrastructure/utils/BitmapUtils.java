/*
 * Converts bitmaps to and from PNG, JPEG and Base64 bytes, saves them as JPEG files, rotates them
 * by EXIF orientation and computes decode sample sizes from image bounds. bitmapToPng and
 * compressToSize recycle the bitmap they are given, and bitmapToPngAndRecycle does so on request,
 * so the caller must not use it afterwards. saveBitmap and rotateByExif leave the input alive.
 * Decoding goes through BitmapInjector with the name of the BitmapFactory method, and the byte and
 * Base64 decoders catch exceptions and return null.
 */
package com.selnotro.atwork.infrastructure.utils;

import com.selnotro.atwork.infrastructure.utils.file.Base64Bytes;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import com.ixnodor.agent.app.mobile.g2.BitmapInjector;
import com.selnotro.atwork.infrastructure.utils.encryption.Base64Codec;

import java.io.FileOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class BitmapUtils {
    /**
     * Always recycles the bitmap after encoding.
     */
    public static byte[] bitmapToPng(Bitmap bitmap) {
        return bitmapToPngAndRecycle(bitmap, true);
    }

    /**
     * bitmap转   byte
     * @param bitmap
     * @param isRecycle 是否释放bitmap
     * @return
     */
    public static byte[] bitmapToPngAndRecycle(Bitmap bitmap,boolean isRecycle) {
        long time = System.currentTimeMillis();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // A null bitmap yields an empty array, not null; PNG is lossless, so quality 100 does not
        // change the output.
        if(null != bitmap) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            if(isRecycle) {
                bitmap.recycle();
            }
        }
        Log.e("test", "bitmap2byte time : " + (System.currentTimeMillis() - time));
        return baos.toByteArray();
    }

    public static Bitmap decodeBitmap(byte[] data) {
        try {
            // Null or empty input returns null without decoding; a decode failure is printed and
            // also gives null.
            if(data != null && data.length != 0) {
                return BitmapInjector.decodeByteArray(data, 0, data.length, "android.graphics.BitmapFactory", "decodeByteArray");
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decodes the image file at the path, reading it through Base64Bytes so a file kept
     * encrypted decodes too. Null when there is no image there.
     */
    public static Bitmap decodeBitmap(String path) {
        return decodeBitmap(Base64Bytes.readBytes(path));
    }

    /**
     * Writes the bitmap as a JPEG (quality 90) to the path, creating its directory. Returns
     * whether the file was written; the bitmap is not recycled.
     */
    public static boolean saveBitmap(String path, Bitmap bitmap) {
        // The result of compress is returned directly; an IOException while opening the file gives
        // false.
        if (null == bitmap || StringUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (null != parent && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (null != out) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static Bitmap decodeBase64Bitmap(String str) {
        Bitmap bitmap = null;
        try {
            // A failure in either Base64 decoding or image decoding is printed and leaves the
            // result null.
            final byte[] imgBytes = Base64Codec.decode(str);
            bitmap = BitmapInjector.decodeByteArray(imgBytes, 0, imgBytes.length, "android.graphics.BitmapFactory", "decodeByteArray");
        } catch(Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    public static byte[] bitmapToJpegBytes(Bitmap bitmap, int maxSize) {
        return compressToSize(bitmap, Bitmap.CompressFormat.JPEG, maxSize);
    }

    /**
     * A null bitmap returns an empty array; otherwise the bitmap is recycled in the finally block
     * whether or not compression succeeds.
     */
    public static byte[] compressToSize(Bitmap bitmap, Bitmap.CompressFormat format, int sizeLimited) {
        if(bitmap == null) {
            return new byte[0];
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {

            // Steps quality down by 10 from 90 until the output fits, giving at most nine encodes
            // (90, 80, ... 10). For instance, with a 200 KB limit, if 90 gives 300 KB and 70 gives
            // 180 KB, the loop stops at 70.
            int quality = 90;
            bitmap.compress(format, quality, bos);

            while(bos.toByteArray().length > sizeLimited) {
                // At quality 10 the last try's bytes are kept, even though they are over the limit.
                if(quality > 10) {
                    quality -= 10;
                } else {
                    break;
                }
                bos.reset();
                bitmap.compress(format, quality, bos);
            }
        } finally {
            bitmap.recycle();
            try {
                bos.close();
            } catch(IOException e) {
                e.printStackTrace();
            }
        }
        // Closing a ByteArrayOutputStream has no effect, so its bytes are still readable here.
        return bos.toByteArray();
    }

    public static Bitmap rotateByExif(Bitmap bitmap, String srcPath) {

        // Stays NORMAL, meaning no rotation, when the bitmap is null or the EXIF data cannot be
        // read.
        int exifOrientation = ExifInterface.ORIENTATION_NORMAL;
        ExifInterface srcExif = null;
        try {
            srcExif = new ExifInterface(srcPath);
        } catch(IOException e) {
            e.printStackTrace();
        }

        if(bitmap != null && srcExif != null) {
            exifOrientation = srcExif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        }

        int rotate = 0;
        // Only the three pure rotations are applied; mirrored, transposed and undefined
        // orientations leave the bitmap as it is.
        switch(exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;
            default:
                break;
        }

        if(rotate != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);
            // The rotated copy is returned and the source is not recycled, so after a rotation the
            // caller owns both bitmaps.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        return bitmap;
    }

    /**
     * 计算采样率, 不大于8时取2的幂, 否则取8的倍数
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                             int minSideLength, int maxNumOfPixels) {
        // Rounding example: an initial size of 5 climbs 1, 2, 4, 8 and gives 8, while 12 gives (12
        // + 7) / 8 * 8 = 16.
        int initialSize = computeSampleSize(options, minSideLength, maxNumOfPixels);

        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    /**
     * 计算图片压缩比例, 压缩到目标尺寸以下
     */
    private static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;

        // A value of -1 turns a constraint off. lowerBound is the smallest ratio that keeps the
        // pixel count within maxNumOfPixels: 4000 x 3000 with a 1,000,000 limit gives
        // ceil(sqrt(12)) = 4. upperBound is the largest ratio that keeps both sides at least
        // minSideLength: a 500 minimum gives min(8, 6) = 6, or 128 when unset.
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int)Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = minSideLength == -1 ? 128 : (int)Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));

        int initSize;
        // When the bounds conflict, the pixel limit wins. Otherwise minSideLength takes precedence
        // if set, then the pixel bound, and 1 when neither is set.
        if (upperBound < lowerBound) {
            return lowerBound;
        } else {
            if (maxNumOfPixels == -1 && minSideLength == -1) {
                initSize = 1;
            } else if (minSideLength == -1) {
                initSize = lowerBound;
            } else {
                initSize = upperBound;
            }

            return initSize;
        }
    }

    /**
     * 读取图片信息  高度宽度等
     *
     * @param path
     * @return
     */
    public static ImageInfo readImageInfo(String path) {
        //第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth, outHeight and outMimeType without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapInjector.decodeFile(path, options, "android.graphics.BitmapFactory", "decodeFile");

        ImageInfo imageInfo = new ImageInfo();
        imageInfo.height = options.outHeight;
        imageInfo.width = options.outWidth;

        File file = new File(path);
        // File.length() returns 0 for a missing file, so size is 0 then.
        imageInfo.size = file.length();

        String type = options.outMimeType;
        imageInfo.type = type;

        //解析完毕  turn the default;
        options.inJustDecodeBounds = false;

        return imageInfo;
    }

    /**
     * Holds pixel dimensions from the bounds decode, the file length in bytes as size, and the
     * decoder's MIME type.
     */
    public static class ImageInfo{
        public int height;
        public int width;
        public long size;
        public String type;
    }
}
