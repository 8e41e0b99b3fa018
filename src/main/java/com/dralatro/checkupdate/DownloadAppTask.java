/*
 * Downloads a file over HTTP in the background. It resumes from a partial .tmp file and renames
 * that file to the final name once the counted bytes equal the expected size. Params are read by
 * position: URL, total size as a decimal string, directory and file name. Progress reaches the
 * listener as whole percents, only when the value changes. The final result reaches onPostExecute
 * on the UI thread; a cancelled task gets onCancelled instead, as AsyncTask does.
 */
package com.dralatro.checkupdate;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import timber.log.Timber;

/**
 * 下载apk任务
 */

public class DownloadAppTask extends AsyncTask<String, Integer, Boolean> {

    private OnDownloadListener mOnDownloadListener = null;

    @Override
    protected Boolean doInBackground(String... params) {
        String downloadUrl = params[0];
        // The size must be decimal text such as "5242880", the form String.valueOf(long) produces.
        long totalSize = Long.valueOf(params[1]);
        String fileDir = params[2];
        String fileName = params[3];
        Timber.v("---doInBackground---");

        if (TextUtils.isEmpty(fileDir) || TextUtils.isEmpty(fileName)) {
            return false;
        }

        File targetFile = new File(fileDir, fileName);
        // A finished file from an earlier run counts as success at 100% without any request.
        if (targetFile.exists()) {
            publishProgress(100);
            return true;
        }

        File targetDir = new File(fileDir);
        if (!targetDir.exists() || !targetDir.isDirectory()) {
            if (!targetDir.mkdirs()) {
                return false;
            }
        }

        File tmpFile = new File(fileDir, fileName + ".tmp");
        // A missing .tmp has length 0, so a fresh download starts at offset 0; a leftover .tmp
        // resumes where it stopped.
        long offset = tmpFile.length();
        long totalReadSize = offset;
        Timber.v("---doInBackground---offset = " + offset);
        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(downloadUrl);
        // There are three cases. An offset below the size requests the rest; an offset above it
        // deletes the .tmp and fails; an offset equal to the size skips the request and goes
        // straight to the rename.
        if (offset < totalSize) {
            // 断点续传：从已下载的位置继续
            get.addHeader("Range", "bytes=" + offset + "-");

            HttpResponse response;
            FileOutputStream fileOutputStream = null;
            try {
                response = client.execute(get);
                HttpEntity entity = response.getEntity();
                long length = entity.getContentLength();
                // A server that ignores the range sends the whole file, which replaces the part.
                boolean whole = response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
                if (whole) {
                    totalReadSize = 0;
                }

                InputStream is = entity.getContent();
                if (is != null) {
                    // Any status other than 200 is treated as a partial reply and appended, while
                    // a 200 overwrites the .tmp, matching the reset of totalReadSize above.
                    fileOutputStream = new FileOutputStream(tmpFile, !whole);
                    byte[] buf = new byte[1024];
                    int readCount;
                    // Percent of the expected size; for example, 2,621,440 of 5,242,880 bytes
                    // gives 50. Multiplying before dividing in long arithmetic keeps precision.
                    // totalSize is never 0 here, because offset < 0 cannot hold.
                    int lastProgress = (int) ((totalReadSize * 100) / totalSize);
                    // isCancelled is checked before each read, so a cancel stops within one 1 KB
                    // buffer and the partial .tmp stays for the next run.
                    while (!isCancelled() && (readCount = is.read(buf)) != -1) {
                        fileOutputStream.write(buf, 0, readCount);
                        totalReadSize += readCount;
                        int curProgress = (int) ((totalReadSize * 100) / totalSize);
                        if (curProgress != lastProgress) {
                            lastProgress = curProgress;
                            publishProgress(lastProgress);
                        }
                    }
                }
                if (fileOutputStream != null) {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                }
            } catch (Exception e) {
                // Any failure in the request or the write returns false and leaves the .tmp in
                // place for resuming.
                e.printStackTrace();
                return false;
            } finally {
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The client is shut down on every exit from the request branch, including the
                // early return in the catch.
                client.getConnectionManager().shutdown();
            }
        } else if (offset > totalSize) {
            // delete() runs first, and then && false makes the result false whatever delete
            // returns.
            return (tmpFile.delete() && false);
        }

        //下载完成，对临时文件进行重命名
        if (totalReadSize != totalSize || !tmpFile.renameTo(targetFile)) {
            return false;
        }
        return true;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        int progress = values[0];
        Timber.v("---onProgressUpdate---" + progress);
        if (mOnDownloadListener != null) {
            mOnDownloadListener.onProgress(progress);
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        Timber.v("---onPostExecute---" + aBoolean);
        if (mOnDownloadListener != null) {
            mOnDownloadListener.onPostExecute(aBoolean);
        }
    }

    @Override
    protected void onCancelled() {
        Timber.v("---onCancelled---");
    }

    /**
     * Both callbacks run on the UI thread, from onProgressUpdate and onPostExecute.
     */
    public interface OnDownloadListener {
        void onProgress(int progress);

        void onPostExecute(boolean value);
    }

    /**
     * The field is read at every progress and finish event, so a listener set after execute still
     * receives the later events.
     */
    public void setOnDownloadListener(OnDownloadListener onDownloadListener) {
        this.mOnDownloadListener = onDownloadListener;
    }
}
