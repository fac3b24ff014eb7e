package fr.sysavex.d8d17.model.content;

import com.selnozo.library.XmlParser;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * ContentUrlsImage: model object storing informations related to images
 *
 * Keeps reference to XML fields and provide getters
 */
public class ContentUrlsImage implements Serializable {

    /**
     * Filled from IMAGE children chosen by their TAILLE attribute. The child tag name itself is
     * not checked.
     */
    private String grande;
    private String petite;

    /**
     * Instanciates an object from XML
     * @param parser The XmlPullParser instance used to parse the input
     * @return an initialized ContentUrlsImage
     * @throws XmlPullParserException
     * @throws IOException
     */
    public static ContentUrlsImage imageUrlsFromXml(XmlPullParser parser) throws XmlPullParserException, IOException {
        ContentUrlsImage result = new ContentUrlsImage();
        parser.require(XmlPullParser.START_TAG, null, "IMAGE");
        while (parser.nextTag() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Each child is expected to carry TAILLE, since equals is called on it directly. A
            // later child with the same TAILLE overwrites the earlier one. Other TAILLE values are
            // skipped.
            String taille = parser.getAttributeValue(null, "TAILLE");
            if (taille.equals("GRANDE")) {
                result.grande = XmlParser.readStringTag(parser, name);
            } else if (taille.equals("PETITE")) {
                result.petite = XmlParser.readStringTag(parser, name);
            } else {
                XmlParser.skip(parser, name + '/' + taille);
            }
        }
        return result;
    }

    /**
     * Gets the grande url
     * @return the URL for the big image
     */
    public String getGrande() {
        return grande;
    }

    /**
     * Gets the petite url
     * @return the URL for the small image
     */
    public String getPetite() {
        return petite;
    }
}
