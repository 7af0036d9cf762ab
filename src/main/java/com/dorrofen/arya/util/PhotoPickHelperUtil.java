/*
 * Starts the system camera and crop screens for one Activity and remembers where each result will
 * be written. getPicFromCapture sets mPhotoFile before launching, and doCropPhoto builds its crop
 * request from that file. getCropImageIntent sets mCropFile, so the same instance must be kept
 * until onActivityResult to read the paths back. Each request gets a fresh file in the FileUtil
 * cache directory, named from the current time.
 */
package com.dorrofen.arya.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 拍照与裁剪：照片和裁剪结果都保存在外部缓存目录，每次拍照/裁剪生成新文件。
 */
public class PhotoPickHelperUtil {

    /** 裁剪输出的边长（像素） */
    private static final int CROP_SIZE = 300;

    /**
     * Used both to resolve the cache directory and to launch the requests, so results arrive in
     * this activity's onActivityResult.
     */
    private final Activity mActivity;
    /** 最近一次拍照的输出文件 */
    private File mPhotoFile;
    /** 最近一次裁剪的输出文件 */
    private File mCropFile;

    public PhotoPickHelperUtil(Activity activity) {
        mActivity = activity;
    }

    /**
     * 打开相机拍照，照片写入新的缓存文件（{@link #getPhotoFile()}），结果以 requestCode 返回。
     */
    public void getPicFromCapture(int requestCode) {
        // The file is only named here. The camera app writes to it through EXTRA_OUTPUT.
        mPhotoFile = newCacheFile("_photo.jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
        mActivity.startActivityForResult(intent, requestCode);
    }

    public File getPhotoFile() {
        return mPhotoFile;
    }

    /**
     * 裁剪刚拍的照片，结果以 requestCode 返回，裁剪后的文件见 {@link #getCropFIle()}。
     */
    public void doCropPhoto(int requestCode) {
        // Without a prior capture there is no source image, so nothing is launched.
        if (mPhotoFile == null) {
            return;
        }
        Intent intent = getCropImageIntent(Uri.fromFile(mPhotoFile));
        mActivity.startActivityForResult(intent, requestCode);
    }

    public File getCropFIle() {
        return mCropFile;
    }

    /**
     * 系统裁剪界面的 Intent：正方形 300x300 JPEG，输出到新的缓存文件。
     */
    public Intent getCropImageIntent(Uri uri) {
        // mCropFile is set when the intent is built, not when the crop finishes, so it points at
        // the new target even if the user cancels.
        mCropFile = newCacheFile("_crop.jpg");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP_SIZE);
        intent.putExtra("outputY", CROP_SIZE);
        intent.putExtra("scale", true);
        // return-data false means the result comes back through the EXTRA_OUTPUT file instead of
        // inside the result Intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCropFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // These flags let the crop activity read the source Uri and write the output Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    private File newCacheFile(String suffix) {
        // Two calls with the same suffix in the same millisecond get the same file name.
        return new File(FileUtil.getExternalCachePath(mActivity), System.currentTimeMillis() + suffix);
    }
}
