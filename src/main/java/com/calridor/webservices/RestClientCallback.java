/*
 * Exactly one method is called for each request; onFailed receives text such as "HTTP 404".
 */
package com.calridor.webservices;

/**
 * The answer of a RestClient call, on the main thread: its result, the server's refusal, or an
 * answer that could not be read.
 */
public interface RestClientCallback {
    void onSuccess(Object value);

    void onFailed(String error);

    void onExceptionError(String error);
}
