package upload_documents;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * A multipart body that reports how many bytes have been written so far while it is sent, so the
 * upload can show its progress.
 */
public class androidmulitpartentity extends MultipartEntity {

    /**
     * Must not be null, since every write calls it.
     */
    private final ProgressListener listener;

    public androidmulitpartentity(final ProgressListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        // A new counter per call, so a body sent again reports from zero.
        super.writeTo(new CountingOutputStream(outstream, this.listener));
    }

    public interface ProgressListener {
        /**
         * Called after each write with the total number of bytes written.
         */
        void transerred(long num);
    }

    private static class CountingOutputStream extends FilterOutputStream {

        private final ProgressListener listener;
        private long transferred;

        CountingOutputStream(final OutputStream out, final ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.transferred = 0;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // Passes the whole slice on at once. FilterOutputStream's default would split it into
            // one write per byte.
            out.write(b, off, len);
            this.transferred += len;
            // Called on the thread writing the body after every write, so the listener must be
            // quick.
            this.listener.transerred(this.transferred);
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            this.transferred++;
            this.listener.transerred(this.transferred);
        }
    }
}
