package com.norlelix.ws.v1;

/**
 * One file of a folder listing; url is where it is downloaded from.
 */
public class File {
    String name = "";
    String url = "";

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
