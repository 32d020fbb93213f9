/*
 * Checks an update description, shows an update or install dialog, downloads the APK over Retrofit
 * and verifies it by MD5 before launching the system installer. checkUpdate posts promptUpdate to
 * the UI thread, and promptUpdate chooses a dialog type depending on whether a matching cached APK
 * already exists. Confirming starts a download with a progress dialog, while cancelling a normal
 * update falls back to a silent download that runs only on Wi-Fi. DownloadCallback streams the
 * body to disk on a background executor, deletes other versions and, for visible downloads,
 * publishes apkPath only if the MD5 matches. The singleton keeps the dialog views, progress flags,
 * expected MD5 and last activity in shared fields, so one download at a time is assumed.
 */
package app.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.ixmefen.yuyinhongbaotools.R;
import com.ixmefen.yuyinhongbaotools.api.download.DownloadApi;
import com.ixmefen.yuyinhongbaotools.api.dto.UpdateDTO;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import dialog.DialogFactory;
import executor.BackgroundExecutor;
import okhttp3.HttpUrl;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 检查升级管理类
 * 1.wifi状态下才会在后台自动下载文件
 * 2.如果本地校验MD5文件不相同，则删除重新下载
 **/

public class UpdateManager {
    private final String TAG = UpdateManager.class.getSimpleName();
    /**
     * Created eagerly when the class loads, so every caller of getInstance shares the same dialog
     * and download state.
     */
    private static UpdateManager instance = new UpdateManager();
    /**
     * Root of external storage plus a fixed subfolder; the APK path is always this directory +
     * apkBaseName + versionName + suffix.
     */
    private String downloadDir = Environment.getExternalStorageDirectory() + "/tiantianhongbaotools/apk/";
    private final String apkBaseName = "leitinghongbaobushou";
    /**
     * Absolute path of the last visible download that passed the MD5 check; null after a mismatch,
     * which stops the progress dialog's button from installing.
     */
    private String apkPath;
    /**
     * Expected MD5 for the visible download, set in startDownload and read after the write and
     * again when the button is pressed.
     */
    private String apkMd5;
    //local data begin
    private Dialog downloadDialog;
    /**
     * Kept so a second showDialog call returns early while an update dialog is still showing.
     */
    private Dialog updateDialog;
    /**
     * The progress dialog views below stay null until showDownloadDialog binds them, so progress
     * updates before then do nothing.
     */
    private TextView contentText;
    private ProgressBar progressBar;
    /**
     * Ensures the completion branch of the progress listener runs once per download; trackProgress
     * resets it before each request.
     */
    private boolean downloadFinished = false;
    private Button okButton;
    private TextView titleText;
    /**
     * Last activity passed to checkUpdate; the progress dialog's button installs through it.
     */
    private Activity activity;
    /**
     * Most recent content length reported by the progress listener, overwritten on every update
     * call.
     */
    private long totalSize;
    //local data end

    public UpdateManager() {
    }

    public static UpdateManager getInstance() {
        return instance;
    }

