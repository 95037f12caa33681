package com.norlelix.ws.v1;

/**
 * One provider of a customer, as the "providers" call lists it; no caller reads its fields.
 */
public class Provider {
}
