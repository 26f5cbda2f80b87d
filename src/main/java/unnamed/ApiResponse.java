package unnamed;

import com.koushikdutta.ion.HeadersResponse;

/**
 * An HTTP answer: its status line and headers, and the parsed JSON body (null when the body could
 * not be read).
 */
public class ApiResponse<T> {

    private final HeadersResponse headers;
    private final T result;

    public ApiResponse(HeadersResponse headers, T result) {
        this.headers = headers;
        this.result = result;
    }

    /**
     * getHeaders().code() is the HTTP status code.
     */
    public HeadersResponse getHeaders() {
        return headers;
    }

    public T getResult() {
        return result;
    }
}
