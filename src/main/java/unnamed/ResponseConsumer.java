package unnamed;

/**
 * Signs requests before they are sent (unused while OAuth is off in HTTPConnector).
 */
public interface ResponseConsumer {
}
