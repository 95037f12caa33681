package com.norlelix.ws.v1;

/**
 * One news item; the message is HTML and the image a URL. Fields start empty, not null.
 */
public class Actuality {
    String title = "";
    String message = "";
    String date = "";
    String image = "";

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getDate() {
        return date;
    }

    public String getImage() {
        return image;
    }
}
