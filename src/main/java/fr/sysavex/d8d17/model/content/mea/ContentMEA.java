/*
 * Models one content item read from XML and adapts it to KarbonContent. contentFromXml reads an
 * element whose tag name the caller supplies. It fills the id, type, chain flag and URL directly,
 * and delegates INFOS, MEDIA, RUBRIQUAGE and PUB to their own parsers. contentsFromXml reads a
 * list element by calling contentFromXml for each child. The KarbonContent overrides derive the
 * category from the rubriquage and the video URLs from the media, so they rely on those elements
 * having been present.
 */
package fr.sysavex.d8d17.model.content.mea;

import android.content.Context;

import com.selnozo.library.XmlParser;

import fr.sysavex.d8d17.model.content.KarbonContent;
import fr.sysavex.d8d17.model.content.Pub;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ContentMEA extends KarbonContent implements Serializable {

    /**
     * A null namespace makes require skip the namespace check and compare only the tag name.
     */
    private static final String NAMESPACE = null;

    private String mId;
    private String mType;
    private ContentMEAInfos mInfos;
    private boolean mChaine;
    private ContentMedia mMedia;
    private ContentRubriquage mRubriquage;
    private Pub mPub;
    private String mUrl;
    
    /**
     * The item tag name is a parameter, so the same parser reads items whose element names differ.
     * mChaine stays false and the object fields stay null when their tags are absent.
     */
    public static ContentMEA contentFromXml(XmlPullParser parser, final String key) throws XmlPullParserException, IOException, ParseException {
        ContentMEA c = new ContentMEA();
        parser.require(XmlPullParser.START_TAG, NAMESPACE, key);
        while (parser.nextTag() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            
            if (name.equals("ID")) {
                c.mId = XmlParser.readStringTag(parser, name);
            } else if (name.equals("TYPE")) {
                c.mType = XmlParser.readStringTag(parser, name);
            } else if (name.equals("INFOS")) {
                c.mInfos = ContentMEAInfos.infosFromXml(parser);
            } else if (name.equals("CHAINE")) {
                c.mChaine = XmlParser.readBooleanTag(parser, name);
            } else if (name.equals("MEDIA")) {
                c.mMedia = ContentMedia.mediaFromXml(parser);
            } else if (name.equals("RUBRIQUAGE")) {
                c.mRubriquage = ContentRubriquage.rubriquageFromXml(parser);
            } else if (name.equals("PUB")) {
                c.mPub = Pub.pubFromXml(parser);
            } else if (name.equals("URL")) {
                c.mUrl = XmlParser.readStringTag(parser, name);
            } else {
                XmlParser.skip(parser, name);
            }
        }
        return c;
    }
    
    public String getId() {
        return mId;
    }

    public String getType() {
        return mType;
    }

    public ContentMEAInfos getInfos() {
        return mInfos;
    }

    public boolean isChaine() {
        return mChaine;
    }

    public ContentMedia getMedia() {
        return mMedia;
    }

    public ContentRubriquage getRubriquage() {
        return mRubriquage;
    }

    public Pub getPub() {
        return mPub;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Each child of the listeKey element must be named premierKey, or require throws
     * XmlPullParserException and the whole list read fails. A ParseException from one item is
     * printed and that item is left out. An empty list element yields an empty list.
     */
    public static List<ContentMEA> contentsFromXml(XmlPullParser parser,
            final String listeKey, final String premierKey) throws XmlPullParserException, IOException {
        List<ContentMEA> contents = new ArrayList<ContentMEA>();
        parser.require(XmlPullParser.START_TAG, NAMESPACE, listeKey);
        while (parser.nextTag() != XmlPullParser.END_TAG) {
            try {
                contents.add(ContentMEA.contentFromXml(parser, premierKey));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return contents;
    }

    @Override
    public String getContentForm() {
        return "";
    }

    @Override
    public String getCategory(Context context) {
        // The rubriquage parts are joined with slashes: univers "A", rubrique "B" and categorie
        // "C" give "A/B/C". A missing part prints as "null". If RUBRIQUAGE was absent,
        // getRubriquage() is null and this throws NullPointerException.
        return String.format(
                "%s/%s/%s",
                this.getRubriquage().getUnivers(),
                this.getRubriquage().getRubrique(),
                this.getRubriquage().getCategorie()
                );
    }

    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public String getContentIdentifier() {
        // The identifier is the ID tag's text.
        return mId;
    }

    @Override
    public ContentMediaVideo getVideo() {
        // This narrows the VideoURLs return type to ContentMediaVideo. It throws
        // NullPointerException when MEDIA was absent, and returns null when MEDIA had no VIDEOS
        // child.
        return this.getMedia().getVideos();
    }
}
