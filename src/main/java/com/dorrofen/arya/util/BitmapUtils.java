/*
 * Produces upload-ready JPEG files from local images and resolves picker Uris to file paths.
 * compressBitmap first decodes the image through decodeBitmap. The power-of-two sample size from
 * calculateInSampleSize keeps both sides at or above 1280 pixels. It then scales the long side
 * down to 1280, turns the image upright with rotateByExif, and lowers JPEG quality in steps of 10
 * until the bytes fit. Each intermediate bitmap is recycled as soon as its replacement exists, so
 * at most the current bitmap and its successor are alive at once.
 */
package com.dorrofen.arya.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具：按尺寸采样解码、压缩成上传用的 JPEG、从相册 Uri 取文件路径。
 */
public class BitmapUtils {

    /** 压缩时图片长边的上限（像素） */
    private static final int MAX_SIDE = 1280;

    /**
     * 把 srcPath 的图片压缩成 JPEG 存到 destPath：长边不超过 1280 像素，
     * 并逐步降低质量直到文件不大于 maxSize KB（质量最低 30）。会按 EXIF 方向摆正。
     */
    public static void compressBitmap(String srcPath, String destPath, float maxSize) {
        // Missing paths make this a silent no-op, and nothing is written to destPath.
        if (StringUtil.isEmpty(srcPath) || StringUtil.isEmpty(destPath)) {
            return;
        }
        // Example: a 4000x3000 source gets sample size 2 and decodes to 2000x1500. The scaling
        // below then brings it to 1280x960.
        Bitmap bitmap = decodeBitmap(srcPath, MAX_SIDE);
        if (bitmap == null) {
            return;
        }
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longSide > MAX_SIDE) {
            float scale = (float) MAX_SIDE / longSide;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            // createScaledBitmap can hand back the source instance when the size is unchanged.
            // Recycling it in that case would destroy the bitmap still in use.
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        // Rotation runs after scaling so the matrix works on the smaller bitmap. The EXIF tag is
        // read from srcPath because the decoded bitmap carries no orientation.
        bitmap = rotateByExif(srcPath, bitmap);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Quality steps through 90, 80, ... 30, so there are at most seven encodings. If even
        // quality 30 exceeds maxSize, that result is still written. maxSize is in KB and is
        // compared against bytes / 1024.
        while (baos.size() / 1024f > maxSize && quality > 30) {
            quality -= 10;
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        // The encoded bytes already live in baos, so the bitmap can be freed before the file I/O.
        bitmap.recycle();

        FileOutputStream fos = null;
        try {
            File dest = new File(destPath);
            // Missing parent folders are created so a path inside a new subdirectory can be
            // written.
            if (dest.getParentFile() != null && !dest.getParentFile().exists()) {
                dest.getParentFile().mkdirs();
            }
            fos = new FileOutputStream(dest);
            baos.writeTo(fos);
            fos.flush();
        } catch (IOException e) {
            LogUtil.i("BitmapUtils", "compressBitmap failed: " + e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    /**
     * 按采样率解码图片，使宽高都不小于 size 的前提下尽量小；文件不存在或无法解码时返回 null。
     */
    public static Bitmap decodeBitmap(String path, int size) {
        if (StringUtil.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated. For an unreadable file they are -1, so sample size 1 is used and the second
        // decode returns null.
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, size);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 相册返回的 Uri 转成图片文件的绝对路径；无法得到时返回 null。
     */
    public static String getAbsoluteImagePath(Uri uri, Activity activity) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            // Any failure in the query is caught and logged, giving null. This includes a missing
            // DATA column reported by getColumnIndexOrThrow.
            cursor = activity.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                return cursor.getString(columnIndex);
            }
        } catch (Exception e) {
            LogUtil.i("BitmapUtils", "getAbsoluteImagePath failed: " + e);
        } finally {
            // The finally block also closes the cursor when the try returns early with a path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns the largest power of two that still leaves both sides at least reqSize after
     * division. Non-positive inputs give 1, meaning no subsampling.
     */
    private static int calculateInSampleSize(int width, int height, int reqSize) {
        int inSampleSize = 1;
        if (reqSize <= 0 || width <= 0 || height <= 0) {
            return inSampleSize;
        }
        // Example for 3000x2000 with reqSize 1280: 3000/2 = 1500 passes but 2000/2 = 1000 fails,
        // so the result stays 1.
        while (width / (inSampleSize * 2) >= reqSize && height / (inSampleSize * 2) >= reqSize) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    private static Bitmap rotateByExif(String path, Bitmap bitmap) {
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing tag defaults to ORIENTATION_NORMAL. Orientations not matched below leave
            // degree at 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degree = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degree = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degree = 270;
            }
        } catch (IOException e) {
            // If EXIF cannot be read, the bitmap is returned untouched instead of failing the
            // whole compression.
            return bitmap;
        }
        if (degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // As with scaling, the old bitmap is recycled only when a new instance was actually
        // created.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
