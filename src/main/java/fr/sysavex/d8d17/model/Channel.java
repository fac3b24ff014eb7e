/*
 * Builds Channel objects with an XML pull parser. channelsFromXml walks a <chaines> element and
 * hands each child to channelFromXml. channelFromXml reads the epg_id attribute of a <chaine>
 * element, passes its <diffusions> child to Diffusion.diffusionsFromXml and skips every other
 * child. Each method expects the parser to be on its start tag and leaves it on the matching end
 * tag.
 */
package fr.sysavex.d8d17.model;

import com.selnozo.library.XmlParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Channel {

    private String epg_id;

    private List<Diffusion> diffusions;

    public Channel() {
    }

    public static Channel channelFromXml(XmlPullParser parser) throws XmlPullParserException, IOException {
        Channel channel = new Channel();

        parser.require(XmlPullParser.START_TAG, null, "chaine");
        channel.epg_id = parser.getAttributeValue(null, "epg_id");

        while (parser.nextTag() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();

            if (name.equals("diffusions")) {
                // With no <diffusions> child this stays null; with several, the last one wins.
                channel.diffusions = Diffusion.diffusionsFromXml(parser);
            }
            else {
                XmlParser.skip(parser, name);
            }
        }
        return channel;
    }

    public static List<Channel> channelsFromXml(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<Channel> channels = new ArrayList<Channel>();

        parser.require(XmlPullParser.START_TAG, null, "chaines");
        while (parser.nextTag() != XmlPullParser.END_TAG) {
            // channelFromXml's require throws if a child of <chaines> is not <chaine>, which stops
            // the whole list.
            channels.add(Channel.channelFromXml(parser));
        }

        return channels;
    }

    /*
     *  Getters
     */


    public String getEpg_id() { return epg_id; }

    public List<Diffusion> getDiffusions() { return diffusions; }

}
