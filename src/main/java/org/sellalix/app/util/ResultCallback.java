package org.sellalix.app.util;

/**
 * Receives the hash code of the captcha just fetched, which the typed code is sent with.
 */
public interface ResultCallback {
    void onResult(String hashCode);
}