    /**
     * Stores the activity before the null check, then posts the prompt to the UI thread so the
     * dialog is built there whatever thread calls this.
     */
    public void checkUpdate(final Activity activity, final UpdateDTO info) {
        this.activity = activity;
        if (info == null || this.activity == null) {
            return;
        }
        // shouldUpdate returns true for any input, so every non-null info reaches promptUpdate.
        if (this.shouldUpdate(info)) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    promptUpdate(activity, info);
                }
            });
        } else {
            //不需要升级提示的apk文件在此处提前下载
            downloadIfNeeded(this.activity, info.getUrl(), info.getVersionName(), info.getMd5(), this.downloadDir, this.apkBaseName, ".apk");
        }
    }

    //判断升级是否提醒
    public void promptUpdate(final Activity activity, final UpdateDTO info) {
        // 判断activity是否为已经销毁，以防止在回收状态进入
        if (activity == null || activity.isFinishing() || info == null) {
            return;
        }
        // An empty title is passed through to DialogFactory; only the body text carries content.
        String titleText = "";
        String contentText = "      【抢红包助手】支持企业微信/钉钉红包助手，抢红包更迅速，不遗漏。\n\n注意：部分华为手机无法安装APP，请关闭手机纯净模式重新安装。不要安装应用市场的旧版本";
        // A forced update with a cached APK whose MD5 matches skips the download and offers
        // install; isApkValid also deletes a cached file that fails the check. Info that is
        // neither forced nor recommended shows no dialog.
        if (info.isForce()) {
            if (isApkValid(this.downloadDir, this.apkBaseName, ".apk", info.getVersionName(), info.getMd5())) {
                showDialog(activity, info, titleText, contentText, UpdateType.FORCE_INSTALL);
            } else {
                showDialog(activity, info, titleText, contentText, UpdateType.FORCE_UPDATE);
            }
        }
        else if (info.isRecommend()) {
            if (isApkValid(this.downloadDir, this.apkBaseName, ".apk", info.getVersionName(), info.getMd5())) {
                showDialog(activity, info, titleText, contentText, UpdateType.Normal_UPDATE);
            } else {
                showDialog(activity, info, titleText, contentText, UpdateType.Normal_UPDATE);
            }
        }
    }

    //升级类型
    public enum UpdateType {
        /**
         * FORCE_UPDATE and FORCE_INSTALL get no cancel listener; only Normal_UPDATE triggers a
         * background download when cancelled.
         */
        Normal_UPDATE,
        FORCE_UPDATE,
        INSTALL,
        FORCE_INSTALL
    }

    /**
     * Builds confirm and cancel listeners for the given type, then creates and shows one dialog
     * through DialogFactory, unless an update dialog is already showing.
     */
    private void showDialog(final Activity activity, final UpdateDTO info, String titleText, String contentText,
                            final UpdateType type) {
        if (activity == null || info == null) {
            return;
        }
        View.OnClickListener confirmListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type == UpdateType.Normal_UPDATE || type == UpdateType.FORCE_UPDATE) {
                    // Skips the click while the progress dialog is visible, so repeated taps don't
                    // start parallel downloads that share the progress fields.
                    if (downloadDialog == null || !downloadDialog.isShowing()) {
                        showDownloadDialog(activity, true);
                        startDownload(activity, info.getUrl(), info.getVersionName(),
                                info.getMd5(), downloadDir, apkBaseName, ".apk", true, null);
                    }
                } else if (type == UpdateType.INSTALL || type == UpdateType.FORCE_INSTALL) {
                    // Checks the cached file again at click time, because it may have been deleted
                    // or replaced after the dialog opened; on a mismatch isApkValid deletes it and
                    // nothing is installed.
                    if (isApkValid(downloadDir, apkBaseName, ".apk", info.getVersionName(), info.getMd5())) {
                        installApk(activity, downloadDir + apkBaseName + info.getVersionName() + ".apk");
                    }
                }
            }
        };
        View.OnClickListener cancelConfirmListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining a normal update still fetches the APK in the background when on Wi-Fi,
                // so a later prompt can offer install.
                if (type == UpdateType.Normal_UPDATE) {
                    downloadIfNeeded(activity, info.getUrl(), info.getVersionName(),
                            info.getMd5(), downloadDir, apkBaseName, ".apk");
                }
            }
        };
        if (updateDialog != null && updateDialog.isShowing()) {
            return;
        }
        if (type == UpdateType.Normal_UPDATE) {
            // FORCE_UPDATE and FORCE_INSTALL pass no cancel listener and false for the final flag,
            // while Normal_UPDATE and INSTALL pass the cancel listener and true.
            updateDialog = DialogFactory.createDialog(activity, titleText, contentText, "", "",
                    confirmListener, cancelConfirmListener, true);
        } else if (type == UpdateType.FORCE_UPDATE) {
            updateDialog = DialogFactory.createDialog(activity, titleText, contentText, "", "",
                    confirmListener, null, false);
        } else if (type == UpdateType.FORCE_INSTALL) {
            updateDialog = DialogFactory.createDialog(activity, titleText, contentText, "", "",
                    confirmListener, null, false);
        } else if (type == UpdateType.INSTALL) {
            updateDialog = DialogFactory.createDialog(activity, titleText, contentText, "", "",
                    confirmListener, cancelConfirmListener, true);
        }
        if (!updateDialog.isShowing()) {
            updateDialog.show();
        }
    }

    /**
     * Silent download: does nothing off Wi-Fi or when a cached file with the expected MD5 exists,
     * and requests no progress UI or listener.
     */
    private void downloadIfNeeded(final Context context, String url, String versionName, String md5,
                                  String downloadDir, String apkBaseName, String apkSuffix) {
        if (!isWifiConnected(context)) {
            return;
        }
        if (!this.isApkValid(downloadDir, apkBaseName, apkSuffix, versionName, md5)) {
            startDownload(context, url, versionName, md5, downloadDir, apkBaseName, apkSuffix, false, null);
        }
    }

    private void startDownload(Context context, String url, String versionName, String md5,
                               String downloadDir, String apkBaseName, String apkSuffix, boolean showProgress, final ProgressListener listener) {
        // Registers the progress listener with HttpClientFactory before enqueueDownload builds the
        // client, and resets downloadFinished for this request.
        trackProgress(context, showProgress);
        if (showProgress) {
            // Only visible downloads store the MD5, because only they are verified in
            // DownloadWriteTask; silent downloads are checked later by isApkValid.
            apkMd5 = md5;
        }
        DownloadCallback callback = new DownloadCallback(downloadDir, apkBaseName, versionName, apkSuffix, listener, showProgress);
        enqueueDownload(callback, url);
    }

    /**
     * Retrofit callback that captures the file name parts and flags of one request, so the write
     * step can name, clean up and verify the file.
     */
    private class DownloadCallback implements Callback<ResponseBody> {

        private final String dir;
        private final String baseName;
        private final String versionName;
        private final String extension;
        private final ProgressListener listener;
        private final boolean showProgress;

        private DownloadCallback(String dir, String baseName, String versionName, String extension, ProgressListener listener, boolean showProgress) {
            this.dir = dir;
            this.baseName = baseName;
            this.versionName = versionName;
            this.extension = extension;
            this.listener = listener;
            this.showProgress = showProgress;
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable throwable) {

            // A network failure re-enables the progress dialog's button so the user can close it;
            // apkPath is unchanged, so the button only installs an earlier verified file.
            Log.e(TAG, "", throwable);
            if (listener != null) {
                listener.onError();
            }
            if (showProgress && okButton != null) {
                okButton.setEnabled(true);
            }
        }

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

            // Creates the download directory on first use; without it FileOutputStream would fail
            // and writeResponse would return false.
            final File folder = new File(dir);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // For example, versionName "2.1" gives leitinghongbaobushou2.1.apk in the download
            // directory.
            File file = new File(dir, baseName + versionName + extension);
            // Retrofit delivers callbacks on the Android main thread, so the body is streamed to
            // disk on the background executor instead.
            BackgroundExecutor.getInstance().execute(new DownloadWriteTask(response, file));
        }

        private class DownloadWriteTask implements Runnable {
            private final Response response;
            private final File file;

            private DownloadWriteTask(Response response, File file) {
                this.response = response;
                this.file = file;
            }

            @Override
            public void run() {

                // Returns true only when the full body was written; failures leave older files and
                // apkPath untouched.
                boolean downloadStatus = writeResponse(response, file, totalSize, listener);
                if (downloadStatus) {
                    // After a complete write, removes every file in the directory whose name lacks
                    // baseName + versionName, keeping only the current version.
                    deleteOldFiles(dir, versionName, baseName);
                    if (showProgress) {
                        // A mismatching file is deleted and apkPath cleared, so neither the button
                        // nor isApkValid will install it.
                        if (isMd5Valid(file, apkMd5)) {
                            apkPath = file.getAbsolutePath();
                        } else {
                            apkPath = null;
                            file.delete();
                        }
                    }
                }
            }
        }
    }

    private void trackProgress(final Context context, final boolean showProgress) {
        // Records the content length and, for visible downloads, drives the progress bar; silent
        // downloads only update totalSize.
        DownloadProgressListener progressListener = new DownloadProgressListener() {
            @Override
            public void update(long byteRead, long contentLength, boolean done) {
                totalSize = contentLength;
                if (showProgress) {
                    if (!done) {
                        // For example, 512000 of 1024000 bytes read gives 512000 * 100 / 1024000 =
                        // 50.
                        int progress = (int) (byteRead * 100 / totalSize);
                        updateProgress(progress);
                    } else if (!downloadFinished) {
                        updateProgress(100);
                        if (titleText != null) {
                            titleText.setText("");
                        }
                        // new Handler() attaches to the looper of the thread calling update, and
                        // the button is enabled one second after completion.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                okButton.setEnabled(true);
                            }
                        }, 1000);
                        downloadFinished = true;
                    }
                }
            }
        };
        downloadFinished = false;
        HttpClientFactory.setProgressListener(progressListener);
    }

    /**
     * Splits the absolute URL into a root base URL for Retrofit and a relative path; an empty URL
     * enqueues nothing, so no callback or progress ever fires.
     */
    private void enqueueDownload(Callback<ResponseBody> downCallback, String url) {
        if (!TextUtils.isEmpty(url)) {
            // HttpUrl.get throws IllegalArgumentException for a string it cannot parse;
            // resolve("/") keeps scheme, host and port with a root path.
            String baseUrl = HttpUrl.get(url.trim()).resolve("/").toString();
            Retrofit retrofit = new Retrofit.Builder().addCallAdapterFactory(
                    RxJavaCallAdapterFactory.create()).addConverterFactory(
                    GsonConverterFactory.create()).baseUrl(baseUrl).client(HttpClientFactory.getClientBuilder(null).build()).build();
            DownloadApi apiService = retrofit.create(DownloadApi.class);
            // For example, a 20-character base and a 29-character trimmed URL give the last 9
            // characters as the relative path.
            int baseUrlLen = baseUrl.length();
            int len = url.trim().length();
            final Call<ResponseBody> call = apiService.retrofitDownload(url.trim().substring(baseUrlLen, len));
            call.enqueue(downCallback);
        }
    }

    /**
     * Copies the body in 1 KB chunks, flushing each, and reports a percentage to the listener; the
     * calls in this class pass a null listener.
     */
    private boolean writeResponse(Response<ResponseBody> response,
                                  File file, long fileTotalSize, ProgressListener listener) {
        InputStream is = null;
        FileOutputStream fileOutputStream = null;
        try {
            if (response == null || !response.isSuccessful() || file == null) {
                return false;
            }

            ResponseBody body = response.body();
            if (body == null) {
                Log.e(TAG, "download upgrade error");
                if (listener != null) {
                    listener.onError();
                }
                return false;
            }
            is = body.byteStream();
            fileOutputStream = new FileOutputStream(file);
            BufferedInputStream bis;
            byte[] buf = new byte[1024];

            int current = 0;

            long total = 0;
            long contentLength = body.contentLength();
            bis = new BufferedInputStream(is);
            while ((current = bis.read(buf)) != -1) {
                fileOutputStream.write(buf, 0, current);
                fileOutputStream.flush();
                total += current;
                // Integer percentage, 0 when the length is unknown; for example 1024 of 2048 bytes
                // gives 50.
                int progress = contentLength > 0 ? (int) (total * 1.0f * 100 / contentLength) : 0;
                if (listener != null) {
                    listener.onProgress(progress);
                }
            }

            // contentLength is -1 when the server sends no length, so any complete stream counts;
            // a shorter stream returns false without calling onError.
            if (total == contentLength || contentLength == -1) {
                if (listener != null) {
                    listener.onSuccess();
                }

                return true;
            }
        } catch (IOException e) {
            Log.e(TAG, "下载升级文件出现异常：" + e.getLocalizedMessage());
            if (listener != null) {
                listener.onError();
            }
            e.printStackTrace();
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }

                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Deletes every entry whose name does not contain baseName + versionName, including unrelated
     * files; a name like base1.10.apk contains base1.1 and is kept when versionName is 1.1.
     */
    private void deleteOldFiles(String dir, String versionName, String baseName) {
        File folder = new File(dir);
        File[] fileList = folder.listFiles();
        int len = fileList == null ? 0 : fileList.length;
        for (int i = 0; i < len; i++) {
            if (fileList[i] != null) {
                String name = fileList[i].getName();
                if (name == null) {
                    fileList[i].delete();
                } else if (name.indexOf(baseName + versionName) == -1) {
                    fileList[i].delete();
                }
            }
        }
    }

    private void installApk(Context context, String filePath) {
        if (context == null || filePath == null) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                File file = new File(filePath);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String packageName = context.getPackageName();
                String fileProvider = ".fileprovider";
                // The authority must match a FileProvider declared in the manifest; otherwise
                // getUriForFile throws and the catch below only logs it.
                String authority = packageName + fileProvider;
                //通过FileProvide创建一个content类型的Uri
                Uri uri = FileProvider.getUriForFile(context, authority, file);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // FLAG_ACTIVITY_NEW_TASK lets the intent start from any Context, not only an
                // activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                context.startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
                context.startActivity(intent);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    //检查wifi连接状态
    private boolean isWifiConnected(Context mContext) {
        // Returns false for a null context, for a missing Wi-Fi NetworkInfo, and for any state
        // other than CONNECTED.
        if (mContext != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWiFiNetworkInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWiFiNetworkInfo != null) {
                if (mWiFiNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    //判断本地md5是否和服务器一致
    private boolean isApkValid(String downloadDir, String apkBaseName, String apkSuffix,
                               String versionName, String md5) {
        // A null versionName returns false; an existing file that fails the MD5 check, including
        // when md5 is null, is deleted so the next download starts fresh.
        if (versionName != null) {
            File file = new File(downloadDir + apkBaseName + versionName + apkSuffix);
            if (file.exists()) {
                if (this.isMd5Valid(file, md5)) {
                    return true;
                } else {
                    file.delete();
                }
            }
        }
        return false;
    }

    //判断md5文件是否合法
    private boolean isMd5Valid(File file, String currentVersionMd5) {
        try {
            if (currentVersionMd5 != null && file != null) {
                String fileMd5 = FileMd5Util.getFileMd5(file);
                if (fileMd5 != null && fileMd5.equals(currentVersionMd5)) {
                    return true;
                }
                Log.e(TAG, "文件为破损的文件,fileMd5:" + fileMd5 + ",currentVersionMd5:" + currentVersionMd5
                        + ",fileName:" + file.getName());
                return false;
            }
            Log.e(TAG, "isValideFile method invalide parameter, md5 value is:" + currentVersionMd5 + ",file value is:" + file);
            return false;
        } catch (IOException e) {
            Log.e(TAG, "检查文件是否被篡改异常，" + e.getLocalizedMessage());
            e.printStackTrace();
            return false;
        }
    }


    public interface ConfirmListener {
        void onConfirm();
    }

    /**
     * onProgress gets 0 to 100 from writeResponse; onError covers a network failure, a missing
     * body or an IO error; onSuccess follows a complete write.
     */
    public interface ProgressListener {
        void onProgress(int progress);

        void onError();

        void onSuccess();
    }

    //更新progress文字和总体进度
    private void updateProgress(int progress) {
        // Does nothing until showDownloadDialog has bound the views.
        if (contentText != null && progressBar != null) {
            progressBar.setProgress(progress);
            contentText.setText(String.format("", progress) + "%");
        }
    }

    //显示下载进度的Dialog
    private void showDownloadDialog(final Activity activity, boolean cancelable) {
        if (activity == null || activity.isFinishing()) {
            Log.e(TAG, "showConfirmDialog is error,activity=" + activity + ",acativiy is finish=" + activity.isFinishing());
            return;
        }
        downloadDialog = new Dialog(activity, R.style.ActionSheetDialogStyle);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View v = inflater.inflate(R.layout.confirm_dialog_download_progressbar, null);
        downloadDialog.setContentView(v);
        // Touching outside does not close the dialog; the OK button is the way to dismiss it.
        downloadDialog.setCanceledOnTouchOutside(false);
        contentText = v.findViewById(R.id.dialog_content);
        progressBar = v.findViewById(R.id.progressbar_com);
        okButton = v.findViewById(R.id.dialog_ok);
        titleText = v.findViewById(R.id.dialog_title);

        // Dismisses first, then installs only if apkPath is set and the file still matches apkMd5,
        // since it may have changed since the download finished.
        v.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadDialog.dismiss();
                if (apkPath != null && !TextUtils.isEmpty(apkPath)
                        && isMd5Valid(new File(apkPath), apkMd5)) {
                    installApk(UpdateManager.this.activity, apkPath);
                }
            }
        });
        Window dialogWindow = downloadDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // This gravity in the layout params replaces the BOTTOM gravity set just above, so the
        // dialog ends up centered.
        lp.gravity = Gravity.CENTER;
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        downloadDialog.show();
    }

    /**
     * Returns true for every input.
     */
    private boolean shouldUpdate(UpdateDTO upgradeInfo) {
        return true;
    }

}
