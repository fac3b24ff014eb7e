package com.selnozo.library;

import org.apache.http.HttpResponse;

/**
 * Receives the outcome of an {@link HTTPConnector} request.
 */
public interface HTTPConnectorListener {

    /** The body from the network, the response, and the cached copy when the body was empty. */
    void onDataFetched(HTTPConnector connector, byte[] data, HttpResponse response, byte[] cachedData);

    void onFailure(HTTPConnector connector);
}
