/*
 * Turns a string-based async HTTP response handler into a typed one: the body is parsed by Jackson
 * into the type given by the TypeReference, ignoring unknown JSON properties, then handed to the
 * abstract typed onSuccess. When the handler finishes, it hands itself to RestClient.release.
 */
package com.selnozo.library;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONException;

public abstract class JacksonHttpResponseHandler<T> extends AsyncHttpResponseHandler {
	private TypeReference<T> mType;
	private ObjectMapper mMapper = new ObjectMapper();

	public JacksonHttpResponseHandler(TypeReference<T> type) {
		this.mType = type;
		this.mMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseBody) {
		try {
			onSuccess(statusCode, headers, this.mMapper.readValue(responseBody, this.mType));
		} catch (IOException e) {
			// Any Jackson parse or mapping error is reported as a JSONException through onFailure,
			// with the raw body; the typed onSuccess is then not called.
			this.onFailure(new JSONException("Could not cast content to demanded type"), responseBody);
			e.printStackTrace();
		}
	}

	public abstract void onSuccess(int statusCode, Header[] headers, T response);

	@Override
	public void onFinish() {
		RestClient.release(this);
	}
}
