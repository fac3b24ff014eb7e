package unnamed;

import android.content.Context;

/**
 * Starts the app's SDK kits; App.onCreate calls it once.
 */
public final class SdkInitializer {

    /** The application context the kits were started with; EventReporter reads its URL there. */
    static Context context;

    private SdkInitializer() {
    }

    public static void initialize(Context context, SdkKit kit) {
        SdkInitializer.context = context.getApplicationContext();
        kit.start(SdkInitializer.context);
    }
}
