package unnamed;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An XML document (VMAP or VAST) turned into JSON: each element is a key under its qualified name,
 * prefix included ("vmap:AdBreak"); attributes are keys; the text of an element that has
 * attributes or children goes under "content", an element with text only becomes a plain string;
 * repeated siblings become an array. CDATA is read as text.
 */
public final class AdParser {
    /**
     * The document: one key, the root element.
     */
    public final JSONObject json;
    /**
     * The same document, as the ad loader reads it.
     */
    public final JSONObject ads;

    private AdParser(JSONObject json) {
        this.json = json;
        this.ads = json;
    }

    public static final class AdParserBuilder {
        private final String xml;

        public AdParserBuilder(String xml) {
            this.xml = xml;
        }

        public AdParser build() throws XmlPullParserException, IOException, JSONException {
            // Namespace processing is turned off, so names keep their prefix.
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(this.xml));
            JSONObject root = new JSONObject();
            while (parser.next() != XmlPullParser.START_TAG) {
                if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                    throw new XmlPullParserException("no root element");
                }
            }
            root.put(parser.getName(), readElement(parser));
            return new AdParser(root);
        }

        /**
         * Reads the element the parser stands on, up to its end tag.
         */
        private static Object readElement(XmlPullParser parser) throws XmlPullParserException, IOException, JSONException {
            JSONObject element = new JSONObject();
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                element.put(parser.getAttributeName(i), parser.getAttributeValue(i));
            }
            StringBuilder text = new StringBuilder();
            int event;
            while ((event = parser.next()) != XmlPullParser.END_TAG) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    element.accumulate(name, readElement(parser));
                } else if (event == XmlPullParser.TEXT) {
                    text.append(parser.getText());
                } else if (event == XmlPullParser.END_DOCUMENT) {
                    throw new XmlPullParserException("unexpected end of document");
                }
            }
            String content = text.toString().trim();
            if (element.length() == 0) {
                return content;
            }
            if (content.length() > 0) {
                element.put("content", content);
            }
            return element;
        }
    }
}
