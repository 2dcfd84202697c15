/*
 * Checked IOException with a message, raised by StatsClient for hourly limits.
 */
package com.eldezo.bf3statsfetch.client;

import java.io.IOException;

public class StatsException extends IOException {
    public StatsException(String message) {
        super(message);
    }
}
