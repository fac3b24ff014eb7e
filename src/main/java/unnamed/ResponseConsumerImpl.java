package unnamed;

public class ResponseConsumerImpl implements ResponseConsumer {

    private final String key;
    private final String secret;

    public ResponseConsumerImpl(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}
