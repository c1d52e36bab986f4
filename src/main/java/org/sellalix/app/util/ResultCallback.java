package org.sellalix.app.util;

/**
 * Receives the hash code read from a successful barcode lookup.
 */
public interface ResultCallback {
    void onResult(String hashCode);
}
