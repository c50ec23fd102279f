package com.welnovia.communication;

/**
 * Callbacks for upload progress, either as a byte count or as a percentage.
 */
public interface ProgressListener {

	public void bytesUploaded(long bytesMoved);
	public void percentageUploaded(int percentage);
}
