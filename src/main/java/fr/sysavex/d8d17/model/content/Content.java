package fr.sysavex.d8d17.model.content;

import android.content.Context;

import com.selnozo.library.XmlParser;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class wrapping the metadata of a Content
 *
 * This class contains all the fields returned in a content listing response
 */
public class Content extends KarbonContent implements Serializable {

    /**
     * With a null namespace, require() matches CONTENU in any namespace.
     */
    private static final String ns = null;

    /**
     * id comes from the ID attribute and every other field from a child element. Absent elements
     * leave strings and objects null, booleans false and counts 0.
     */
    private String id;
    private String univers;
    private String rubrique;
    private String categorie;
    private String sur_titre;
    private String titre;
    private String sous_titre;
    private String partie;
    private String description;
    private String accroche;
    private String mots_cles;
    private Date date_creation;
    private String mea_itele;
    private boolean exclu;
    private boolean embed;

    private ContentUrlsImage image;
    private ContentUrlsVideo video;

    private int nb_vues;
    private int nb_likes;
    private String note;
    private String watch_type;

    /**
     * Instanciates a content from XML
     * @param parser The instance of XmlPullParser used to parse the input
     * @return an initialized Content instance
     * @throws XmlPullParserException
     * @throws IOException
     * @throws ParseException
     */
    public static Content contentFromXml(XmlPullParser parser)
            throws XmlPullParserException, IOException, ParseException {
        // The parser must be on a CONTENU start tag. On return it is on the matching end tag.
        Content result = new Content();
        parser.require(XmlPullParser.START_TAG, ns, "CONTENU");

        result.id = parser.getAttributeValue(null, "ID");

        while (parser.nextTag() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name.equals("UNIVERS")) {
                result.univers = XmlParser.readStringTag(parser, name);
            } else if (name.equals("CATEGORIE")) {
                result.categorie = XmlParser.readStringTag(parser, name);
            } else if (name.equals("RUBRIQUE")) {
                result.rubrique = XmlParser.readStringTag(parser, name);
            } else if (name.equals("SUR_TITRE")) {
                result.sur_titre = XmlParser.readStringTag(parser, name);
            } else if (name.equals("TITRE")) {
                result.titre = XmlParser.readStringTag(parser, name);
            } else if (name.equals("SOUS-TITRE")) {
                // Some tag names use hyphens (SOUS-TITRE, MOTS-CLES) while most use underscores,
                // so they must be matched exactly as written.
                result.sous_titre = XmlParser.readStringTag(parser, name);
            } else if (name.equals("PARTIE")) {
                result.partie = XmlParser.readStringTag(parser, name);
            } else if (name.equals("DESCRIPTION")) {
                result.description = XmlParser.readStringTag(parser, name);
            } else if (name.equals("ACCROCHE")) {
                result.accroche = XmlParser.readStringTag(parser, name);
            } else if (name.equals("MOTS-CLES")) {
                result.mots_cles = XmlParser.readStringTag(parser, name);
            } else if (name.equals("DATE_CREATION")) {
                // readDateTag can throw ParseException. It propagates out of this method to the
                // caller.
                result.date_creation = XmlParser.readDateTag(parser, name);
            } else if (name.equals("MEA_ITELE")) {
                result.mea_itele = XmlParser.readStringTag(parser, name);
            } else if (name.equals("EXCLU")) {
                result.exclu = XmlParser.readBooleanTag(parser, name);
            } else if (name.equals("EMBED")) {
                result.embed = XmlParser.readBooleanTag(parser, name);
            } else if (name.equals("IMAGE")) {
                // The image and video readers must stop on their element's end tag to keep this
                // loop aligned.
                result.image = ContentUrlsImage.imageUrlsFromXml(parser);
            } else if (name.equals("VIDEO")) {
                result.video = ContentUrlsVideo.videoUrlsFromXml(parser);
            } else if (name.equals("NB_VUES")) {
                result.nb_vues = XmlParser.readIntegerTag(parser, name);
            } else if (name.equals("NB_LIKES")) {
                result.nb_likes = XmlParser.readIntegerTag(parser, name);
            } else if (name.equals("NOTE")) {
                result.note = XmlParser.readStringTag(parser, name);
            } else if (name.equals("OPENGRAPH")) {
                // Only OPENGRAPH/TYPE is kept, as watch_type. The other OPENGRAPH children are
                // skipped.
                parser.require(XmlPullParser.START_TAG, null, "OPENGRAPH");
                while (parser.nextTag() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }
                    String tagname = parser.getName();
                    if (tagname.equals("TYPE")) {
                        result.watch_type = XmlParser.readStringTag(parser, tagname);
                    } else {
                        XmlParser.skip(parser, tagname);
                    }
                }

            } else {
                // Unknown elements are skipped whole, nested children included.
                XmlParser.skip(parser, name);
            }
        }

        return result;
    }

    /**
     * Loops over the different contents to return a list
     * @param parser The instance of XmlPullParser used to parse the input
     * @return a List<Content>
     * @throws XmlPullParserException
     * @throws IOException
     */
    public static List<Content> contentsFromXml(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        // The parser must be on the XML root start tag. Every child must be a CONTENU element, or
        // the require() in contentFromXml throws.
        List<Content> entries = new ArrayList<>();

        parser.require(XmlPullParser.START_TAG, ns, "XML");
        while (parser.nextTag() != XmlPullParser.END_TAG) {
            // A content whose date fails to parse is left out, and the loop goes on with the next
            // tag. An empty root gives an empty list.
            try {
                entries.add(contentFromXml(parser));
            } catch (ParseException e) {
                e.printStackTrace();
                // The rest of the left-out CONTENU is passed over, up to its end tag.
                while (parser.getEventType() != XmlPullParser.END_TAG || !parser.getName().equals("CONTENU")) {
                    parser.next();
                }
            }
        }

        return entries;
    }

    /**
     * Returns id
     * @return the id
     */
    public String getId() {
        return this.id;
    }

    /**
     * Returns univers
     * @return the universe of the content
     */
    public String getUnivers() {
        return this.univers;
    }

    /**
     * Returns rubrique
     * @return the rubrique of the content
     */
    public String getRubrique() {
        return this.rubrique;
    }

    /**
     * Returns the category of the content
     * @return the categorie of the content
     */
    public String getCategorie() {
        return this.categorie;
    }

    /**
     * Returns the super titre of the content
     * @return the super title of the content
     */
    public String getSurTitre() {
        return this.sur_titre;
    }

    /**
     * Returns the titre of the content
     * @return the title of the content
     */
    public String getTitre() {
        return this.titre;
    }

    /**
     * Returns the sous-titre of the content
     * @return the subtitle of the content
     */
    public String getSousTitre() {
        return this.sous_titre;
    }

    /**
     * Returns the partie of the content
     * @return the part of the content
     */
    public String getPartie() {
        return this.partie;
    }

    /**
     * Returns the description of the content
     * @return the description of the content
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * Returns the accroche of the content
     * @return the accroche of the content
     */
    public String getAccroche() {
        return this.accroche;
    }

    /**
     * Returns the mots-cles of the content
     * @return the mots-cles of the content
     */
    public String getMotsCles() {
        return this.mots_cles;
    }

    /**
     * Returns the date_creation of the content
     * @return the date creation of the content
     */
    public Date getDateCreation() {
        return this.date_creation;
    }

    /**
     * Returns the mea_itele of the content
     * @return the mea_itele of the content
     */
    public String getMeaItele() {
        return this.mea_itele;
    }

    /**
     * Returns the exclu of the content
     * @return the exclu of the content
     */
    public boolean isExclu() {
        return this.exclu;
    }

    /**
     * Returns the embed of the content
     * @return the embed of the content
     */
    public boolean isEmbed() {
        return this.embed;
    }

    /**
     * Returns the image of the content
     * @return the image of the content
     */
    public ContentUrlsImage getImage() {
        return this.image;
    }

    /**
     * Returns the videos of the content
     * @return the videos of the content
     */
    @Override
    public ContentUrlsVideo getVideo() {
        return this.video;
    }

    /**
     * Returns the number of views of the content
     * @return the number of views of the content
     */
    public int getNbVues() {
        return this.nb_vues;
    }

    /**
     * Returns the number of likes of the content
     * @return the number of likes of the content
     */
    public int getNbLikes() {
        return this.nb_likes;
    }

    /**
     * Returns the note of the content
     * @return the note of the content
     */
    public String getNote() {
        return this.note;
    }

    /**
     * Returns the watch type of the content
     * @return the "watch" type informations for the content, "video.other" if none
     */
    public String getWatchType() {
        // Null and empty both fall back to the default.
        if (watch_type != null && watch_type.length() > 0) {
            return watch_type;
        }
        return "video.other";
    }

    /**
     * A string representation of this Content instance
     *
     * @return the String representation of the current Content instance
     */
    @Override
    public String toString() {
        return "Content{" +
                "id='" + id + '\'' +
                ", univers='" + univers + '\'' +
                ", rubrique='" + rubrique + '\'' +
                ", categorie='" + categorie + '\'' +
                ", sur_titre='" + sur_titre + '\'' +
                ", titre='" + titre + '\'' +
                ", sous_titre='" + sous_titre + '\'' +
                ", partie='" + partie + '\'' +
                ", description='" + description + '\'' +
                ", accroche='" + accroche + '\'' +
                ", mots_cles='" + mots_cles + '\'' +
                ", date_creation=" + date_creation +
                ", mea_itele='" + mea_itele + '\'' +
                ", exclu=" + exclu +
                ", embed=" + embed +
                ", image=" + image +
                ", video=" + video +
                ", nb_vues=" + nb_vues +
                ", nb_likes=" + nb_likes +
                ", note=" + note +
                ", watch_type=" + watch_type +
                '}';
    }

    /**
     * Implementation of abstract getters from the extended KarbonContent
     */
    @Override
    public String getContentForm() {
        // This feed provides no content form, so this always returns an empty string.
        return "";
    }

    @Override
    public String getCategory(Context context) {
        // String.format renders null as "null". For example, univers SPORT with rubrique FOOT
        // gives "SPORT/FOOT", and a missing rubrique gives "SPORT/null". The context argument is
        // not read here.
        return String.format("%s/%s", getUnivers(), getRubrique());
    }

    @Override
    public int getDuration() {
        // This feed carries no duration, so this always returns 0.
        return 0;
    }

    @Override
    public String getContentIdentifier() {
        // The ID attribute serves as the identifier that getTags appends last.
        return getId();
    }
}
