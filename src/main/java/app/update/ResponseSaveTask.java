/*
 * Runs on the background executor to write a Retrofit download to its file; after a complete write
 * it prunes other APKs from the download directory and, for progress-tracked downloads, publishes
 * the file's path on the updater so the download dialog's OK button can install it.
 */
package app.update;

import java.io.File;

import retrofit2.Response;

public class ResponseSaveTask implements Runnable {
    public final UpdateCallback callback;
    public final Response response;
    public final File file;

    public ResponseSaveTask(final UpdateCallback callback, final Response response, final File file) {
        this.callback = callback;
        this.response = response;
        this.file = file;
    }

    @Override
    public void run() {
        boolean result = this.callback.updater.writeResponseToFile(response, file, this.callback.updater.totalSize, this.callback.listener);
        if (result) {
            this.callback.updater.deleteOldApks(this.callback.dir, this.callback.versionName, this.callback.appName);
            if (this.callback.install) {
                this.callback.updater.apkPath = this.file.getAbsolutePath();
            }
        }
    }
}
