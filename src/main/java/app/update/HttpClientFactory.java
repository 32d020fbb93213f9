/*
 * Builds OkHttp clients with a network interceptor that wraps each response body in a counting
 * source. Every read of such a body reports the running byte total, the declared length and
 * whether the end was reached. Reports go through one static listener slot and are posted to the
 * main looper. The listener set last therefore receives progress for whichever body is being read
 * at that moment. Set it before the body is read; changing it during a download sends the later
 * reports to the new listener.
 */
package app.update;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * The OkHttp client of the downloads: it reports each download's progress to the listener set
 * last, on the main thread.
 */
public class HttpClientFactory {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * volatile, so a listener set on one thread is seen by the OkHttp threads that do the reads.
     */
    private static volatile DownloadProgressListener progressListener;

    public static void setProgressListener(DownloadProgressListener listener) {
        progressListener = listener;
    }

    /**
     * A non-null builder gets the interceptor added to it and is returned; null starts from a
     * fresh builder.
     */
    public static OkHttpClient.Builder getClientBuilder(OkHttpClient.Builder builder) {
        if (builder == null) {
            builder = new OkHttpClient.Builder();
        }
        return builder.addNetworkInterceptor(chain -> {
            Response response = chain.proceed(chain.request());
            return response.newBuilder().body(new ProgressResponseBody(response.body())).build();
        });
    }

    private static void report(long bytesRead, long contentLength, boolean done) {
        // Copied into a local, so a concurrent setProgressListener(null) cannot clear it between
        // the check and the post.
        final DownloadProgressListener listener = progressListener;
        if (listener != null) {
            mainHandler.post(() -> listener.update(bytesRead, contentLength, done));
        }
    }

    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody body;
        private final BufferedSource source;

        ProgressResponseBody(ResponseBody body) {
            this.body = body;
            this.source = Okio.buffer(new ForwardingSource(body.source()) {
                long total;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long read = super.read(sink, byteCount);
                    // -1 marks the end of the stream and is not added, so the total stays a byte
                    // count. Reads of 8192 bytes and then -1 report (8192, len, false) and then
                    // (8192, len, true); len is -1 when the length is unknown.
                    total += read == -1 ? 0 : read;
                    report(total, body.contentLength(), read == -1);
                    return read;
                }
            });
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            return source;
        }
    }
}
