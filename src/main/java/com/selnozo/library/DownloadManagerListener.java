/*
 * Callbacks reporting a DownloadElement's received bytes or its failure.
 */
package com.selnozo.library;

public interface DownloadManagerListener {
	
	public void onReceiveData(byte[] data, DownloadElement element);
	public void onFail(DownloadElement element);
	

}
