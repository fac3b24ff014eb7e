package unnamed;

import org.apache.http.client.methods.HttpRequestBase;

public class RequestFailureException extends Exception {

    public RequestFailureException(HttpRequestBase request, String message) {
        super(message);
    }
}
