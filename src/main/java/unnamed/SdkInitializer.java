package unnamed;

import android.content.Context;

/**
 * Starts the app's SDK kits; App.onCreate calls it once.
 */
public final class SdkInitializer {
    private SdkInitializer() {
    }

    public static void initialize(Context context, SdkKit kit) {
        kit.start(context.getApplicationContext());
    }
}
