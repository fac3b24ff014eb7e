package unnamed;

public class HttpFailureException extends Exception {

    public HttpFailureException(Throwable cause) {
        super(cause);
    }
}
