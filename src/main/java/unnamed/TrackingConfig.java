package unnamed;

import fr.sysavex.d8d17.model.ConfigurationPlayer;

/**
 * The player configuration the video tracking uses, and whether it is on. PlayerActivity sets both
 * once the measurement pixel has been reported, and sends video hits only while they are set.
 */
public final class TrackingConfig {
    public static ConfigurationPlayer configuration;
    public static boolean enabled;
}
