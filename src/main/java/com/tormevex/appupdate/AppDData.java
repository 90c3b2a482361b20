/*
 * Holds the shared state of one APK download: the source URL and title given at construction, the
 * byte counts, a status code taken from the four status constants, and a retry counter. The fields
 * that the download thread changes are volatile, so readers on other threads see its status and
 * count updates without locking.
 */
package com.tormevex.appupdate;

public class AppDData {
    private final String resolvedUrl;

    private String title;
    private String fileName;
    
    public final int APP_STATUS_WAITING = 0;
    public final int APP_STATUS_RECEIVING = 1;
    public final int APP_STATUS_COMPLETED = 2;
    public final int APP_STATUS_EXCEPTION = 3;


    private volatile int receivedBytes = 0;
    private volatile int contentLength = 0;
    private volatile int status = APP_STATUS_WAITING;
    
    public final int RETRY_TIMES = 10;
    private volatile int retryTimes;
    
    public AppDData(String resolvedUrl, String title) {
        this.resolvedUrl = resolvedUrl;
        this.title = title;
    }

    /**
     * retryTimes starts at 0 and only increRetry raises it, so this returns true for counts 0
     * through 10. That is eleven true results before it turns false.
     */
    public boolean retry() {
    	return retryTimes <= RETRY_TIMES;
    }
    
    public void increRetry() {
    	retryTimes++;
    }
    
    public int getStatus(){
    	return status;
    }
    
    public String getResolvedUrl() {
        return resolvedUrl;
    }
    
    public boolean isDownloading() {
    	return APP_STATUS_RECEIVING == status;
    }
    
    /**
     * This is also true while the status is still receiving, once a known length has been reached.
     * For example, contentLength 5000 with receivedBytes 5000 counts as done. A contentLength of
     * zero means the length is unknown and never counts as done.
     */
    public boolean isCompleted() {
    	return APP_STATUS_COMPLETED == status || (contentLength != 0 && contentLength <= receivedBytes);
    }
    
    public boolean isWait() {
    	return status == APP_STATUS_WAITING;
    }
    
    public boolean isException() {
    	return APP_STATUS_EXCEPTION == status;
    }
    
    public String getTitle() {
        return title;
    }
    
    public void changeDownloading() {
    	this.status = APP_STATUS_RECEIVING;
    }

    public void changeException() {
    	this.status = APP_STATUS_EXCEPTION;
    }
    
    public void changeWaiting() {
    	this.status = APP_STATUS_WAITING;
    }
    
    public void changeCompleted() {
    	this.status = APP_STATUS_COMPLETED;
    }
    
    public int getReceivedBytes() {
        return receivedBytes;
    }

    public void setReceivedBytes(int receivedBytes) {
        this.receivedBytes = receivedBytes;
    }
    
    public int getContentLength() {
        return contentLength;
    }

    public void setContentLength(int contentLength) {
        this.contentLength = contentLength;
    }

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
