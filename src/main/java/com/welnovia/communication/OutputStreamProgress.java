/*
 * Passes each write on to the wrapped stream, then adds the byte count to a running total. When a
 * listener is set, every write reports the total and, if a total length is known, a whole
 * percentage. setProgressListenerMetaData should be called before writing, or earlier writes are
 * counted but never reported.
 */
package com.welnovia.communication;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Counts the bytes written through it and, once given a listener, reports them as they go out.
 */
public class OutputStreamProgress extends FilterOutputStream {

	/**
	 * The running total is volatile so another thread can read it through getWrittenLength while
	 * uploading goes on.
	 */
	private volatile long writtenLength;
	private ProgressListener listener;
	private long totalLength;

	public OutputStreamProgress(OutputStream out) {
		super(out);
	}

	public void setProgressListenerMetaData(ProgressListener listener, long totalLength) {
		this.listener = listener;
		this.totalLength = totalLength;
	}

	@Override
	public void write(int b) throws IOException {
		out.write(b);
		written(1);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
		written(len);
	}

	private void written(int count) {
		writtenLength += count;
		if (listener != null) {
			listener.bytesUploaded(writtenLength);
			// The percentage uses integer division: 512 of 2048 bytes gives 51200 / 2048 = 25. A
			// total length of zero or less skips the percentage, which also avoids dividing by
			// zero.
			if (totalLength > 0) listener.percentageUploaded((int) ((writtenLength * 100) / totalLength));
		}
	}

	public long getWrittenLength() {
		return writtenLength;
	}
}
