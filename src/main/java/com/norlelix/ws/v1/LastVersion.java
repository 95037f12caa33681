/*
 * Holds the latest revision string, which starts empty, so getLatestRevision returns an empty
 * string until the setter is called.
 */
package com.norlelix.ws.v1;

public class LastVersion {
    String latestRevision = "";

    public void setLatestRevision(String newLatestRevision) {
        this.latestRevision = newLatestRevision;
    }

    public String getLatestRevision() {
        return this.latestRevision;
    }

    @Override
    public String toString() {
        return "LastVersion [latestRevision=" + latestRevision + "]";
    }
}
