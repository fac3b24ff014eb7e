package unnamed;

public class RetryableRequestException extends Exception {

    public RetryableRequestException(String message) {
        super(message);
    }
}
