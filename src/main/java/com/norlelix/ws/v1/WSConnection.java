package com.norlelix.ws.v1;

/**
 * Answer of a login (connexion, connexionHashed, connexionGuid). An empty message means the login
 * succeeded; otherwise it tells why it failed and the key is empty.
 */
public class WSConnection {
    String message = "";
    String userKey = "";
    String hashedPassword = "";

    public String getMessage() {
        return message;
    }

    public String getUserKey() {
        return userKey;
    }

    public String getHashedPassword() {
        return hashedPassword;
    }
}
