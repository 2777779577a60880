package app.bridge;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * <b>Internal class used for httpentity to post the file.</b>
 */
public class ProgressHttpEntity extends HttpEntityWrapper {
	public interface ProgressListener {
	}

	private final ProgressListener progressCallback;

	/*
	 * Itialize the object
	 */
	public ProgressHttpEntity(final HttpEntity httpEntity, final ProgressListener progressCallback) {
		super(httpEntity);
		this.progressCallback = progressCallback;
	}

	/*
	 * Wrap the OutputStream with one that tracks OutputStream.write() calls and
	 * pass it along to the wrapped HttpEntity
	 */
	@Override
	public void writeTo(final OutputStream out) throws IOException {
		// A stream that is already counting is not wrapped again, so progress is not reported
		// twice.
		wrappedEntity.writeTo((out instanceof CountingOutputStream) ? out : new CountingOutputStream(out, getContentLength()));
	}

	/**
	 * Custom OutputStream that informs the progress callback whenever the
	 * number of bytes written changes
	 */
	class CountingOutputStream extends FilterOutputStream {
		private long bytesWritten = 0;
		private long totalBytes = 0;

		/*
		 * Wrap the passed OutputStream
		 */
		CountingOutputStream(final OutputStream out, final long totalBytes) {
			super(out);
			this.totalBytes = totalBytes;
		}

		/*
		 * Report the progress after each write.
		 */
		@Override
		public void write(final byte[] buffer, final int offset, final int length) throws IOException {
			// Progress is reported after each write with the running byte total and
			// getContentLength. The listener must be a ProgressReporter or the cast fails.
			out.write(buffer, offset, length);
			bytesWritten += (long) length;
			((ProgressReporter) progressCallback).onProgress(bytesWritten, totalBytes);

		}

		@Override
		public void write(final int oneByte) throws IOException {
			out.write(oneByte);
			bytesWritten++;
			((ProgressReporter) progressCallback).onProgress(bytesWritten, totalBytes);

		}
	}
}
