/*
 * Reads typed values from simple XML elements. Each read expects the parser on the element's start
 * tag and leaves it on the matching end tag, so calls can be chained in document order.
 */
package com.selnozo.library;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlParser {

	private final static DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
	private final static DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.FRANCE);  
	/**
	 * A null namespace makes require skip the namespace check.
	 */
	private static final String ns = null;
	
	public static String readStringTag(XmlPullParser parser, String tag)
			throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, tag);
		String value = readText(parser);
		parser.require(XmlPullParser.END_TAG, ns, tag);
		return value;
	}

	public static String readText(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		String result = "";
		// An empty element gives "" and leaves the parser already on its end tag. An element
		// holding a child tag fails at readStringTag's END_TAG check.
		if (parser.next() == XmlPullParser.TEXT) {
			result = parser.getText();
			parser.nextTag();
		}
		return result;
	}
	
	public static Date readDateTag(XmlPullParser parser, String tag)
			throws XmlPullParserException, IOException, ParseException {
		String value = XmlParser.readStringTag(parser, tag);
		return dateFormat.parse(value);
	}
	
	public static Date readTimeTag(XmlPullParser parser, String tag)
			throws XmlPullParserException, IOException, ParseException {
		String value = XmlParser.readStringTag(parser, tag);
		return timeFormat.parse(value);
	}
	
	public static boolean readBooleanTag(XmlPullParser parser, String tag)
			throws XmlPullParserException, IOException {
		String value = XmlParser.readStringTag(parser, tag);
		// Only the exact text "1" counts as true. "true", " 1" and "" all give false.
		return value.equals("1");
	}
	
	public static int readIntegerTag(XmlPullParser parser, String tag)
			throws XmlPullParserException, IOException {
		String value = XmlParser.readStringTag(parser, tag);
		// An empty element gives 0. Text that is not a number throws NumberFormatException, which
		// is not caught here.
		return (value == null || value.length() == 0) ? 0 : Integer.valueOf(value);
	}
	
	public static void skip(XmlPullParser parser, String parentNode)
			throws XmlPullParserException, IOException {

		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		// Counts nesting from the current start tag. For <a><b/></a>, depth goes 2 at the start of
		// b, 1 at its end and 0 at </a>, where the loop stops with the parser on </a>.
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			}
		}
	}
}
