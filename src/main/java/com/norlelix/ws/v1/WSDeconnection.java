package com.norlelix.ws.v1;

/**
 * Answer of a logout; the message starts empty, not null.
 */
public class WSDeconnection {
    String message = "";

    public String getMessage() {
        return message;
    }
}
