/*
 * Parses a <CONTENUS> element into a list of Couple objects. Each Couple comes from a <COUPLE>
 * element: its ID_SOURCE and ID_MEDIA attributes plus the text of its <CID> child, with other
 * children skipped. couplesFromXml calls coupleFromXml once per child tag. Each call leaves the
 * parser on that element's end tag, so the outer nextTag loop can go on to the next one.
 */
package fr.sysavex.d8d17.model;

import com.selnozo.library.XmlParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Couple {

	private String id_source;
	
	private String id_media;
	
	private String cid;
	
	public Couple() {
    }

    public static Couple coupleFromXml(XmlPullParser parser) throws XmlPullParserException, IOException {
    	Couple couple = new Couple();

        // require throws XmlPullParserException unless the parser is on <COUPLE>, so any other
        // child of <CONTENUS> stops the whole list.
        parser.require(XmlPullParser.START_TAG, null, "COUPLE");
        couple.id_source = parser.getAttributeValue(null, "ID_SOURCE");
        couple.id_media = parser.getAttributeValue(null, "ID_MEDIA");

        while (parser.nextTag() != XmlPullParser.END_TAG) {
        	if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();

            if (name.equals("CID")) {
               // Without a <CID> child, cid stays null; a repeated one overwrites the earlier
               // value.
               couple.cid = XmlParser.readStringTag(parser, name);
            }
            else {
                XmlParser.skip(parser, name);
            }
        }
        return couple;
    }

    public static List<Couple> couplesFromXml(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<Couple> list = new ArrayList<Couple>();

        parser.require(XmlPullParser.START_TAG, null, "CONTENUS");
        while (parser.nextTag() != XmlPullParser.END_TAG) {
            list.add(Couple.coupleFromXml(parser));
        }
        return list;
    }
	
	public String getIdSource() {
		return this.id_source;
	}
	
	public String getIdMedia() {
		return this.id_media;
	}
	
	public String getCid() {
		return this.cid;
	}
}
