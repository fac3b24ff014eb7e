/*
 * Holds one download request (URL, POST-style name/value parameters, cache tag, validity duration
 * and callback) together with the cache file path derived from them. The constructor computes that
 * path once through HTTPConnector.computePathForCachedFile, and equals compares only the class and
 * this path. DownloadManager's queue uses that equality in contains and remove to treat two
 * elements with the same derived path as one request.
 */
package com.selnozo.library;

import java.util.List;

import org.apache.http.NameValuePair;

public class DownloadElement {

	private String mUrl;
	private String mTag;
	private List<NameValuePair> mParameters;
	private List<String> mParametersUsedForCaching;
	private HTTPConnectorListener mListener;
	private long mValidityDuration;
	/**
	 * Cache key for this request; the setters for URL, tag or parameters do not recompute it, so
	 * it only changes through its own setter.
	 */
	private String mPathForCachedResource;//cache
	
	public void setUrl(String url) {
		mUrl = url;
	}
	public void setParameters(List<NameValuePair> parameters) {
		mParameters = parameters;
	}
	public void setParametersUsedForCaching(
			List<String> parametersUsedForCaching) {
		mParametersUsedForCaching = parametersUsedForCaching;
	}
	public void setListener(HTTPConnectorListener listener) {
		mListener = listener;
	}
	public void setTag(String tag) {
		mTag = tag;
	}
	public void setValidityDuration(long validityDuration) {
		mValidityDuration = validityDuration;
	}
	public void setPathForCachedResource(String pathForCachedResource) {
		mPathForCachedResource = pathForCachedResource;
	}
	
	/**
	 * The path is derived here from url, tag, params and cachingParams, so build a new element
	 * rather than mutating one when those change.
	 */
	public DownloadElement(String url, List<NameValuePair> params, List<String> cachingParams , String tag, long duration, HTTPConnectorListener listener) {
		mUrl = url;
		mParameters = params;
		mParametersUsedForCaching = cachingParams;
		mTag = tag;
		mListener = listener;
		mValidityDuration = duration;
		mPathForCachedResource = HTTPConnector.computePathForCachedFile(url, tag, params, cachingParams);
	}
	public String getUrl() {
		return mUrl;
	}
	public List<NameValuePair> getParameters() {
		return mParameters;
	}
	public List<String> getParametersUsedForCaching() {
		return mParametersUsedForCaching;
	}
	public HTTPConnectorListener getListener() {
		return mListener;
	}
	public String getTag() {
		return mTag;
	}
	public long getValidityDuration() {
		return mValidityDuration;
	}
	public String getPathForCachedResource() {
		return mPathForCachedResource;
	}
	@Override
	public boolean equals(Object o) {
		
		// Listener, duration and parameter lists are ignored, so elements differing only in
		// callback or validity compare equal.
		return (o.getClass().equals(getClass()) && this.getPathForCachedResource().equals(((DownloadElement) o).getPathForCachedResource()));
	}

}
