/*
 * Builds a nested page name from a prefix, which is the app name plus the phone or tablet type,
 * and up to four further levels. It stores each level in tracker custom variables 4 to 8 on the
 * shared tracker, then sends the deepest level as pageName.
 */
package unnamed;

import android.content.Context;

import fr.sysavex.d8d17.App;
import fr.sysavex.d8d17.R;

import java.util.Hashtable;

public final class PageTracking {
    public static void trackPage(Context context, String name, String section, String subsection, String item) {
        // A null name skips tracking entirely, so nothing is sent.
        if (name != null) {
            try {
                final AnalyticsTracker tracker = AnalyticsTracker.getInstance();

                String idDevice = App.isPhone() ? "AndroidPhone" : "AndroidTab";

                // The prefix is written onto the shared singleton tracker, so it stays set for
                // later users of that tracker.
                tracker.pageNamePrefix = context.getString(R.string.app_name) + " " + idDevice;

                tracker.setCustomVariable(4, context.getString(R.string.app_name));
                String valuePageName = tracker.pageNamePrefix + " - " + name;
                tracker.setCustomVariable(5, valuePageName);

                // The page name is the deepest level given
                String pageName = valuePageName;
                // Levels only nest: subsection is ignored without section, and item is ignored
                // without subsection. For example, name "Home" and section "News" send "<prefix> -
                // Home - News".
                if (section != null) {
                    String valueCustomCategorie = valuePageName + " - " + section;

                    tracker.setCustomVariable(6, valueCustomCategorie);
                    pageName = valueCustomCategorie;

                    if (subsection != null) {
                        String valueCustomSousSection = valueCustomCategorie + " - " + subsection;

                        tracker.setCustomVariable(7, valueCustomSousSection);
                        pageName = valueCustomSousSection;
                        if (item != null) {
                            String valuCustomItem = valueCustomSousSection + " - " + item;

                            tracker.setCustomVariable(8, valuCustomItem);
                            pageName = valuCustomItem;
                        }
                    }
                }

                Hashtable<String, Object> data = new Hashtable<>();
                data.put("pageName", pageName);

                tracker.track(null, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
