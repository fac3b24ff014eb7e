/*
 * Parses broadcast entries from XML and works out their start and end times. diffusionsFromXml
 * reads a <diffusions> element one <diffusion> child at a time. diffusionFromXml takes identifier
 * attributes from the element and the text of known child tags, skipping the rest.
 * diffusionsFromChannel starts from a <chaine> element and moves to its first child. getStartDate
 * joins date and horaire and parses them with a shared pattern; getEndDate adds duree minutes.
 */
package fr.sysavex.d8d17.model;

import com.selnozo.library.XmlParser;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Diffusion {

    private String diff_id;
    private String progid;

    private String nom_chaine;
    private String titre;
    private String date;
    private String horaire;
    private String image;
    private int duree;
    private String csa;

    private String epg_id;

    /*
     *  TV guide
     */
    private String numaffaire;
    private String numprogramme;

    /**
     * Created on the first getStartDate call and then shared by every instance.
     */
    private static DateFormat format = null;

    private static DateFormat getDateFormat() {
        if (format == null) {
            // Expects date as year-month-day and horaire as hour:minute:second, joined by one
            // space in getStartDate.
            format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
        }
        return format;
    }

    public Diffusion() {
    }

    public static Diffusion diffusionFromXml(XmlPullParser parser) throws XmlPullParserException, IOException {
        Diffusion diffusion = new Diffusion();

        parser.require(XmlPullParser.START_TAG, null, "diffusion");
        diffusion.diff_id = parser.getAttributeValue(null, "diff_id");
        // numaffaire and numprogramme are read from attributes, not child tags; hasTVGuideId
        // depends on them.
        diffusion.numaffaire = parser.getAttributeValue(null, "numaffaire");
        diffusion.numprogramme = parser.getAttributeValue(null, "numprogramme");
        diffusion.progid = parser.getAttributeValue(null, "progid");

        while (parser.nextTag() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();

            if (name.equals("epg_id")) {
                diffusion.epg_id = XmlParser.readStringTag(parser, name);
            }
            else if (name.equals("nom_chaine")) {
                diffusion.nom_chaine = XmlParser.readStringTag(parser, name);
            }
            else if (name.equals("titre")) {
                diffusion.titre = XmlParser.readStringTag(parser, name);
            }
            else if (name.equals("date")) {
                diffusion.date = XmlParser.readStringTag(parser, name);
            }
            else if (name.equals("horaire")) {
                diffusion.horaire = XmlParser.readStringTag(parser, name);
            }
            else if (name.equals("duree")) {
                String duree_str = XmlParser.readStringTag(parser, name);
                // A value such as "PT90M" becomes "90" once "PT" and "M" are removed, so duree is
                // 90. Any other leftover characters make Integer.valueOf throw
                // NumberFormatException, which is not caught here.
                diffusion.duree = Integer.valueOf(duree_str.replace("PT", "").replace("M", ""));
            }
            else if (name.equals("csa")) {
                diffusion.csa = XmlParser.readStringTag(parser, name);
            }
            else if (name.equals("image")) {
                diffusion.image = XmlParser.readStringTag(parser, name);
            }
            else {
                XmlParser.skip(parser, name);
            }
        }
        return diffusion;
    }

    public static List<Diffusion> diffusionsFromXml(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<Diffusion> list = new ArrayList<Diffusion>();

        parser.require(XmlPullParser.START_TAG, null, "diffusions");
        while (parser.nextTag() != XmlPullParser.END_TAG) {
            list.add(Diffusion.diffusionFromXml(parser));
        }
        return list;
    }

    /**
     * <diffusions> must be the first element in <chaine>; whitespace before it is skipped by
     * nextTag(). The chaine's epg_id is not read.
     */
    public static List<Diffusion> diffusionsFromChannel(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, "chaine");
        parser.nextTag();

        return Diffusion.diffusionsFromXml(parser);
    }

    /*
     *  Getters
     */

    public String getDiffId() { return diff_id; }
    public void setDiffId(String diffid) { diff_id = diffid; }
    public String getEpgId() { return epg_id; }

    public String getNomChaine() { return nom_chaine; }

    public String getTitre() { return titre; }

    public String getDate() { return date; }

    public Date getStartDate() {
        Date date;
        try {
            // Input that does not match the pattern prints the stack trace and returns null.
            date = getDateFormat().parse(getDate() + " " + getHoraire());
        } catch (ParseException e) {
            e.printStackTrace();
            date = null;
        }
        return date;
    }

    public Date getEndDate() {
        // With duree 90, the end is 90 × 60 × 1000 = 5,400,000 ms after the start.
        return new Date(getStartDate().getTime() + getDuree() * 60 * 1000);
    }

    public String getHoraire() { return horaire; }

    public String getImage() { return image; }

    public int getDuree() { return duree; }

    public String getCsa() { return csa; }

    /*
     *  TV guide
     */
    public boolean hasTVGuideId() {
        // Both numbers must be present, and neither may be "0".
        return numaffaire != null && !numaffaire.equals("0") &&
               numprogramme != null && !numprogramme.equals("0");
    }

    public String getNumaffaire() {
        return this.numaffaire;
    }

    public String getNumprogramme() {
        return this.numprogramme;
    }

    public String getProgid() { return this.progid; }

}
