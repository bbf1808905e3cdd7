/*
 * Decodes images from a file path or byte array at reduced resolution, and writes bitmaps out as
 * JPEG. Each decode first reads only the image size, then derives a sample factor from a
 * pixel-count limit through calculateInSampleSize and computeSampleSize, then decodes for real.
 * Saving either lowers JPEG quality until the data is small enough and writes it to a full path,
 * or writes at quality 90 into a directory under external storage via FileUtils.
 */
package com.dallevan.dc.base.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * 计算图片压缩的采样率
     * @param options 选项
     * @param minSideLength 宽|高
     * @param maxNumOfPixels 宽高的乘积，像素
     * @return inSampleSize值，不大于8时为2的次幂，否则为8的倍数
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,int minSideLength, int maxNumOfPixels) {
        int inSampleSize = computeSampleSize(options, minSideLength, maxNumOfPixels);

        int roundedSize;
        // Small factors round up to the next power of two, e.g. 3 becomes 4 and 5 becomes 8;
        // larger ones round up to a multiple of 8, e.g. 10 becomes (10+7)/8*8 = 16.
        if (inSampleSize <= 8) {
            roundedSize = 1;
            while (roundedSize < inSampleSize) {
                roundedSize <<= 1;//左移一位，即乘以2
            }
        } else {
            roundedSize = (inSampleSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    /**
     *
     * @param options 选项
     * @param minSideLength 最小边
     * @param maxNumOfPixels 最大像素
     * @return 采样率
     */
    private static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        //初始化宽、高、2个参数
        double w = options.outWidth, h = options.outHeight;
        //maxNumOfPixels 是如果未指定的话，此值是为-1
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        //minSideLength 未指定（-1）时，上限取128
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength),Math.floor(h /
minSideLength));

        // When both limits are set and they conflict, the larger pixel-count factor wins.
        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        // With only maxNumOfPixels given, as in the decode methods, lowerBound is used: a
        // 4000x3000 image with 1,440,000 pixels allowed gives ceil(sqrt(12,000,000/1,440,000)) =
        // ceil(2.89) = 3, which calculateInSampleSize turns into 4.
        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * 通过文件路径获取图片
     * @param filename
     * @return
     */
    public static Bitmap decodeFile(String filename) {
        Bitmap bitmap = null;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;//true，返回为null
            // This pass only fills outWidth and outHeight, which the sample-size calculation below
            // needs.
            bitmap = BitmapFactory.decodeFile(filename, options);
            // 200*200*36 = 1,440,000 is the pixel limit for the decoded bitmap; -1 means no
            // side-length limit.
            options.inSampleSize = BitmapUtils.calculateInSampleSize(options, -1, 200 * 200 * 36);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(filename, options);

            Logger.error("", "获取图片文件成功");
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }

        return bitmap;
    }

    /**
     * 通过字节数组获取图片
     * @param buffer
     * @return
     */
    public static Bitmap decodeByteArray(byte[] buffer) {
        Bitmap bitmap = null;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;//true，返回为null
            bitmap = BitmapFactory.decodeByteArray(buffer,0,buffer.length,options);
            options.inSampleSize = BitmapUtils.calculateInSampleSize(options, -1, 200 * 200 * 36);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeByteArray(buffer,0,buffer.length,options);

            Logger.error("", "获取图片文件成功");
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }

        return bitmap;
    }

    /**
     * 图片保存到指定路径中
     * @param mBitmap
     * @param picPath
     */
    public static void saveBitmapToPath(Bitmap mBitmap,String picPath) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        FileOutputStream fos = null;

        mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int quality = 100;

        // Quality drops by 10 from 100; the loop ends once the data is under 129*1024 = 132,096
        // bytes, or at quality 0 whatever the size.
        while ( baos.toByteArray().length / 1024 > 128 && quality > 0) {
            // 重置baos即清空baos
            baos.reset();
            quality -= 10;

            mBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }

        try {
            // picPath is used as a full file path, not as a directory under external storage.
            fos = new FileOutputStream(picPath);
            try {
                fos.write(baos.toByteArray());
                fos.flush();
            } finally {
                // Closing in finally releases the file even if write or flush throws; the
                // IOException then reaches the outer catch.
                fos.close();
            }

            Logger.error("", "保存图片文件成功");
        } catch (IOException io) {
            io.printStackTrace();
        }
    }

    /**
     * 图片保存到指定文件
     * @param mBitmap
     * @param rootdir
     * @param file
     * @return
     */
    public static boolean saveBitmapToDir(Bitmap mBitmap,String rootdir,String file) {
        boolean success = false;

        try {
            // rootdir is relative to the external storage root, as FileUtils resolves it.
            if (!FileUtils.directoryExists(rootdir)) {
                FileUtils.createDirectory(rootdir);
            }

            File fIcon = FileUtils.getFile(rootdir,file);
            // getFile returns null for an empty rootdir or file name.
            if (fIcon == null) {
                Logger.error("test", "创建图片文件失败");
            } else {
            	FileOutputStream fos = new FileOutputStream(fIcon);

            	try {
            	    mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            	    fos.flush();
            	} finally {
            	    fos.close();
            	}

                Logger.error("", "保存图片文件成功");
                // Set only once the write and close finished without an exception.
                success = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return success;
    }
}
