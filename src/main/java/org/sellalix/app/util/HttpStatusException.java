/*
 * Checked exception thrown by checkResponseStatus, its message naming the rejected HTTP status
 * code.
 */
package org.sellalix.app.util;

public class HttpStatusException extends Exception {
    public HttpStatusException(String errorMessage) {
        super(errorMessage);
    }
}
