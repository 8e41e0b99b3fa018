/*
 * Builds the on-disk paths where a downloaded lecture video may sit and checks whether a file
 * exists there. A path joins a storage root, a folder chosen by source and category, and the real
 * file name, while the flat compatible path puts the file directly under one fixed folder. Lookups
 * try the primary external storage first, then each directory from StorageUtil.getExtStorageDir,
 * and on each directory the category path before the compatible path. The first regular file found
 * ends the search.
 */
package com.dralatro.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.dralatro.app.MyApplication;

import java.io.File;

import timber.log.Timber;

/**
 * 点播微课视频本地路径工具类
 * <p>
 * 根据微课的来源、微课的分类信息和微课文件名，计算微课视频本地路径，并根据本地路径判断微课资源是否已经下载
 */

public class VideoLocalUtil {

    /**
     * Same values as the source constants in VideoOnlineUtil, so one videoFrom string works with
     * both classes.
     */
    public static final String FROM_MSSP = "mssp";//MSSP的点播课
    public static final String FROM_FDB = "fdb";//FDB的点播课
    public static final String FROM_WSP = "wsp";//WSP的点播课

    /**
     * 根据参数信息判断微课资源是否已经下载
     *
     * @param videoFrom  videoFrom
     * @param videoType  videoType
     * @param videoRealName  videoRealName
     * @return boolean
     * <p>
     * 判断资源是否下载，只需判断是否有本地地址即可，有本地地址则说明资源已经下载；无本地地址则说明资源没有下载
     */
    public static boolean isLocalVideoExist(String videoFrom, String videoType, String videoRealName) {
        boolean hasLocalVideo = false;

        // Null when primary external storage is not mounted, which isVideoExist treats as absent.
        String videoLocal = getVideoPath(videoFrom, videoType, videoRealName);
        if (isVideoExist(videoLocal)) {
            hasLocalVideo = true;
        }

        if (!hasLocalVideo) {
            // Other storage directories are searched only after the default location misses.
            String[] dirs = StorageUtil.getExtStorageDir(MyApplication.getContext());
            for (String dir : dirs) {
                if (isVideoExist(getVideoPathFromDevice(dir, videoFrom, videoType, videoRealName))) {
                    hasLocalVideo = true;
                    break;
                }
                if (isVideoExist(getCompatiblePathFromDevice(dir, videoRealName))) {
                    hasLocalVideo = true;
                    break;
                }
            }
        }

        return hasLocalVideo;
    }

    public static String getLocalVideoCompatiblePath(String videoFrom, String videoType, String videoRealName) {
        String videoLocal;
        boolean hasLocalVideo = false;

        // Same search order as isLocalVideoExist, but the path that matched is kept for the
        // caller.
        videoLocal = getVideoPath(videoFrom, videoType, videoRealName);
        if (isVideoExist(videoLocal)) {
            hasLocalVideo = true;
        }

        if (!hasLocalVideo) {
            String[] dirs = StorageUtil.getExtStorageDir(MyApplication.getContext());
            for (String dir : dirs) {
                videoLocal = getVideoPathFromDevice(dir, videoFrom, videoType, videoRealName);
                if (isVideoExist(videoLocal)) {
                    hasLocalVideo = true;
                    break;
                }
                videoLocal = getCompatiblePathFromDevice(dir, videoRealName);
                if (isVideoExist(videoLocal)) {
                    hasLocalVideo = true;
                    break;
                }
            }
        }

        // Without this a miss would return the last path tried; it also covers an empty dirs
        // array, where videoLocal still holds the default path.
        if(!hasLocalVideo){
            videoLocal = null;
        }

        return videoLocal;
    }

    public static boolean isVideoExist(String videoLocal) {
        boolean ret = false;
        // Null or empty paths count as absent, and isFile rejects directories, such as the bare
        // root returned when the source or type is empty.
        if (!TextUtils.isEmpty(videoLocal)) {
            File file = new File(videoLocal);
            ret = file.isFile() && file.exists();
        }
        return ret;
    }

