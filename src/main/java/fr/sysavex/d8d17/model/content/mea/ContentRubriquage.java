/*
 * Parses a RUBRIQUAGE element into three classification strings. ContentMEA.getCategory joins them
 * as univers/rubrique/categorie in that order.
 */
package fr.sysavex.d8d17.model.content.mea;

import com.selnozo.library.XmlParser;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ContentRubriquage implements Serializable {
    private String univers;
    private String rubrique;
    private String categorie;

    public static ContentRubriquage rubriquageFromXml(XmlPullParser parser) throws XmlPullParserException, IOException {
        ContentRubriquage r = new ContentRubriquage();
        parser.require(XmlPullParser.START_TAG, null, "RUBRIQUAGE");
        while (parser.nextTag() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // A missing tag leaves its field null, which then appears as "null" inside the
            // category string.
            if (name.equals("UNIVERS")) {
                r.univers = XmlParser.readStringTag(parser, name);
            } else if (name.equals("RUBRIQUE")) {
                r.rubrique = XmlParser.readStringTag(parser, name);
            } else if (name.equals("CATEGORIE")) {
                r.categorie = XmlParser.readStringTag(parser, name);
            } else {
                XmlParser.skip(parser, name);
            }
        }
        return r;
    }

    public String getUnivers() {
        return univers;
    }

    public String getRubrique() {
        return rubrique;
    }

    public String getCategorie() {
        return categorie;
    }

}
