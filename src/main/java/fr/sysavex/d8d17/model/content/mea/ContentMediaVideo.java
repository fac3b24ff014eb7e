/*
 * Parses a VIDEOS element into one URL string per format and serves them through VideoURLs.
 * On-demand items can thus be played by the same code that handles LiveContent. Each recognised
 * child tag fills exactly one field, and a format whose tag is absent returns null from its
 * getter.
 */
package fr.sysavex.d8d17.model.content.mea;

import com.selnozo.library.XmlParser;

import fr.sysavex.d8d17.model.content.VideoURLs;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ContentMediaVideo implements VideoURLs, Serializable {

    private String grande;
    private String petite;
    private String hd;
    private String iphone;
    private String ipad;
    private String hds;
    private String hls;
    private String smooth_streaming;
    private String mobile;

    public static ContentMediaVideo videoUrlsFromXml(XmlPullParser parser) throws XmlPullParserException, IOException {
        ContentMediaVideo video = new ContentMediaVideo();
        parser.require(XmlPullParser.START_TAG, null, "VIDEOS");
        while (parser.nextTag() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // TAILLE is read for every child and is null when the attribute is missing. It is used
            // only to build the name passed to skip for unrecognised tags.
            String taille = parser.getAttributeValue(null, "TAILLE");

            // The spellings matched are GRANDE and PETITE, unlike the GRAND and PETIT of IMAGES.
            if (name.equals("GRANDE")) {
                video.grande = XmlParser.readStringTag(parser, name);
            } else if (name.equals("PETITE")) {
                video.petite = XmlParser.readStringTag(parser, name);
            } else if (name.equals("HD")) {
                video.hd = XmlParser.readStringTag(parser, name);
            } else if (name.equals("IPHONE")) {
                video.iphone = XmlParser.readStringTag(parser, name);
            } else if (name.equals("IPAD")) {
                video.ipad = XmlParser.readStringTag(parser, name);
            } else if (name.equals("SMOOTH_STREAMING")) {
                video.smooth_streaming = XmlParser.readStringTag(parser, name);
            } else if (name.equals("MOBILE")) {
                video.mobile = XmlParser.readStringTag(parser, name);
            } else if (name.equals("HDS")) {
                video.hds = XmlParser.readStringTag(parser, name);
            } else if (name.equals("HLS")) {
                video.hls = XmlParser.readStringTag(parser, name);
            } else {
                // An unknown child <FOO TAILLE="x"> is skipped under the name "FOO/x". Without the
                // attribute, the name becomes "FOO/null".
                XmlParser.skip(parser, name + "/" + taille);
            }
        }
        return video;
    }

    @Override
    public String getGrande() {
        return grande;
    }

    @Override
    public String getPetite() {
        return petite;
    }

    @Override
    public String getHd() {
        return hd;
    }

    @Override
    public String getIphone() {
        return iphone;
    }

    @Override
    public String getIpad() {
        return ipad;
    }

    /**
     * Backed by the SMOOTH_STREAMING tag.
     */
    @Override
    public String getSmoothStreaming() {
        return smooth_streaming;
    }

    @Override
    public String getMobile() {
        return mobile;
    }

    @Override
    public String getHds() {
        return hds;
    }

    @Override
    public String getHls() {
        return hls;
    }
}
