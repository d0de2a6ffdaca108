/*
 * Wraps a ResponseBody so that every read reports cumulative progress. ProgressBody passes content
 * type and length through to the wrapped body. The first call to source() builds a buffered source
 * whose reads add to a running byte count and call the listener. HttpRequest.execute reads
 * downloads through it.
 */
package com.solmelio.gansu.common.http.progress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

public class ProgressHelper {

    /**
     * A response body that reports the bytes read through it to a listener, which may be null.
     */
    public static class ProgressBody extends ResponseBody {

        private final ResponseBody body;
        private final ProgressListener listener;
        /**
         * Built on the first source() call and then reused, so one byte count runs across all
         * reads.
         */
        private BufferedSource source;

        public ProgressBody(ResponseBody body, ProgressListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            // OkHttp gives -1 when the length is unknown, and the listener then receives -1 as
            // contentLength.
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (source == null) {
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    // Running total for this source; each read adds the number of bytes it
                    // returned.
                    private long bytesRead;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long read = super.read(sink, byteCount);
                        // A read of -1 marks the end of the stream and must not lower the total.
                        if (read != -1) {
                            bytesRead += read;
                        }
                        if (listener != null) {
                            // Called on every read, including the final end-of-stream read, where
                            // done is true. Example: for a 5-byte body the last call passes 5, 5,
                            // true.
                            listener.onProgress(bytesRead, contentLength(), read == -1);
                        }
                        return read;
                    }
                });
            }
            return source;
        }

        public interface ProgressListener {
            void onProgress(long bytesRead, long contentLength, boolean done);
        }
    }
}
