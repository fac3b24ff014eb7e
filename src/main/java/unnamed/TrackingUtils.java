package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.text.Normalizer;
import java.util.HashMap;

public class TrackingUtils {

    private static final String TAG = TrackingUtils.class.getSimpleName();

    public static void trackScreen(Context context, String pixelUrl) {
        if (!TextUtils.isEmpty(pixelUrl)) {
            // The library is initialised before every screen hit, so callers need no setup step.
            Analytics.init(context);
            Analytics.setPixelUrl(pixelUrl);
        }
    }

    /**
     * @param isLive                    true si c'est un direct
     * @param videoTitle                titre de la video (ex: |Vaud-il mieux de midi ou au coucher|)
     * @param actionTracking            Action a envoyer pour le tracking (start, play, pause, buffering, finish)
     * @param appName                   Nom de l'application
     * @param site                      site, peut etre null
     * @param entity                    entite, peut etre null
     * @param universe                  nom de l'univers (ex: |tonsens|)
     * @param positioning               nom du positionnement (ex: |magazine|)
     * @param category                  categorie (ex: |special|)
     * @param videoId                   permet d'identifier la video (ex: |brut|)
     */
    public static void trackVideo(boolean isLive, String videoTitle, String actionTracking, String appName, String site, String entity, String universe, String
            positioning, String category, String videoId) {
        // Any Exception from building or sending the hit is swallowed, so tracking failures do not
        // reach the caller.
        try {
            // le videoTitle permet de savoir si l'on peut tracker ou pas
            if (!TextUtils.isEmpty(videoTitle)) {
                // The type is sent as cp_type and also forms the second segment of the page name.
                String type = "vod";
                if (isLive) {
                    type = "live";
                }

                // Spaces become underscores. NFD then splits accented letters into a base letter
                // plus a mark, and the regex drops every non-ASCII char, e.g. "Été midi" becomes
                // "Ete_midi".
                videoTitle = videoTitle.replace(" ", "_");
                videoTitle = Normalizer.normalize(videoTitle, Normalizer.Form.NFD);
                videoTitle = videoTitle.replaceAll("[\\P{ASCII}]", "");

                HashMap<String, String> hashmap = new HashMap<>();

                // videos
                hashmap.put("cp_action", actionTracking);
                hashmap.put("cp_type", type);
                hashmap.put("cp_player", appName);
                hashmap.put("cp_site", site);
                hashmap.put("cp_entite", entity);
                hashmap.put("cp_univers", universe);
                hashmap.put("cp_rubrique", positioning);
                hashmap.put("cp_categorie", category);
                hashmap.put("cp_nomvideo", videoTitle);
                hashmap.put("cp_idvideo", videoId);

                hashmap.put("ns_type", "android");
                // A millisecond timestamp is sent with every video hit.
                hashmap.put("ns__t", String.valueOf(System.currentTimeMillis()));

                Analytics.addProperties(hashmap);

                // The seven parts are joined with dots, e.g.
                // "app.vod.play.tonsens.magazine.special.Ete_midi". A null part appears as "null".
                String nameValue = appName + "." + type + "." + actionTracking + "." + universe + "." + positioning + "." + category + "." + videoTitle;
                HashMap<String, String> pageLabels = new HashMap<>();
                pageLabels.put("pageName", nameValue);
                Analytics.trackView(pageLabels);
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }
}