    /**
     * @param videoFrom     下载地址来自哪里，点播课分FDB、MSSP和WSP
     * @param videoType 点播课分类
     * @return 视频本地路径
     */
    public static String getVideoPath(String videoFrom, String videoType, String videoRealName) {
        String filePath;
        filePath = getInnerStoragePathRootFolder();
        // With an empty source or type, or unmounted storage, the root (possibly null) is returned
        // unchanged; an unknown source also leaves just the root.
        if (!TextUtils.isEmpty(videoFrom) && !TextUtils.isEmpty(videoType) && !TextUtils.isEmpty(filePath)) {
            // For MSSP, three category names are mapped to fixed folder names, and any other
            // category becomes its own folder.
            if (videoFrom.equals(FROM_MSSP)) {
                //如果下载地址来自MSSP则路径为：视频文件目录/视频Type/realname
                if (videoType.equals("黄冈名师")) {
                    filePath += String.format("/%s/%s","黄冈视频",videoRealName);
                } else if (videoType.equals("高考强化")) {
                    filePath += String.format("/%s/%s","决胜中高考/高考视频",videoRealName);
                }else if (videoType.equals("中考强化")) {
                    filePath += String.format("/%s/%s","决胜中高考/中考视频",videoRealName);
                }else {
                    filePath += String.format("/%s/%s", videoType, videoRealName);
                }
            } else if (videoFrom.equals(FROM_FDB)) {
                //如果下载地址来自FDB则，路径为：视频文件目录/"名师辅导班"/视频Type/realname
                filePath += String.format("/名师辅导班/%s/%s", videoType, videoRealName);
            } else if (videoFrom.equals(FROM_WSP)) {
                //如果下载地址来自WSP则，路径为：视频文件目录/"名师辅导班"/视频Type/realname
                filePath += String.format("/名师辅导班/%s/%s", videoType, videoRealName);
            }
        }
        Timber.v("---getVideoPath---default path = " + filePath);
        // For root R, source FDB, type T and name v.mp4 this returns R/名师辅导班/T/v.mp4; WSP gives
        // the same path.
        return filePath;
    }

    /**
     * Mirrors getVideoPath with the given device directory in place of the primary storage root.
     */
    public static String getVideoPathFromDevice(String device, String videoFrom, String videoType, String videoRealName) {
        String filePath = device;
        if (TextUtils.isEmpty(videoFrom) || TextUtils.isEmpty(videoType) || TextUtils.isEmpty(filePath)) {
            // An empty source, type or device returns the device string itself, which isVideoExist
            // rejects when it names a directory.
            return filePath;
        }
        if (videoFrom.equals(FROM_MSSP)) {
            //如果下载地址来自MSSP则路径为：视频文件目录/视频Type/realname
            if (videoType.equals("黄冈名师")) {
                filePath += String.format("/%s/%s","黄冈视频",videoRealName);
            } else if (videoType.equals("高考强化")) {
                filePath += String.format("/%s/%s","决胜中高考/高考视频",videoRealName);
            }else if (videoType.equals("中考强化")) {
                filePath += String.format("/%s/%s","决胜中高考/中考视频",videoRealName);
            }else {
                filePath += String.format("/%s/%s", videoType, videoRealName);
            }
        } else if (videoFrom.equals(FROM_FDB)) {
            //如果下载地址来自FDB则，路径为：视频文件目录/"名师辅导班"/视频Type/realname
            filePath += String.format("/名师辅导班/%s/%s", videoType, videoRealName);
        } else if (videoFrom.equals(FROM_WSP)) {
            //如果下载地址来自WSP则，路径为：视频文件目录/"名师辅导班"/视频Type/realname
            filePath += String.format("/名师辅导班/%s/%s", videoType, videoRealName);
        }
        return filePath;
    }

    /**
     * Flat path without the category folder; null when primary storage is not mounted.
     */
    public static String getCompatiblePath(String videoRealName) {
        String filePath;
        filePath = getInnerStoragePathRootFolder();
        if (TextUtils.isEmpty(filePath)) {
            return filePath;
        }
        filePath += String.format("/名师辅导班/%s", videoRealName);
        return filePath;
    }

    /**
     * Device form of the flat path, tried after the category path on each storage directory.
     */
    public static String getCompatiblePathFromDevice(String device, String videoRealName) {
        String filePath = device;
        if (TextUtils.isEmpty(filePath)) {
            return filePath;
        }
        filePath += String.format("/名师辅导班/%s", videoRealName);
        return filePath;
    }

    private static String getInnerStoragePathRootFolder() {
        String filePath;
        // Only the exact MEDIA_MOUNTED state yields a root, so a read-only mount also gives null.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            filePath = null;
        }
        return filePath;
    }
}
