/*
 * Drives a pick-or-shoot then crop flow for one image file. openPickPhoto or openTakePhoto starts
 * a system activity with its request code; the host activity's onActivityResult hands the result
 * to cropAfterPick or cropAfterTake, which start the crop activity, and afterCrop then reports
 * whether the crop returned extras. The save path is both the camera's output and the crop's
 * output, so a cropped image replaces the taken photo in the same file.
 */
package com.dralatro.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.List;

import timber.log.Timber;

public class PhotoSelectHelper {

    /**
     * Request codes the host compares in onActivityResult to choose cropAfterPick, cropAfterTake
     * or afterCrop.
     */
    public static final int REQUEST_CODE_PHOTO_PICK = 1001;
    public static final int REQUEST_CODE_PHOTO_TAKE = 1002;
    public static final int REQUEST_CODE_PHOTO_CROP = 1003;

    private Activity mActivity;

    /**
     * 图片保存路径
     */
    private String mSavePath;

    /**
     * 裁剪后的宽、高
     */
    private int mWidth;
    private int mHeight;
    /**
     * 裁剪区域的比例
     */
    private int mAspectX;
    private int mAspectY;

    public PhotoSelectHelper(Activity activity, String savePath, int width, int height, int aspectX, int aspectY) {
        mActivity = activity;
        mSavePath = savePath;
        mWidth = width;
        mHeight = height;
        mAspectX = aspectX;
        mAspectY = aspectY;
    }

    public void openPickPhoto() {
        Timber.v("---openPickPhoto---");
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        mActivity.startActivityForResult(intent, REQUEST_CODE_PHOTO_PICK);
    }

    public void openTakePhoto() {
        Timber.v("---openTakePhoto---");
        Uri uri;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(mActivity,
                    mActivity.getPackageName() + ".fileprovider", new File(mSavePath));
        } else {
            uri = Uri.fromFile(new File(mSavePath));
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        mActivity.startActivityForResult(intent, REQUEST_CODE_PHOTO_TAKE);
    }

    private void openCropPhoto(Uri uri) {
        Timber.v("---openCropPhoto---");
        Intent intent = new Intent("com.android.camera.action.CROP");
        // setFlags replaces any earlier flags and the two addFlags calls then give read and write.
        // Each activity that can handle the crop intent is also granted access to the source URI
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            List<ResolveInfo> resInfoList = mActivity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                mActivity.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", mAspectX);
        intent.putExtra("aspectY", mAspectY);
        intent.putExtra("outputX", mWidth);
        intent.putExtra("outputY", mHeight);
        Uri imageUri;
        // Permission flags on an intent cover its data URI, not a URI carried in an extra, so the
        // output URI is granted explicitly to each crop activity found.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(mActivity,
                    mActivity.getPackageName() + ".fileprovider", new File(mSavePath));
            List<ResolveInfo> resInfoList = mActivity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                mActivity.grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        } else {
            imageUri = Uri.fromFile(new File(mSavePath));
        }
        intent.putExtra("output", imageUri);
        // false asks the crop activity to write the result to the output URI instead of returning
        // it inside the result intent.
        intent.putExtra("return-data", false);
        mActivity.startActivityForResult(intent, REQUEST_CODE_PHOTO_CROP);
    }

    /**
     * Crops the URI the picker returned as the intent's data; with no intent or no URI nothing
     * starts.
     */
    public void cropAfterPick(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }
        Uri uri = data.getData();
        if (uri == null) {
            return;
        }
        openCropPhoto(uri);
    }

    /**
     * Only RESULT_OK continues. The camera wrote to mSavePath, so the URI is rebuilt from that
     * path rather than read from data.
     */
    public void cropAfterTake(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", new File(mSavePath));
        } else {
            uri = Uri.fromFile(new File(mSavePath));
        }
        openCropPhoto(uri);
    }


    /**
     * @return true 已经得到裁剪后图片的路径
     */
    public boolean afterCrop(int requestCode, int resultCode, Intent data) {
        // Returns true once the crop result carries any extras; the image itself was requested at
        // mSavePath and is not read here.
        if (data == null) {
            return false;
        }
        Bundle extras = data.getExtras();
        if (extras == null) {
            return false;
        }
        return true;
    }
}
