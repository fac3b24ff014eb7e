/*
 * Builds an advertising block from a PUB XML element. pave, billboard and page id are read as
 * plain strings. A nested HABILLAGE element is handed to Habillage, which reads a visual and a
 * destination the same way. Both parsers need the parser positioned on their own start tag, and
 * both read children until the matching end tag. Unknown children are skipped through
 * XmlParser.skip, and any field whose tag is absent stays null.
 */
package fr.sysavex.d8d17.model.content;

import com.selnozo.library.XmlParser;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Pub implements Serializable {
	private String pave;
	private Habillage habillage;
	private String billboard;
	private String pageId;

	public static Pub pubFromXml(XmlPullParser parser) throws XmlPullParserException, IOException, ParseException {
		Pub p = new Pub();
	    // require throws XmlPullParserException unless the parser sits on a START_TAG named PUB.
	    // The null namespace means the namespace is not checked.
	    parser.require(XmlPullParser.START_TAG, null, "PUB");
	    // The loop stops at the first END_TAG that nextTag returns. Each branch must therefore
	    // consume its child through that child's end tag, so that the end tag reached is PUB's
	    // own.
	    while (parser.nextTag() != XmlPullParser.END_TAG) {
	        if (parser.getEventType() != XmlPullParser.START_TAG) {
	            continue;
	        }
	        String name = parser.getName();
	        
	        // If a tag repeats, the last occurrence wins, because each branch simply overwrites
	        // its field.
	        if (name.equals("PAVE")) {
	            p.pave = XmlParser.readStringTag(parser, name);
	        } else if (name.equals("HABILLAGE")) {
	            p.habillage = Habillage.habillageFromXml(parser);
	        } else if (name.equals("BILLBOARD")) {
	            p.billboard = XmlParser.readStringTag(parser, name);
	        } else if (name.equals("PAGEID")) {
	            p.pageId = XmlParser.readStringTag(parser, name);
	        } else {
                // Unrecognised children are passed to skip so that an unexpected tag does not stop
                // the loop early.
                XmlParser.skip(parser, name);
            }
	    }
	    return p;
	}

    public String getPave() {
        return pave;
    }

    public String getBillboard() {
        return billboard;
    }

    public Habillage getHabillage() {
        return habillage;
    }

    public String getPageId() {
        return pageId;
    }

    /**
     * Holds the visual and destination strings of a HABILLAGE child. It is parsed with the same
     * loop as Pub.
     */
    static class Habillage implements Serializable {
        private String visuel;
        private String destination;

        public static Habillage habillageFromXml(XmlPullParser parser) throws XmlPullParserException, IOException, ParseException {
            Habillage h = new Habillage();
            // The parser must already be on the HABILLAGE start tag, which Pub.pubFromXml
            // guarantees by dispatching on that name.
            parser.require(XmlPullParser.START_TAG, null, "HABILLAGE");
            while (parser.nextTag() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.equals("VISUEL")) {
                    h.visuel = XmlParser.readStringTag(parser, name);
                } else if (name.equals("DESTINATION")) {
                    h.destination = XmlParser.readStringTag(parser, name);
                } else {
                    XmlParser.skip(parser, name);
                }
            }
            return h;
        }

        public String getVisuel() {
            return visuel;
        }

        public String getDestination() {
            return destination;
        }
    }
}
