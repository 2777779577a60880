/*
 * Wraps an HTTP entity so that writing it reports upload progress: writeTo sends the entity's
 * bytes through a counting stream, which calls the callback after every write with the running
 * total and the content length.
 */
package com.solvavo.api.net;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

public class ProgressUpdateListner extends HttpEntityWrapper {
	
	static {
		  try {
			  Class.forName("");
		  } catch (NoClassDefFoundError err){
		  } catch(ClassNotFoundException err1){
		  }
		  	}

	    private final ProgressCallback progressCallback;

	    public ProgressUpdateListner(final HttpEntity wrapped, final ProgressCallback progressCallback) {
	        super(wrapped);
	        this.progressCallback = progressCallback;
	    }

	    @Override
	    public void writeTo(final OutputStream out) throws IOException {
	    	OutputStream outStream = out;
	        // A stream that already counts progress is used as is, so that nested wrappers do not
	        // count the same bytes twice.
	        if (out instanceof ProgressOutputStream) {
	        } else {
	            outStream = new ProgressOutputStream(out, getContentLength());
	        }
	        this.wrappedEntity.writeTo(outStream);
	    }

	    public interface ProgressCallback {
	        public void progress(long progress, long max);
	    }

	    class ProgressOutputStream extends FilterOutputStream {
	        private long bytesWritten = 0;
	        /**
	         * Comes from getContentLength, which can be negative when the length is unknown, so
	         * max is not always a usable total.
	         */
	        private long totalLength;

	        ProgressOutputStream(final OutputStream out, final long length) {
	            super(out);
	            totalLength = length;
	        }

	        @Override
	        public void write(final int oneByte) throws IOException {
	            out.write(oneByte);
	            bytesWritten += 1;
	            progressCallback.progress(bytesWritten, totalLength);
	        }

	        @Override
	        public void write(final byte[] buffer, final int offset, final int length) throws IOException {
	            // The whole slice goes to the inner stream in one call, because FilterOutputStream
	            // would otherwise split it into single-byte writes that each fire the callback.
	            out.write(buffer, offset, length);
	            bytesWritten += length;
	            progressCallback.progress(bytesWritten, totalLength);
	        }
	    }

}
