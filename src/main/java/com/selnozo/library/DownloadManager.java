/*
 * Runs downloads one at a time over a single HTTPConnector with caching turned on. The manager
 * registers itself as that connector's listener. The head of mQueue is always the request in
 * flight. Each completion or failure callback forwards the result to the head element's own
 * listener, removes it and starts the next one.
 */
package com.selnozo.library;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;

public class DownloadManager implements HTTPConnectorListener {

	private static final String TAG = "HTTPConnector";
	
	/**
	 * Lazily created by getSharedDownloadManager; only the context passed on first creation is
	 * kept.
	 */
	private static DownloadManager sManager;
	private HTTPConnector mConnector;
	private Context mContext;
	/**
	 * Index 0 is the element currently being fetched; callbacks assume this.
	 */
	private List<DownloadElement> mQueue = new ArrayList<DownloadElement>();
	
	public static DownloadManager getSharedDownloadManager(Context context) {
		if (sManager == null) {
			sManager = new DownloadManager(context);
		}
		return sManager;
	}
	
	public DownloadManager(Context context) {
		mContext = context;
		mConnector = new HTTPConnector(this, context);
		mConnector.setCacheEnabled(true);
	}
	
	public HTTPConnector getHTTPConnector() {
		return mConnector;
	}
	
	public byte[] getCachedObject(DownloadElement element) {
		return HTTPConnector.getCachedElement(element.getPathForCachedResource(), element.getValidityDuration(), mContext);
	}
	
	public void preloadElement(DownloadElement element) {
		// Duplicates are detected through DownloadElement.equals, that is by cache path.
		if ((element == null) || (mQueue.contains(element))) {return;}
		
		mQueue.add(element);
		
		// A size of 1 means the queue was empty and nothing is running; otherwise the completion
		// callbacks will reach this element in turn.
		if (mQueue.size() == 1) {
			startNextDownload();
		}
	}
	
	private void startNextDownload() {
		DownloadElement element = mQueue.get(0);
		mConnector.setParametersUsedForCaching(element.getParametersUsedForCaching());
		mConnector.setCachingParameters(element.getTag(), 1000);
		
		mConnector.getObjectAtUrl(element.getUrl(), element.getParameters());
	}
	
	/**
	 * Moves the element to the front and restarts with it; a cancelled previous head stays at
	 * index 1 and is fetched afterwards.
	 */
	public void getObjectForElement(DownloadElement element) {
		
		if (mQueue.size() > 0) {
			mConnector.cancelTask();
		}
		mQueue.remove(element);
		mQueue.add(0, element);
		
		startNextDownload();
		
	}

	@Override
	public void onDataFetched(HTTPConnector connector, byte[] result, HttpResponse response, byte[] cachedResult) {
		DownloadElement element = mQueue.get(0);
		if (element.getListener() != null) {
			element.getListener().onDataFetched(connector, result, response, cachedResult);
		}
		// The head is removed only after its listener returns, so the listener still sees it
		// queued.
		mQueue.remove(0);
		
		if (mQueue.size() > 0) {
			startNextDownload();
		}
	}

	@Override
	public void onFailure(HTTPConnector connector) {
		DownloadElement element = mQueue.get(0);
		if (element.getListener() != null) {
			element.getListener().onFailure(connector);
		}
		mQueue.remove(0);
		
		if (mQueue.size() > 0) {
			startNextDownload();
		}
	}

}
