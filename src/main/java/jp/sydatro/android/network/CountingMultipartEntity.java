/*
 * Multipart request body that reports upload progress. writeTo wraps the target stream in
 * CountingOutputStream, which passes the bytes through. After each write it gives the listener the
 * running byte count and the entity's total length.
 */
package jp.sydatro.android.network;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class CountingMultipartEntity extends MultipartEntity {

    private final ProgressListener listener;

    public CountingMultipartEntity(final ProgressListener listener) {
        super();
        this.listener = listener;
    }

    public CountingMultipartEntity(final HttpMultipartMode mode, final ProgressListener listener) {
        super(mode);
        this.listener = listener;
    }

    public CountingMultipartEntity(final HttpMultipartMode mode, final String boundary, final Charset charset, final ProgressListener listener) {
        super(mode, boundary, charset);
        this.listener = listener;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        // The total is read once, before writing; a negative getContentLength, which HttpEntity
        // uses for unknown length, is passed on as is.
        super.writeTo(new CountingOutputStream(outstream, getContentLength(), this.listener));
    }

    public static interface ProgressListener {
        void transferred(long total, long num);
    }

    public static class CountingOutputStream extends FilterOutputStream {

        private final ProgressListener listener;
        private  long transferred;
        private long contentLentgth;

        public CountingOutputStream(final OutputStream out, long contentLentgth, final ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.transferred = 0;
            this.contentLentgth = contentLentgth;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // Writes the chunk straight to the inner stream, not through FilterOutputStream's
            // byte-by-byte default, so the listener fires once per chunk. With a total of 1000 and
            // chunks of 400 and 600, it reports (1000, 400) and then (1000, 1000).
            out.write(b, off, len);
            this.transferred += len;
            this.listener.transferred(contentLentgth,  this.transferred);
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            this.transferred++;
            this.listener.transferred(contentLentgth, this.transferred);
        }
    }
}
