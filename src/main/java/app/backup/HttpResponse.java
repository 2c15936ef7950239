/*
 * Pairs an HTTP status code with the response body stream, which the code reading it must close.
 */
package app.backup;

import java.io.InputStream;

/**
 * The status code and the body stream of one WebDAV response. The reader closes the body.
 */
public final class HttpResponse {
    public final int statusCode;
    public final InputStream body;

    public HttpResponse(int statusCode, InputStream body) {
        this.statusCode = statusCode;
        this.body = body;
    }
}
