/*
 * Parses an INFOS element into descriptive data. Description, author and embed are text. View,
 * like and part counts are integers, and NOTE and TITRAGE are handed to their own parsers. The
 * TYPE child of OPENGRAPH is read inline and served by getWatchType with a default. Unknown
 * children at either level are skipped.
 */
package fr.sysavex.d8d17.model.content.mea;

import com.selnozo.library.XmlParser;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ContentMEAInfos implements Serializable {

    private String mDescription;
    /**
     * The int fields stay 0 when their tag is absent, so a missing count cannot be told apart from
     * a real zero.
     */
    private int mNbVues;
    private int mNbLikes;
    private ContentNote mNote;
    private ContentTitrage mTitrage;
    private String mAuteur;
    private int mPartie;
    private String mEmbed;
    private String mWatchType;

    public static ContentMEAInfos infosFromXml(XmlPullParser parser) throws XmlPullParserException, IOException {
        ContentMEAInfos infos = new ContentMEAInfos();
        parser.require(XmlPullParser.START_TAG, null, "INFOS");
        while (parser.nextTag() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            
            if (name.equals("DESCRIPTION")) {
                infos.mDescription = XmlParser.readStringTag(parser, name);
            } else if (name.equals("NB_VUES")) {
                infos.mNbVues = XmlParser.readIntegerTag(parser, name);
            } else if (name.equals("NB_LIKES")) {
                infos.mNbLikes = XmlParser.readIntegerTag(parser, name);
            } else if (name.equals("NOTE")) {
                infos.mNote = ContentNote.noteFromXml(parser);
            } else if (name.equals("TITRAGE")) {
                infos.mTitrage = ContentTitrage.titrageFromXml(parser);
            } else if (name.equals("AUTEUR")) {
                infos.mAuteur = XmlParser.readStringTag(parser, name);
            } else if (name.equals("PARTIE")) {
                infos.mPartie = XmlParser.readIntegerTag(parser, name);
            } else if (name.equals("EMBED")) {
                infos.mEmbed = XmlParser.readStringTag(parser, name);
            } else if (name.equals("OPENGRAPH")) {
                parser.require(XmlPullParser.START_TAG, null, "OPENGRAPH");
                // Only TYPE is kept from OPENGRAPH, and its other children are skipped. The inner
                // loop ends on OPENGRAPH's end tag, which the outer loop's next nextTag call then
                // moves past.
                while (parser.nextTag() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }
                    String openGraphTagName = parser.getName();
                    // This TYPE is the OPENGRAPH child. It is separate from the TYPE that
                    // ContentMEA reads at item level.
                    if (openGraphTagName.equals("TYPE")) {
                        infos.mWatchType = XmlParser.readStringTag(parser, openGraphTagName);
                    } else {
                        XmlParser.skip(parser, openGraphTagName);
                    }
                }
            } else {
                XmlParser.skip(parser, name);
            }
        }
        return infos;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getNbVues() {
        return mNbVues;
    }

    public int getNbLikes() {
        return mNbLikes;
    }

    public ContentNote getNote() {
        return mNote;
    }

    public ContentTitrage getTitrage() {
        return mTitrage;
    }

    public String getAuteur() {
        return mAuteur;
    }

    public int getPartie() {
        return mPartie;
    }

    public String getEmbed() {
        return mEmbed;
    }

    /**
     * An empty string counts as missing too: both null and "" yield "video.other".
     */
    public String getWatchType() {
        // Return the watch type, "video.other" if it doesn't have one
        return mWatchType != null && mWatchType.length() > 0 ? mWatchType : "video.other";
    }

}
