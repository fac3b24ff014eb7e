package fr.sysavex.d8d17.model.content;

import com.selnozo.library.XmlParser;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * ContentUrlsVideo: model object storing informations related to videos
 *
 * Keeps reference to XML fields and providing getter
 */
public class ContentUrlsVideo implements VideoURLs, Serializable {

    /**
     * Holds one URL per TAILLE value of the VIDEO children. A value absent from the feed leaves
     * its field null, and its getter then returns null.
     */
    private String grande;
    private String petite;
    private String hd;
    private String iphone;
    private String ipad;
    private String smooth_streaming;
    private String mobile;
    private String hds;
    private String hls;

    /**
     * Instanciates an object from XML
     * @param parser The XmlPullParser used to parse the input
     * @return an initialized ContentUrlsVideo
     * @throws XmlPullParserException
     * @throws IOException
     */
    public static ContentUrlsVideo videoUrlsFromXml(XmlPullParser parser) throws XmlPullParserException, IOException {
        // The parser must be on the VIDEO start tag. On return it is on the matching end tag,
        // which is where Content.contentFromXml expects it.
        ContentUrlsVideo result = new ContentUrlsVideo();
        parser.require(XmlPullParser.START_TAG, null, "VIDEO");
        while (parser.nextTag() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Dispatch is on the TAILLE attribute, not on the tag name, so every child needs that
            // attribute because equals is called on it directly. A later child with the same
            // TAILLE overwrites the earlier URL.
            String taille = parser.getAttributeValue(null, "TAILLE");
            if (taille.equals("GRANDE")) {
                result.grande = XmlParser.readStringTag(parser, name);
            } else if (taille.equals("PETITE")) {
                result.petite = XmlParser.readStringTag(parser, name);
            } else if (taille.equals("HD")) {
                result.hd = XmlParser.readStringTag(parser, name);
            } else if (taille.equals("IPHONE")) {
                result.iphone = XmlParser.readStringTag(parser, name);
            } else if (taille.equals("IPAD")) {
                result.ipad = XmlParser.readStringTag(parser, name);
            } else if (taille.equals("SMOOTH_STREAMING")) {
                result.smooth_streaming = XmlParser.readStringTag(parser, name);
            } else if (taille.equals("MOBILE")) {
                result.mobile = XmlParser.readStringTag(parser, name);
            } else if (taille.equals("HDS")) {
                result.hds = XmlParser.readStringTag(parser, name);
            } else if (taille.equals("HLS")) {
                result.hls = XmlParser.readStringTag(parser, name);
            } else {
                // Children with unrecognized TAILLE values are skipped whole, so the loop stays on
                // sibling tags.
                XmlParser.skip(parser, name + '/' + taille);
            }
        }
        return result;
    }

    /**
     * Returns the big video URL
     * @return a String containing the big video URL
     */
    @Override
    public String getGrande() {
        return grande;
    }

    /**
     * Returns the small video URL
     * @return a String containing the small video URL
     */
    @Override
    public String getPetite() {
        return petite;
    }

    /**
     * Returns the hd video URL
     * @return a String containing the HD video URL
     */
    @Override
    public String getHd() {
        return hd;
    }

    /**
     * Returns the iPhone video URL
     * @return a String containing the iPhone video URL
     */
    @Override
    public String getIphone() {
        return iphone;
    }

    /**
     * Returns the iPad video URL
     * @return a String containing the iPad video URL
     */
    @Override
    public String getIpad() {
        return ipad;
    }

    /**
     * Gets the smooth streaming video URL
     * @return a String containing the smooth streaming URL
     */
    @Override
    public String getSmoothStreaming() {
        return smooth_streaming;
    }

    /**
     * Gets the mobile video URL
     * @return a String containing the mobile URL
     */
    @Override
    public String getMobile() {
        return mobile;
    }

    /**
     * Gets the HDS video URL
     * @return a String containing the HDS video URL
     */
    @Override
    public String getHds() {
        return hds;
    }

    /**
     * Gets the HLS video URL
     * @return a String containing the HLS video URL
     */
    @Override
    public String getHls() {
        return hls;
    }

}
