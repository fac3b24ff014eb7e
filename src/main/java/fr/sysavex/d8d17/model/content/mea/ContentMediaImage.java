/*
 * Reads an IMAGES element into a large and a small image URL string. Both stay null when their tag
 * is absent, and other children are skipped.
 */
package fr.sysavex.d8d17.model.content.mea;

import com.selnozo.library.XmlParser;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ContentMediaImage implements Serializable {
    private String grande;
    private String petite;

    public static ContentMediaImage imageUrlsFromXml(XmlPullParser parser) throws XmlPullParserException, IOException {
        ContentMediaImage image = new ContentMediaImage();
        parser.require(XmlPullParser.START_TAG, null, "IMAGES");
        while (parser.nextTag() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // The tags matched are GRAND and PETIT, not the GRANDE and PETITE spellings that
            // VIDEOS uses. A GRANDE child here would be skipped, leaving grande null.
            if (name.equals("GRAND")) {
                image.grande = XmlParser.readStringTag(parser, name);
            } else if (name.equals("PETIT")) {
                image.petite = XmlParser.readStringTag(parser, name);
            } else {
                XmlParser.skip(parser, name);
            }
        }
        return image;
    }

    public String getGrande() {
        return grande;
    }

    public String getPetite() {
        return petite;
    }
}
