package com.norlelix.ws.v1;

/**
 * Answer of a login with the hashed password: the same fields as WSConnection.
 */
public class WSConnectionH extends WSConnection {
}
