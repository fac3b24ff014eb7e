/*
 * Parses a TITRAGE element into a title and a subtitle string, skipping any other children.
 */
package fr.sysavex.d8d17.model.content.mea;

import com.selnozo.library.XmlParser;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ContentTitrage implements Serializable {
    private String titre;
    private String sous_titre;

    public static ContentTitrage titrageFromXml(XmlPullParser parser) throws XmlPullParserException, IOException {
        ContentTitrage t = new ContentTitrage();
        // The parser must be on the TITRAGE start tag, as ContentMEAInfos ensures before calling.
        parser.require(XmlPullParser.START_TAG, null, "TITRAGE");
        while (parser.nextTag() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("TITRE")) {
                t.titre = XmlParser.readStringTag(parser, name);
            } else if (name.equals("SOUS_TITRE")) {
                // SOUS_TITRE feeds getSousTitre. It stays null when the tag is absent.
                t.sous_titre = XmlParser.readStringTag(parser, name);
            } else {
                XmlParser.skip(parser, name);
            }
        }
        return t;
    }

    public String getTitre() {
        return titre;
    }

    public String getSousTitre() {
        return sous_titre;
    }
}
