/*
 * Checks a server for a newer build of the running app, asks the user, downloads the APK and hands
 * it to the system installer. checkUpdate sends at most one query per hour, using the static
 * checkTime shared by all callers. It offers the dialog only when the parsed reply names this
 * package with a higher version code. Accepting runs a DownloadAppTask behind a progress dialog,
 * and on success an ACTION_VIEW intent opens the saved file. Declining or cancelling a reply whose
 * force_update is 1 calls the caller's ForceFinishListener.
 */
package com.dralatro.checkupdate;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dralatro.Receiver.NetworkReceiver;
import com.dralatro.dialog.BaseDialog;
import com.dralatro.dialog.NormalDialog;
import com.dralatro.publictutorsplanpush.R;
import com.dralatro.utils.AppUtil;
import com.dralatro.utils.DeviceUtil;
import com.dralatro.utils.NetUtil;
import com.dralatro.utils.ToastUtil;
import com.dralatro.volleyapi.VolleyAPI;

import java.io.File;
import java.util.Locale;

import timber.log.Timber;

/**
 * 检测是否需要从线上下载最新版本并安装
 */
public class CheckUpdateApp {

    private static final long ONE_DAY = 1000 * 60 * 60 * 24;
    /**
     * One hour in milliseconds: 1000 × 60 × 60 = 3,600,000.
     */
    private static final long ONE_HOUR = 1000 * 60 * 60;

    /**
     * The start time of the last query in epoch milliseconds. It starts at 0, so the first call in
     * a process always sends.
     */
    private static long checkTime = 0;

    /**
     * Invoked when the user declines or cancels an update with force_update == 1; what happens
     * next is left to the caller.
     */
    public interface ForceFinishListener {
        void onForceFinish();
    }

    public static void checkUpdate(Context context, ForceFinishListener forceFinishListener) {
        Timber.v("---checkUpdate---");
        // If the last query started at t, a call at t + 30 min only logs, and the first call after
        // t + 60 min sends. checkTime is set before any reply arrives, so a failed query also
        // holds off the next one for an hour.
        if (System.currentTimeMillis() - checkTime > ONE_HOUR) {
            checkTime = System.currentTimeMillis();

            final String pkgName = AppUtil.getPackageName();
            final int verCode = AppUtil.getVersionCode();
            // Drops any earlier request tagged postCheckAppUpdate before sending a new one with
            // the same tag.
            VolleyAPI.getInstance().cancelRequest("postCheckAppUpdate");
            VolleyAPI.getInstance().postCheckAppUpdate(pkgName, verCode, DeviceUtil.getModel(),
                    "postCheckAppUpdate",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Timber.v("---checkUpdate---" + response);
                            UpdateAppInfo info = UpdateAppUtil.parseUpdateAppInfo(response);
                            // Requires the reply's pkg_name to match this package, ignoring case,
                            // and its version_code to be strictly higher than the installed one. A
                            // reply that cannot be parsed yields null and shows nothing.
                            if (info != null &&
                                    info.pkg_name.equalsIgnoreCase(pkgName) &&
                                    info.version_code > verCode) {
                                showCheckResultDialog(context, info, forceFinishListener);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });
        } else {
            Timber.v("---checkUpdate---return");
        }
    }

    /**
     * Builds a two-button dialog showing the installed version name, the new version and the
     * update notes. The left button postpones; the right button starts the download.
     */
    private static void showCheckResultDialog(Context context, final UpdateAppInfo info,
                                              final ForceFinishListener forceFinishListener) {
        final NormalDialog checkVersionDialog = new NormalDialog(context);
        checkVersionDialog.setTitle("新版本提示");
        checkVersionDialog.setMessage(String.format(
                Locale.getDefault(),
                "当前版本：%s\n发现新版本：%s\n更新详情：\n%s",
                AppUtil.getVersionName(),
                info.version,
                info.update_info
        ));
        checkVersionDialog.setMessageGravity(Gravity.START);
        checkVersionDialog.setLeftBtnName("以后再说");
        checkVersionDialog.setRightBtnName("马上更新");
        checkVersionDialog.setIsTouchOutsideCancel(false);
        checkVersionDialog.setOnBaseDialogClickListener(new BaseDialog.OnBaseDialogClickListener() {
            @Override
            public void onLeftClick(TextView tv) {
                checkVersionDialog.dismiss();
                // Postponing a forced update calls onForceFinish; with a null listener the dialog
                // simply closes.
                if (info.force_update == 1 && forceFinishListener != null) {
                    forceFinishListener.onForceFinish();
                }
            }

            @Override
            public void onRightClick(TextView tv) {
                startDownloadApk(context, info, forceFinishListener);
                checkVersionDialog.dismiss();
            }
        });
        checkVersionDialog.show();
    }

