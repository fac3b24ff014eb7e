/*
 * Three app visibility levels that StateChangeTask moves the owner's appState between.
 */
package unnamed;

public enum ForegroundState {
    INACTIVE,
    BACKGROUND_UX_ACTIVE,
    FOREGROUND
}
