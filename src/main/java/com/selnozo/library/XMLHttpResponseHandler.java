/*
 * Turns a text response into an XmlPullParser on the root element and gives it to the subclass's
 * parser overload. Parse errors go to onFailure with the raw text, and onFinish takes the handler
 * out of RestClient's pending set.
 */
package com.selnozo.library;

import android.util.Xml;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;
import java.io.StringReader;

import org.apache.http.Header;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class XMLHttpResponseHandler extends AsyncHttpResponseHandler {

	public abstract void onSuccess(int statusCode, Header[] headers, XmlPullParser parser) throws XmlPullParserException, IOException;
	
    @Override
    public void onSuccess(int statusCode, Header[] headers, String xmlString) {
    	try {
    		XmlPullParser parser = Xml.newPullParser();
    		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
    		parser.setInput(new StringReader(xmlString));
    		// Moves past the prolog to the first start tag. Exceptions thrown by the subclass
    		// overload are also caught below.
    		parser.nextTag();
    		onSuccess(statusCode, headers, parser);
    	} catch (XmlPullParserException e) {
    		onFailure(e, xmlString);
			e.printStackTrace();
		} catch (IOException e) {
			onFailure(e, xmlString);
			e.printStackTrace();
		} catch (NullPointerException npe) {
			onFailure(npe, xmlString);
			npe.printStackTrace();
		}
    }

    @Override
    public void onFinish() {
        // Without this call, the handler would stay in RestClient's pending set.
        RestClient.release(this);
    }
}
