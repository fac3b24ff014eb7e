/*
 * Parses a NOTE element into rating data. The authorisation flag and the average are kept as raw
 * strings, and the vote count is read as an int that stays 0 when absent.
 */
package fr.sysavex.d8d17.model.content.mea;

import com.selnozo.library.XmlParser;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ContentNote implements Serializable {
    private String autoriser;
    private String moyenne;
    private int nb_votes;

    public static ContentNote noteFromXml(XmlPullParser parser) throws XmlPullParserException, IOException {
        ContentNote n = new ContentNote();
        parser.require(XmlPullParser.START_TAG, null, "NOTE");
        while (parser.nextTag() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("AUTORISER")) {
                n.autoriser = XmlParser.readStringTag(parser, name);
            } else if (name.equals("MOYENNE")) {
                // The average is stored as text with no numeric parsing here, so callers must
                // convert it themselves.
                n.moyenne = XmlParser.readStringTag(parser, name);
            } else if (name.equals("NB_VOTES")) {
                n.nb_votes = XmlParser.readIntegerTag(parser, name);
            } else {
                XmlParser.skip(parser, name);
            }
        }
        return n;
    }

    public String getAutoriser() {
        return autoriser;
    }

    public String getMoyenne() {
        return moyenne;
    }

    public int getNbVotes() {
        return nb_votes;
    }
}
