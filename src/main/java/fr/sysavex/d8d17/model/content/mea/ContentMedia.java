/*
 * Parses a MEDIA element by handing its IMAGES child to ContentMediaImage and its VIDEOS child to
 * ContentMediaVideo. Either field stays null when its child is missing. ContentMEA.getVideo
 * returns that null as it is.
 */
package fr.sysavex.d8d17.model.content.mea;

import com.selnozo.library.XmlParser;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ContentMedia implements Serializable {
    private ContentMediaImage mImages;
    private ContentMediaVideo mVideos;

    public static ContentMedia mediaFromXml(XmlPullParser parser) throws XmlPullParserException, IOException {
        ContentMedia m = new ContentMedia();
        parser.require(XmlPullParser.START_TAG, null, "MEDIA");
        while (parser.nextTag() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // If IMAGES or VIDEOS repeats, the later one replaces the earlier result.
            if (name.equals("IMAGES")) {
                m.mImages = ContentMediaImage.imageUrlsFromXml(parser);
            } else if (name.equals("VIDEOS")) {
                m.mVideos = ContentMediaVideo.videoUrlsFromXml(parser);
            } else {
                XmlParser.skip(parser, name);
            }
        }
        return m;
    }

    public ContentMediaImage getImages() {
        return mImages;
    }

    public ContentMediaVideo getVideos() {
        return mVideos;
    }
}
