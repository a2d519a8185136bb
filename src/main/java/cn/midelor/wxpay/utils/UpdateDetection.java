/*
 * Checks for a newer build and installs it. checkUpdateInfo runs off the UI thread, fetches the
 * update XML from FinalData.UPDATE, stores the server's name and download URL, and compares the
 * server version with the installed versionCode. If it returns false, the caller shows
 * showNoticeDialog. Accepting opens a non-cancelable progress dialog and starts DownloadApkThread,
 * which writes update.apk to the app's files directory and posts progress to the main looper. At
 * the end it launches the installer, shows a failure toast or, after a user cancel, just closes
 * the dialog. checkUpdateInfo must have filled the server fields before the dialogs run.
 */
package cn.midelor.wxpay.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import cn.sollatix.wxpay.R;

import finaldata.FinalData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 版本更新：检查服务器版本，提示并下载安装新版本
 */
public class UpdateDetection {
    private static final int TIMEOUT = 10000;

    private Context mContext;
    /**
     * Bound to the main looper so that worker threads can post dialog and progress work through
     * it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    // 服务器上的版本信息
    private int serverVersion;
    private String serverName;
    private String serverUrl;

    private AlertDialog downloadDialog;
    private ProgressBar mProgress;
    /**
     * Volatile because the cancel button sets it on the UI thread while the download thread reads
     * it.
     */
    private volatile boolean cancelUpdate = false;

    public UpdateDetection(Context context) {
        this.mContext = context;
    }

    /**
     * 读取服务器的版本信息（在子线程中调用）
     *
     * @return true 已是最新版本；false 有新版本
     */
    public boolean checkUpdateInfo() throws IOException, XmlPullParserException {
        HttpURLConnection conn = (HttpURLConnection) new URL(FinalData.UPDATE).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        String version = null;
        try {
            InputStream in = conn.getInputStream();
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                int eventType = parser.getEventType();
                // The tags are matched anywhere in the document; if a tag repeats, its last value
                // wins.
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        String tag = parser.getName();
                        if ("version".equals(tag)) {
                            version = parser.nextText().trim();
                        } else if ("name".equals(tag)) {
                            serverName = parser.nextText().trim();
                        } else if ("url".equals(tag)) {
                            serverUrl = parser.nextText().trim();
                        }
                    }
                    eventType = parser.next();
                }
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
        try {
            // A missing version tag leaves version null, and parseInt(null) throws
            // NumberFormatException. So both a missing and a non-numeric version are reported as
            // XmlPullParserException.
            serverVersion = Integer.parseInt(version);
        } catch (NumberFormatException e) {
            throw new XmlPullParserException("no version in the update info: " + version);
        }
        // For example, installed 12 and server 13 returns false, so an update is offered; an equal
        // or higher installed version returns true.
        return getVersionCode() >= serverVersion;
    }

    private int getVersionCode() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package counts as version 0, so any positive server version looks newer.
            return 0;
        }
    }

    /**
     * 提示有新版本（可在子线程中调用）
     */
    public void showNoticeDialog() {
        // The dialog work is posted to the main looper, so this method may be called from the
        // thread that ran checkUpdateInfo.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("软件版本更新");
                builder.setMessage("检测到新版本" + (serverName == null ? "" : serverName) + "，是否立即更新？");
                builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showDownloadDialog();
                    }
                });
                builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
    }

    private void showDownloadDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.tt_update_progress, null);
        mProgress = (ProgressBar) view.findViewById(R.id.progress);
        mProgress.setMax(100);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("正在更新");
        builder.setView(view);
        builder.setCancelable(false);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The download loop reads this flag before its next read, so the transfer stops
                // after at most one more chunk.
                cancelUpdate = true;
            }
        });
        downloadDialog = builder.create();
        downloadDialog.show();
        // Reset before the thread starts, so an earlier cancel does not stop this download at
        // once.
        cancelUpdate = false;
        // Uses the serverUrl stored by checkUpdateInfo; every download overwrites the same
        // update.apk.
        new DownloadApkThread(serverUrl, new File(mContext.getFilesDir(), "update.apk")).start();
    }

    /**
     * 下载新版本到应用的文件目录
     */
    private class DownloadApkThread extends Thread {
        private final String url;
        private final File apkFile;

        DownloadApkThread(String url, File apkFile) {
            this.url = url;
            this.apkFile = apkFile;
        }

        @Override
        public void run() {
            boolean done = false;
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(TIMEOUT);
                conn.setReadTimeout(TIMEOUT);
                // Returns -1 when the server sends no length.
                int length = conn.getContentLength();
                InputStream in = conn.getInputStream();
                try {
                    FileOutputStream out = new FileOutputStream(apkFile);
                    try {
                        byte[] buf = new byte[4096];
                        int count = 0;
                        int lastProgress = -1;
                        int n;
                        // The cancel flag is checked before each read, so a cancel ends the loop
                        // with a partly written file.
                        while (!cancelUpdate && (n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            count += n;
                            // The long multiplication keeps count*100 from overflowing for files
                            // over about 21 MB; for example, 500000 of 2000000 bytes gives 25. An
                            // unknown length gives -1, which never exceeds lastProgress, so the
                            // bar stays unchanged until success sets it to 100.
                            final int progress = length > 0 ? (int) (count * 100L / length) : -1;
                            // Posting only when the percentage rises keeps the posts to about 101,
                            // however many chunks arrive.
                            if (progress > lastProgress) {
                                lastProgress = progress;
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mProgress.setProgress(progress);
                                    }
                                });
                            }
                        }
                        // A finished loop counts as success only if a cancel did not end it.
                        done = !cancelUpdate;
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            final boolean success = done;
            // The outcome is handled on the main looper, where the dialog and the progress bar may
            // be touched.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    downloadDialog.dismiss();
                    if (success) {
                        mProgress.setProgress(100);
                        installApk(apkFile);
                    } else if (!cancelUpdate) {
                        ToastUtils.showToast(mContext, "下载失败");
                    }
                }
            });
        }
    }

    private void installApk(File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        // Needed because mContext may not be an Activity, and starting an activity from any other
        // context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
