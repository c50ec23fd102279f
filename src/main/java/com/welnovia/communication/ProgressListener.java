package com.welnovia.communication;

/**
 * Callbacks for upload progress, either as a byte count or as a percentage, and for its failure.
 */
public interface ProgressListener {

	public void bytesUploaded(long bytesMoved);
	public void percentageUploaded(int percentage);
	/** The upload failed: status is the server's answer, or 0 when none came. */
	public void uploadFailed(int status);
}
