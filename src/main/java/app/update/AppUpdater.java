/*
 * Drives an in-app APK update: from an UpdateDTO it shows an update dialog, downloads the package
 * through Retrofit into downloadDir, checks it against the DTO's MD5 and launches the system
 * installer. Two parallel flows exist: checkUpdate, showUpdateDialog and buildUpdateDialog name
 * files with appDirName, while checkUpdateWeichat, showWeichatUpdateDialog and
 * buildWeichatUpdateDialog name them with channel. A confirm click opens the progress dialog and
 * calls startDownload, which registers a progress listener before enqueueDownload builds the
 * client; UpdateCallback and ResponseSaveTask then write the file in the background and publish
 * apkPath. Dialogs, views, apkPath and apkMd5 live on the shared instance, so a new download
 * overwrites the state of an earlier one.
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
import android.view.View.OnClickListener;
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

import okhttp3.HttpUrl;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import dialog.DialogFactory;

public class AppUpdater {
    /**
     * Shared instance returned by getInstance; the public constructor still allows separate
     * instances, each with its own dialogs and download state.
     */
    public static AppUpdater instance = new AppUpdater();
    public final String tag = AppUpdater.class.getSimpleName();
    public Button okButton;
    public ProgressBar progressBar;
    /**
     * Set once the tracked download reports done, so the completion step in the progress listener
     * runs only once per download; trackDownloadProgress resets it.
     */
    public boolean downloadFinished;
    /**
     * Total byte count from the latest progress callback, used as the divisor for the percentage
     * shown in the dialog.
     */
    public long totalSize;
    /**
     * Last activity passed to a check method; the OK button of the download dialog starts the
     * installer through it.
     */
    public Activity activity;
    public TextView contentView;
    public Dialog downloadDialog;
    /**
     * Absolute path of the finished tracked download, set by ResponseSaveTask only after a
     * complete write and read by the OK button.
     */
    public String apkPath;
    /**
     * MD5 expected for the current download, stored by startDownload and checked again against
     * apkPath before installing.
     */
    private String apkMd5;
    /**
     * Shared by both flows; names inside it are prefix plus version name plus ".apk", so
     * appDirName with version 2.1 gives tiantianhongbaotools2.1.apk.
     */
    public String downloadDir = Environment.getExternalStorageDirectory() + "/" + "tiantianhongbaotools" + "/apk/";
    public Dialog updateDialog;
    public TextView titleView;
    public final String appDirName = "tiantianhongbaotools";
    public final String channel = "weichat";
    public Dialog noticeDialog;

    public AppUpdater() {
        this.downloadFinished = false;
    }

    public static AppUpdater getInstance() {
        return instance;
    }

    /**
     * 检查应用更新
     *
     * @param updateDTO 当前最新的应用消息
     */
    public void checkUpdate(final Activity activity, final UpdateDTO updateDTO) {
        this.activity = activity;
        if (this.activity != null && updateDTO != null) {
            // isUpdateAvailable returns true for every DTO, so with a non-null activity and DTO
            // the dialog branch runs; the other branch would start a silent Wi-Fi-only download.
            if (!isUpdateAvailable(updateDTO)) {
                startDownloadIfNeeded(this.activity, updateDTO.getUrl(), updateDTO.getVersionName(), updateDTO.getMd5(), downloadDir, appDirName, ".apk");
            } else {
                // runOnUiThread lets callers on any thread build and show the dialog, since views
                // may only be touched on the UI thread.
                this.activity.runOnUiThread((new Runnable() {
                    public void run() {
                        AppUpdater.this.showUpdateDialog(activity, updateDTO);
                    }
                }));
            }
        }
    }

    private boolean isUpdateAvailable(UpdateDTO updateDTO) {
        return true;
    }

    /**
     * Silent download with no progress UI: it starts only on Wi-Fi and only when no file with the
     * right MD5 exists for this version; a broken file is deleted by the validity check first.
     */
    private void startDownloadIfNeeded(Context context, String url, String version, String md5, String downloadDir, String appName, String extension) {
        if (isWifiConnected(context) && !isDownloadedApkValid(downloadDir, appName, extension, version, md5)) {
            startDownload(context, url, version, md5, downloadDir, appName, extension, false, null);
        }

    }

    /**
     * Order matters: the MD5 is stored, the listener registered, then the request enqueued;
     * progressTrackNeeded becomes the callback's install flag, so only tracked downloads set
     * apkPath.
     */
    private void startDownload(Context context, String url, String version, String md5, String downloadDir, String appName, String extension, boolean progressTrackNeeded, DownloadListener downloadListener) {
        this.apkMd5 = md5;
        this.trackDownloadProgress(context, progressTrackNeeded);
        retrofit2.Callback<ResponseBody> callback = new UpdateCallback(this, downloadDir, appName, version, extension, downloadListener, progressTrackNeeded);
        this.enqueueDownload(callback, url);
    }

    private void enqueueDownload(retrofit2.Callback<ResponseBody> callback, String url) {
        // A null or empty URL does nothing at all and no listener is told.
        if (!TextUtils.isEmpty(url)) {
            // Split the URL into the base URL for Retrofit and the relative download path
            String baseUrl = HttpUrl.get(url.trim()).resolve("/").toString();
            // A new Retrofit is built for each download, using the client from HttpClientFactory
            // on which trackDownloadProgress has just set the progress listener.
            Retrofit retrofit = new Retrofit.Builder().addCallAdapterFactory(RxJavaCallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create()).baseUrl(baseUrl).client(HttpClientFactory.getClientBuilder(null).build()).build();
            DownloadApi download = retrofit.create(DownloadApi.class);
            // The relative path is the rest of the URL after the base: a URL with path
            // /files/app.apk gives a base ending in "/" and the path "files/app.apk", which
            // resolves back to the full URL.
            Call<ResponseBody> downloadCall = download.retrofitDownload(url.trim().substring(baseUrl.length(), url.trim().length()));
            downloadCall.enqueue(callback);
        }

    }

    /**
     * Silent downloads still record totalSize here, but only when installAfterDownload is true
     * does the listener touch the progress dialog.
     */
    private void trackDownloadProgress(final Context context, final boolean installAfterDownload) {
        this.downloadFinished = false;
        DownloadProgressListener downloadProgressListener = new DownloadProgressListener() {
            public void update(long progress, long total, boolean done) {
                AppUpdater.this.totalSize = total;
                if (installAfterDownload) {
                    if (!done) {
                        // Example: 512 of 2048 bytes gives 512 * 100 / 2048 = 25; multiplying
                        // before dividing keeps long arithmetic from truncating to 0.
                        int prog = (int)(progress * 100L / AppUpdater.this.totalSize);
                        AppUpdater.this.updateProgress(prog);
                    } else if (!AppUpdater.this.downloadFinished) {
                        AppUpdater.this.updateProgress(100);
                        if (null != AppUpdater.this.titleView) {
                            AppUpdater.this.titleView.setText("");
                        }

                        (new Handler()).postDelayed(new Runnable() {
                            public void run() {
                                AppUpdater.this.okButton.setEnabled(true);
                            }
                        }, 1000L);
                        AppUpdater.this.downloadFinished = true;
                    }
                }
            }
        };
        HttpClientFactory.setProgressListener(downloadProgressListener);
    }

    /**
     * Only the Wi-Fi network's state is checked; a null context counts as not connected.
     */
    private boolean isWifiConnected(Context context) {
        if (context == null) {
            return false;
        } else {
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return info != null && info.getState() == NetworkInfo.State.CONNECTED;
        }
    }

    /**
     * True only for an existing file at downloadDir + appName + version + extension whose MD5
     * matches; a file that exists but fails the check is deleted so a later download starts clean.
     * A null version gives false.
     */
    private boolean isDownloadedApkValid(String downloadDir, String appName, String extension, String version, String md5) {
        if (version != null) {
            File downloadedApk = new File(downloadDir + appName + version + extension);
            if (downloadedApk.exists()) {
                if (this.isFileMd5Valid(downloadedApk, md5)) {
                    return true;
                }

                downloadedApk.delete();
            }
        }

        return false;
    }

    private boolean apkExists(String downloadDir, String appName, String extension, String version) {
        return version != null && (new File(downloadDir + appName + version + extension)).exists();
    }

    /**
     * Compares the FileMd5Util result to the expected value as an exact, case-sensitive string;
     * null inputs, a mismatch or a read IOException all give false and a log entry.
     */
    private boolean isFileMd5Valid(File file, String currentVersionMd5) {
        boolean result = false;

        try {
            if (currentVersionMd5 != null && file != null) {
                String fileMd5 = FileMd5Util.getFileMd5(file);
                if (fileMd5 != null && fileMd5.equals(currentVersionMd5)) {
                    result = true;
                } else {
                    Log.e(this.tag, "文件为破损的文件,fileMd5:" + fileMd5 + ",currentVersionMd5:" + currentVersionMd5 + ",fileName:" + file.getName());
                }
            } else {
                Log.e(this.tag, "isValideFile method invalide parameter, md5 value is:" + currentVersionMd5 + ",file value is:" + file);
            }
        } catch (IOException e) {
            Log.e(this.tag, "检查文件是否被篡改异常，" + e.getLocalizedMessage());
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Builds and shows the update dialog for the given type; the confirm click downloads or
     * installs, and the second click, acting only for Normal_UPDATE, starts a silent Wi-Fi
     * download.
     */
    private void buildUpdateDialog(final Activity activity, final UpdateDTO updateDTO, String title, String content, final UpdateType updateType) {
        if (activity != null && updateDTO != null) {
            final OnClickListener confirmClick = new OnClickListener() {
                public void onClick(View v) {
                    // For the two install types the file is checked again at click time, since it
                    // may have been removed or altered after the dialog appeared; if it fails, a
                    // tracked download starts as for the update types.
                    if (updateType != UpdateType.Normal_UPDATE && updateType != UpdateType.FORCE_UPDATE) {
                        if (updateType == UpdateType.INSTALL || updateType == UpdateType.FORCE_INSTALL) {
                            if (AppUpdater.this.isDownloadedApkValid(AppUpdater.this.downloadDir, AppUpdater.this.appDirName, ".apk", updateDTO.getVersionName(), updateDTO.getMd5())) {
                                AppUpdater.this.installApk(activity, AppUpdater.this.downloadDir + AppUpdater.this.appDirName + updateDTO.getVersionName() + ".apk");
                            } else if (AppUpdater.this.downloadDialog == null || !AppUpdater.this.downloadDialog.isShowing()) {
                                AppUpdater.this.showDownloadDialog(activity, true);
                                AppUpdater.this.startDownload(activity, updateDTO.getUrl(), updateDTO.getVersionName(), updateDTO.getMd5(), AppUpdater.this.downloadDir, AppUpdater.this.appDirName, ".apk", true, null);
                            }
                        }
                    } else if (AppUpdater.this.downloadDialog == null || !AppUpdater.this.downloadDialog.isShowing()) {
                        AppUpdater.this.showDownloadDialog(activity, true);
                        AppUpdater.this.startDownload(activity, updateDTO.getUrl(), updateDTO.getVersionName(), updateDTO.getMd5(), AppUpdater.this.downloadDir, AppUpdater.this.appDirName, ".apk", true, null);
                    }

                }
            };
            OnClickListener downloadClick = new OnClickListener() {
                public void onClick(View v) {
                    if (updateType == UpdateType.Normal_UPDATE) {
                        AppUpdater.this.startDownloadIfNeeded(activity, updateDTO.getUrl(), updateDTO.getVersionName(), updateDTO.getMd5(), AppUpdater.this.downloadDir, AppUpdater.this.appDirName, ".apk");
                    }

                }
            };
            // Returning here keeps a second update dialog from stacking on the first; the
            // listeners built above are then discarded.
            if (this.updateDialog != null && this.updateDialog.isShowing()) {
                return;
            }

            String leftButtonTxt = "";
            if (updateType == UpdateType.Normal_UPDATE) {
                // Normal_UPDATE and INSTALL pass the second listener and true as the last
                // argument; the forced types pass null and false.
                this.updateDialog = DialogFactory.createUpdateDialog(activity, updateDTO.getVersionName(), title, content, leftButtonTxt, leftButtonTxt, confirmClick, downloadClick, true);
            } else if (updateType == UpdateType.FORCE_UPDATE) {
                this.updateDialog = DialogFactory.createUpdateDialog(activity, updateDTO.getVersionName(), title, content, leftButtonTxt, leftButtonTxt, confirmClick, null, false);
            } else if (updateType == UpdateType.FORCE_INSTALL) {
                this.updateDialog = DialogFactory.createUpdateDialog(activity, updateDTO.getVersionName(), title, content, leftButtonTxt, leftButtonTxt, confirmClick, null, false);
            } else if (updateType == UpdateType.INSTALL) {
                this.updateDialog = DialogFactory.createUpdateDialog(activity, updateDTO.getVersionName(), title, content, leftButtonTxt, leftButtonTxt, confirmClick, downloadClick, true);
            }

            // Each of the four UpdateType values assigns updateDialog in the chain above, so it is
            // set before this check.
            if (!this.updateDialog.isShowing()) {
                this.updateDialog.show();
            }

        }
    }

    /**
     * Same flow as buildUpdateDialog, but files are named with the channel prefix, the dialog
     * comes from createWeichatDialog with the DTO's memo, and it is tracked in noticeDialog.
     */
    private void buildWeichatUpdateDialog(final Activity activity, final UpdateDTO updateDTO, String content, final UpdateType updateType) {
        if (activity != null && updateDTO != null) {
            final OnClickListener confirmClick = new OnClickListener() {
                public void onClick(View v) {
                    if (updateType != UpdateType.Normal_UPDATE && updateType != UpdateType.FORCE_UPDATE) {
                        if (updateType == UpdateType.INSTALL || updateType == UpdateType.FORCE_INSTALL) {
                            if (AppUpdater.this.isDownloadedApkValid(AppUpdater.this.downloadDir, AppUpdater.this.channel, ".apk", updateDTO.getVersionName(), updateDTO.getMd5())) {
                                AppUpdater.this.installApk(activity, AppUpdater.this.downloadDir + AppUpdater.this.channel + updateDTO.getVersionName() + ".apk");
                            } else if (AppUpdater.this.downloadDialog == null || !AppUpdater.this.downloadDialog.isShowing()) {
                                AppUpdater.this.showDownloadDialog(activity, true);
                                AppUpdater.this.startDownload(activity, updateDTO.getUrl(), updateDTO.getVersionName(), updateDTO.getMd5(), AppUpdater.this.downloadDir, AppUpdater.this.channel, ".apk", true, null);
                            }
                        }
                    } else if (AppUpdater.this.downloadDialog == null || !AppUpdater.this.downloadDialog.isShowing()) {
                        AppUpdater.this.showDownloadDialog(activity, true);
                        AppUpdater.this.startDownload(activity, updateDTO.getUrl(), updateDTO.getVersionName(), updateDTO.getMd5(), AppUpdater.this.downloadDir, AppUpdater.this.channel, ".apk", true, null);
                    }

                }
            };
            OnClickListener downloadClick = new OnClickListener() {
                public void onClick(View v) {
                    if (updateType == UpdateType.Normal_UPDATE) {
                        AppUpdater.this.startDownloadIfNeeded(activity, updateDTO.getUrl(), updateDTO.getVersionName(), updateDTO.getMd5(), AppUpdater.this.downloadDir, AppUpdater.this.channel, ".apk");
                    }

                }
            };
            // Returning here keeps a second notice dialog from stacking on the first.
            if (this.noticeDialog != null && this.noticeDialog.isShowing()) {
                return;
            }

            String leftButtonTxt = "";
            if (updateType == UpdateType.Normal_UPDATE) {
                this.noticeDialog = DialogFactory.createWeichatDialog(activity, updateDTO.getVersionName(), updateDTO.getMemo(), leftButtonTxt, leftButtonTxt, confirmClick, downloadClick, true);
            } else if (updateType == UpdateType.FORCE_UPDATE) {
                this.noticeDialog = DialogFactory.createWeichatDialog(activity, updateDTO.getVersionName(), updateDTO.getMemo(), leftButtonTxt, leftButtonTxt, confirmClick, null, false);
            } else if (updateType == UpdateType.FORCE_INSTALL) {
                this.noticeDialog = DialogFactory.createWeichatDialog(activity, updateDTO.getVersionName(), updateDTO.getMemo(), leftButtonTxt, leftButtonTxt, confirmClick, null, false);
            } else if (updateType == UpdateType.INSTALL) {
                this.noticeDialog = DialogFactory.createWeichatDialog(activity, updateDTO.getVersionName(), updateDTO.getMemo(), leftButtonTxt, leftButtonTxt, confirmClick, downloadClick, true);
            }

            if (!this.noticeDialog.isShowing()) {
                this.noticeDialog.show();
            }

        }
    }

    /**
     * Builds a new progress dialog on every call, replacing the views that updateProgress and the
     * progress listener write to; a finishing activity only logs.
     */
    private void showDownloadDialog(Activity activity, boolean cancelable) {
        if (activity != null && !activity.isFinishing()) {
            this.downloadDialog = new Dialog(activity, R.style.ActionSheetDialogStyle);
            View view = LayoutInflater.from(activity).inflate(R.layout.confirm_dialog_download_progressbar, null);
            this.downloadDialog.setContentView(view);
            this.downloadDialog.setCanceledOnTouchOutside(false);
            this.contentView = (TextView)view.findViewById(R.id.dialog_content);
            this.progressBar = (ProgressBar)view.findViewById(R.id.progressbar_com);
            this.okButton = (Button)view.findViewById(R.id.dialog_ok);
            this.titleView = (TextView)view.findViewById(R.id.dialog_title);
            view.findViewById(R.id.dialog_ok).setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // The dialog is dismissed first; installing follows only when apkPath is set
                    // and still matches apkMd5, otherwise the click just closes it.
                    AppUpdater.this.downloadDialog.dismiss();
                    if (AppUpdater.this.apkPath != null && !TextUtils.isEmpty(AppUpdater.this.apkPath)
                            && AppUpdater.this.isFileMd5Valid(new File(AppUpdater.this.apkPath), AppUpdater.this.apkMd5)) {
                        AppUpdater.this.installApk(AppUpdater.this.activity, AppUpdater.this.apkPath);
                    }

                }
            });
            Window window = this.downloadDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            this.downloadDialog.show();
        } else {
            Log.e(this.tag, "showConfirmDialog is error,activity=" + activity + ",acativiy is finish=" + activity.isFinishing());
        }

    }

    /**
     * Does nothing until showDownloadDialog has created the views, so silent downloads leave the
     * UI alone.
     */
    private void updateProgress(int prog) {
        if (null != this.contentView && this.progressBar != null) {
            this.progressBar.setProgress(prog);
            this.contentView.setText(String.format("", prog) + "%");
        }

    }

    private void installApk(Context context, String apkPath) {
        if (null != context && null != apkPath) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    File file = new File(apkPath);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the installer.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                // Any failure, such as no installer or a missing provider, is only logged and the
                // user sees nothing.
                Log.e(this.tag, e.getLocalizedMessage());
            }

        }
    }

    /**
     * Writes the response body to the given file, reporting progress to the listener.
     *
     * @return true when the whole body was written
     */
    boolean writeResponseToFile(Response<ResponseBody> response, File apk, long totalSize, DownloadListener downloadListener) {
        // A null or unsuccessful response, or a null file, returns false without notifying the
        // listener.
        boolean result = false;
        if (response != null && response.isSuccessful()) {
            if (apk == null) {
                return result;
            } else {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;

                try {
                    ResponseBody fileApi = response.body();
                    if (fileApi == null) {
                        Log.e(this.tag, "download upgrade error");
                        if (downloadListener != null) {
                            // A missing body counts as a failure and is reported to the listener.
                            downloadListener.onFailure();
                        }

                        return result;
                    }

                    is = fileApi.byteStream();
                    fos = new FileOutputStream(apk);
                    BufferedInputStream bi = new BufferedInputStream(is);
                    long sum = 0L;
                    long total = fileApi.contentLength();

                    while((len = bi.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        // Flushing after each 2048-byte chunk writes every chunk to the file as it
                        // arrives.
                        fos.flush();
                        sum += len;
                        // Example: 1024 of 4096 bytes gives 25; with an unknown (-1) or zero
                        // length every chunk reports 0.
                        int progress = total > 0L ? (int)(sum * 1.0F * 100.0F / total) : 0;
                        if (downloadListener != null) {
                            downloadListener.onProgress(progress);
                        }
                    }

                    // Success means the byte count equals the Content-Length, or the length was
                    // unknown; a short read returns false and tells the listener neither success
                    // nor failure.
                    if (sum == total || total == -1L) {
                        result = true;
                        if (downloadListener != null) {
                            downloadListener.onSuccess();
                        }
                    }
                } catch (IOException e) {
                    Log.e(this.tag, "下载升级文件出现异常：" + e.getLocalizedMessage());
                    if (downloadListener != null) {
                        downloadListener.onFailure();
                    }

                    e.printStackTrace();
                } finally {
                    // Both streams are closed whether the copy succeeded or failed; a close error
                    // is only printed.
                    try {
                        if (fos != null) {
                            fos.close();
                        }

                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }

                }

                return result;
            }
        } else {
            return result;
        }
    }

    /**
     * Deletes every file in downloadDir whose name lacks appName + versionName, including files
     * named with the other flow's prefix: with prefix weichat and version 3.0, weichat3.0.apk
     * stays and tiantianhongbaotools2.9.apk goes. A missing directory makes listFiles return null,
     * so nothing is deleted.
     */
    void deleteOldApks(String downloadDir, String versionName, String appName) {
        File appDir = new File(downloadDir);
        File[] files = appDir.listFiles();
        int size = files == null ? 0 : files.length;

        for(int i = 0; i < size; ++i) {
            if (files[i] != null) {
                String name = files[i].getName();
                if (name == null) {
                    files[i].delete();
                } else if (name.indexOf(appName + versionName) == -1) {
                    files[i].delete();
                }
            }
        }

    }

    /**
     * Channel counterpart of checkUpdate; stored and checked files use the channel prefix.
     */
    public void checkUpdateWeichat(final Activity activity, final UpdateDTO updateDTO) {
        this.activity = activity;
        if (this.activity != null && updateDTO != null) {
            if (!isUpdateAvailable(updateDTO)) {
                startDownloadIfNeeded(this.activity, updateDTO.getUrl(), updateDTO.getVersionName(), updateDTO.getMd5(), downloadDir, channel, ".apk");
            } else {
                this.activity.runOnUiThread((new Runnable() {
                    public void run() {
                        AppUpdater.this.showWeichatUpdateDialog(activity, updateDTO);
                    }
                }));
            }
        }
    }


    /**
     * isForce wins over isRecommend; each picks the install type when a valid APK for this version
     * is already on disk and the update type otherwise, and a DTO with neither flag shows no
     * dialog.
     */
    public void showUpdateDialog(Activity activity, final UpdateDTO updateDTO) {
        if (activity != null && !activity.isFinishing() && updateDTO != null) {
            if (updateDTO.isForce()) {
                if (isDownloadedApkValid(downloadDir, appDirName, ".apk", updateDTO.getVersionName(), updateDTO.getMd5())) {
                    this.buildUpdateDialog(activity, updateDTO, "", updateDTO.getMemo(), UpdateType.FORCE_INSTALL);
                } else {
                    this.buildUpdateDialog(activity, updateDTO, "", updateDTO.getMemo(), UpdateType.FORCE_UPDATE);
                }
            } else if (updateDTO.isRecommend()) {
                if (this.isDownloadedApkValid(downloadDir, appDirName, ".apk", updateDTO.getVersionName(), updateDTO.getMd5())) {
                    this.buildUpdateDialog(activity, updateDTO, "", updateDTO.getMemo(), UpdateType.INSTALL);
                } else {
                    this.buildUpdateDialog(activity, updateDTO, "", updateDTO.getMemo(), UpdateType.Normal_UPDATE);
                }
            }
        }

    }

    /**
     * Only forced updates open a dialog in this flow; other DTOs show nothing.
     */
    public void showWeichatUpdateDialog(Activity activity, final UpdateDTO updateDTO) {
        if (activity != null && !activity.isFinishing() && updateDTO != null) {
            if (updateDTO.isForce()) {
                if (isDownloadedApkValid(downloadDir, channel, ".apk", updateDTO.getVersionName(), updateDTO.getMd5())) {
                    this.buildWeichatUpdateDialog(activity, updateDTO, updateDTO.getMemo(), UpdateType.FORCE_INSTALL);
                } else {
                    this.buildWeichatUpdateDialog(activity, updateDTO, updateDTO.getMemo(), UpdateType.FORCE_UPDATE);
                }
            }
        }

    }

    /**
     * The update types download first; the install types mean a valid APK for this version is
     * already in downloadDir.
     */
    public enum UpdateType {
        Normal_UPDATE,
        FORCE_UPDATE,
        INSTALL,
        FORCE_INSTALL
    }

    /**
     * writeResponseToFile calls these from the background task, and UpdateCallback calls onFailure
     * when the request fails; onProgress receives a percentage from 0 to 100.
     */
    public interface DownloadListener {
        void onSuccess();

        void onProgress(int progress);

        void onFailure();
    }

    public interface ConfirmListener {
        void onConfirm();
    }
}
