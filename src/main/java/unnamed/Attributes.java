package unnamed;

/**
 * Identifiers a crash session may carry about the device.
 */
final class Attributes {
    private Attributes() {
    }

    enum AttributeKey {
        ANDROID_ID(100);

        /** The enum value written for this key in the session file. */
        public final int protobufIndex;

        AttributeKey(int protobufIndex) {
            this.protobufIndex = protobufIndex;
        }
    }
}