    /**
     * Runs DownloadAppTask with four strings in the order it reads them: URL, expected size in
     * bytes, a cache subdirectory named after version_code, and the file name. The left button
     * cancels the task with interruption allowed, closes the dialog, and calls onForceFinish for
     * forced updates.
     */
    @SuppressWarnings("unchecked")
    private static void startDownloadApk(final Context context, final UpdateAppInfo info,
                                         final ForceFinishListener forceFinishListener) {
        final DownloadAppTask downloadApkTask = new DownloadAppTask();
        final DownLoadDialog downLoadDialog = new DownLoadDialog(context);
        downLoadDialog.setOnBaseDialogClickListener(new BaseDialog.OnBaseDialogClickListener() {
            @Override
            public void onLeftClick(TextView tv) {
                downloadApkTask.cancel(true);
                downLoadDialog.dismiss();
                if (info.force_update == 1 && forceFinishListener != null) {
                    forceFinishListener.onForceFinish();
                }
            }

            @Override
            public void onRightClick(TextView tv) {

            }
        });
        downLoadDialog.show();
        // getStoreDirPath returns null when the directory cannot be made. The task then sees an
        // empty directory argument, returns false, and the failure toast appears.
        downloadApkTask.execute(info.download_url, String.valueOf(info.size),
                getStoreDirPath(context, "" + info.version_code), getStoreFileName(info.app_name));
        downloadApkTask.setOnDownloadListener(new DownloadAppTask.OnDownloadListener() {
            @Override
            public void onProgress(int progress) {
                downLoadDialog.setProgress(progress);
            }

            @Override
            public void onPostExecute(boolean value) {
                downLoadDialog.dismiss();
                // On success the same directory and name are rebuilt to find the renamed file; for
                // example, version_code 42 and app_name demo give <external cache>/42/demo.apk.
                if (value) {
                    File downloadFile = new File(getStoreDirPath(context, "" + info.version_code),
                            getStoreFileName(info.app_name));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(downloadFile),
                            "application/vnd.android.package-archive");
                    context.startActivity(intent);
                } else {
                    // The failure message depends on connectivity at that moment: with no network
                    // it asks the user to check the network, otherwise it shows a generic error.
                    if (NetUtil.getNetworkState(context) == NetworkReceiver.NETWORK_NONE) {
                        ToastUtil.showToast("下载失败，请检查网络");
                    } else {
                        ToastUtil.showToast("下载出错了");
                    }
                }
            }
        });
    }

    /**
     * A progress dialog built from dialog_download. Only the left button shows, relabelled for
     * cancelling, and touching outside does not close it. setProgress needs onBuildCustomView to
     * have run first, since that method fills both view fields.
     */
    static class DownLoadDialog extends BaseDialog {

        private ProgressBar progressBar;
        private TextView progressTextView;

        public DownLoadDialog(Context context) {
            super(context, R.layout.dialog_download);
            this.setRightBtnVisible(false);
            this.setLeftBtnName("取消下载");
            setIsTouchOutsideCancel(false);
        }

        @Override
        protected void onBuildCustomView(Context context, View customView) {
            super.onBuildCustomView(context, customView);
            progressBar = (ProgressBar) customView.findViewById(R.id.download_progress);
            progressTextView = (TextView) customView.findViewById(R.id.download_progress_text);
        }

        @Override
        protected void onBuildCustomDialog(Context context, Dialog dialog) {
            super.onBuildCustomDialog(context, dialog);
        }

        public void setProgress(int progress) {
            progressBar.setProgress(progress);
            // Shows the whole-number percent, for example 37 as "37%".
            progressTextView.setText(progress + "%");
        }
    }

    /**
     * 获取即将存储文件的目录
     *
     * @return 目录的路径
     */
    private static String getStoreDirPath(Context context, String dirName) {
        // Builds <external cache dir>/<dirName> and creates any missing parents. An existing
        // directory is reused as it is, and a failed mkdirs returns null.
        File dir = new File(context.getExternalCacheDir().getAbsolutePath() +
                File.separator + dirName);

        if (!dir.exists()) {
            boolean ret = dir.mkdirs();
            if (!ret) {
                return null;
            }
        }

        return dir.getAbsolutePath();
    }

    /**
     * 获取文件将要保存的文件名
     *
     * @return 文件名
     */
    private static String getStoreFileName(String fileName) {
        // Keeps only the last path segment of the name and appends .apk, so "a/b" becomes "b.apk".
        return new File(fileName).getName() + ".apk";
    }
}
