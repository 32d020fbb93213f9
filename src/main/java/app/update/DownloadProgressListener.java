package app.update;

public interface DownloadProgressListener {
    /** Called on the main thread as a download goes on. */
    void update(long bytesRead, long contentLength, boolean done);
}
