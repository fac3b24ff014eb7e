package fr.sysavex.d8d17.model;

import com.selnozo.library.XmlParser;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Programme: model object to store information related to a programme
 *
 * Keeps references to XML fields and provide easy access with a getter
 */
public class Programme {

    /**
     * These three come from attributes of the programme element. All other fields come from child
     * elements.
     */
    private String prog_id;
    private String numprogramme;
    private String numaffaire;
    private String titre;
    private String sous_titre;
    private String nationalite;
    private String genre;
    private String synopsis;
    private int duree;
    private String saison;
    private String annee_production;
    private String episode;
    private List<Diffusion> diffusions;

    /**
     * Instanciates a Programme from XML
     * @param parser The XmlPullParser instance used to parse the input
     * @return an initialized Programme instance
     * @throws XmlPullParserException
     * @throws IOException
     */
    public static Programme programmeFromXml(XmlPullParser parser) throws XmlPullParserException, IOException {
        // The parser must sit on the programme start tag. On return it sits on the matching end
        // tag.
        Programme programme = new Programme();
        parser.require(XmlPullParser.START_TAG, null, "programme");

        programme.prog_id = parser.getAttributeValue(null, "prog_id");
        programme.numprogramme = parser.getAttributeValue(null, "numprogramme");
        programme.numaffaire = parser.getAttributeValue(null, "numaffaire");

        // Each branch consumes its child up to that child's end tag. The next nextTag() therefore
        // lands on a sibling, or on the programme end tag, which ends the loop. Missing children
        // leave strings and diffusions null. A repeated child overwrites the earlier value.
        while (parser.nextTag() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String tagName = parser.getName();
                if (tagName.equals("titre")) {
                    programme.titre = XmlParser.readStringTag(parser, tagName);
                } else if (tagName.equals("sous_titre")) {
                    programme.sous_titre = XmlParser.readStringTag(parser, tagName);
                } else if (tagName.equals("nationalite")) {
                    programme.nationalite = XmlParser.readStringTag(parser, tagName);
                } else if (tagName.equals("genre")) {
                    programme.genre = XmlParser.readStringTag(parser, tagName);
                } else if (tagName.equals("synopsis")) {
                    programme.synopsis = XmlParser.readStringTag(parser, tagName);
                } else if (tagName.equals("duree")) {
                    // Read as an int. When the tag is absent duree keeps the default 0.
                    programme.duree = XmlParser.readIntegerTag(parser, tagName);
                } else if (tagName.equals("saison")) {
                    programme.saison = XmlParser.readStringTag(parser, tagName);
                } else if (tagName.equals("annee_production")) {
                    programme.annee_production = XmlParser.readStringTag(parser, tagName);
                } else if (tagName.equals("episode")) {
                    programme.episode = XmlParser.readStringTag(parser, tagName);
                } else if (tagName.equals("diffusions")) {
                    // Diffusion.diffusionsFromXml must stop on the diffusions end tag, or this
                    // loop loses its place.
                    programme.diffusions = Diffusion.diffusionsFromXml(parser);
                } else {
                    // Unknown children are skipped whole, so new tags in the feed do not break
                    // parsing.
                    XmlParser.skip(parser, tagName);
                }
            }
        }

        return programme;
    }

    /**
     * Gets prog_id
     * @return a String containing the prog_id
     */
    public String getProgId() {
        return prog_id;
    }

    /**
     * Gets numprogramme
     * @return a String containing numprogramme
     */
    public String getNumProgramme() {
        return numprogramme;
    }

    /**
     * Gets numaffaire
     * @return a String containing numaffaire
     */
    public String getNumAffaire() {
        return numaffaire;
    }

    /**
     * Gets titre
     * @return a String containing titre
     */
    public String getTitre() {
        return titre;
    }

    /**
     * Gets sous_titre
     * @return a String containing sous_titre
     */
    public String getSousTitre() {
        return sous_titre;
    }

    /**
     * Gets nationalite
     * @return a String containing nationalite
     */
    public String getNationalite() {
        return nationalite;
    }

    /**
     * Gets genre
     * @return a String containing genre
     */
    public String getGenre() {
        return genre;
    }

    /**
     * Gets synopsis
     * @return a String containing synopsis
     */
    public String getSynopsis() {
        return synopsis;
    }

    /**
     * Gets duree
     * @return an int containing duree
     */
    public int getDuree() {
        return duree;
    }

    /**
     * Gets the saison
     * @return a String containing saison
     */
    public String getSaison() {
        return saison;
    }

    /**
     * Gets the annee_production
     * @return a String containing annee_production
     */
    public String getAnneeProduction() {
        return annee_production;
    }

    /**
     * Gets episode
     * @return a String containing episode
     */
    public String getEpisode() {
        return episode;
    }

    /**
     * Gets diffusions
     * @return a List of Diffusion
     */
    public List<Diffusion> getDiffusions() {
        return diffusions;
    }
}
