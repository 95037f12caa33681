package com.norlelix.ws.v1;

/**
 * One folder of the portal; id 0 is the root.
 */
public class Folder {
    int id = 0;
    String name = "";

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
