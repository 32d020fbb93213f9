/*
 * Retrofit callback for one APK download, holding the directory, file-name parts, optional
 * listener and install flag passed in by AppUpdater.startDownload. A response creates the
 * directory if needed and hands the body to a ResponseSaveTask on the background executor, which
 * reads these public fields; a failure logs, notifies the listener and re-enables the OK button.
 */
package app.update;

import android.util.Log;

import java.io.File;

import okhttp3.ResponseBody;

import executor.BackgroundExecutor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateCallback implements Callback<ResponseBody> {
    public final AppUpdater updater;
    public final String dir;
    public final String appName;
    public final String versionName;
    public final String extension;
    public final AppUpdater.DownloadListener listener;
    public final boolean install;

    public UpdateCallback(final AppUpdater updater, final String dir, final String appName, final String versionName,
            final String extension, final AppUpdater.DownloadListener listener, boolean install) {
        this.updater = updater;
        this.dir = dir;
        this.appName = appName;
        this.versionName = versionName;
        this.extension = extension;
        this.listener = listener;
        this.install = install;
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        Log.e(this.updater.tag, "", t);
        if (this.listener != null) {
            this.listener.onFailure();
        }
        // Re-enabling lets the user close the progress dialog after a failed tracked download; the
        // click installs only if apkPath passes the MD5 check.
        if (this.install && this.updater.okButton != null) {
            this.updater.okButton.setEnabled(true);
        }
    }

    @Override
    public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
        File appDir = new File(this.dir);
        if (!appDir.exists()) {
            appDir.mkdirs();
        }

        // Built with the same dir + appName + versionName + extension scheme AppUpdater uses to
        // look the file up later.
        final File apk = new File(this.dir, this.appName + this.versionName + this.extension);
        BackgroundExecutor.getInstance().execute(new ResponseSaveTask(this, response, apk));
    }
}
