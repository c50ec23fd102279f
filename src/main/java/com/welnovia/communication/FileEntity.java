/*
 * Wraps the multipart body so that writing it goes through a counting stream, from which the
 * upload percentage can be read while the write is under way.
 */
package com.welnovia.communication;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.params.HttpMethodParams;

public class FileEntity extends MultipartRequestEntity{
	
	private ProgressListener theProgressListener;
	private OutputStreamProgress theOutstream;

	public FileEntity(Part[] multiPartArray, HttpMethodParams httpMethodParams) {
		super(multiPartArray, httpMethodParams);
	}
	
	@Override
	public void writeRequest(OutputStream out) throws IOException {
		// Each write gets its own wrapper, and the listener and total length are handed over only
		// when a listener was set before the write began.
		theOutstream = new OutputStreamProgress(out);
		if (theProgressListener != null) theOutstream.setProgressListenerMetaData(theProgressListener, getContentLength());
		super.writeRequest(theOutstream);
		
	}
	
	public void setProgressListener(ProgressListener listener){
		theProgressListener = listener;
	}
	
	public int getProgress() {
		int progress = 0;
		
		if (theOutstream != null) {
			long totalLength = getContentLength();
			long writtenLength = theOutstream.getWrittenLength();
			
			// Guarded against a zero or unknown length; for example, 250 of 1000 bytes written
			// gives (250*100)/1000 = 25, and before any write the result stays 0.
			if (totalLength > 0) progress = (int) ((writtenLength * 100) / totalLength);
		}
		
		return progress;
	}

}
