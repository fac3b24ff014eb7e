package unnamed;

/**
 * The kind of a measurement hit, sent with it in lower case as the "ns_ap_ev" label.
 */
public enum HitType {
    START,
    VIEW,
    HIDDEN,
    KEEPALIVE
}
