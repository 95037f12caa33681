/*
 * Data holder for one activity entry from the web service. Every string starts empty and
 * authorType starts at zero, so a field that is never set reads as empty rather than null. The
 * same type also carries a list of further Activity objects, so one instance can wrap a whole set
 * of entries.
 */
package com.norlelix.ws.v1;

import java.util.ArrayList;
import java.util.List;

public class Activity {
    /**
     * Kept as a plain string; this class does no date parsing.
     */
    String date = "";
    String action = "";
    String elementTitle = "";
    String elementURL = "";
    String customerFolder = "";
    String author = "";
    String message = "";
    short authorType = 0;

    /**
     * Starts as an empty list; setListActivity stores the caller's list itself rather than a copy.
     */
    List<Activity> l_activity = new ArrayList<Activity>();

    public String getDate() {
        return date;
    }

    public String getAction() {
        return action;
    }

    public String getElementTitle() {
        return elementTitle;
    }

    public String getElementURL() {
        return elementURL;
    }

    public String getCustomerFolder() {
        return customerFolder;
    }

    public String getAuthor() {
        return author;
    }

    public String getMessage() {
        return message;
    }

    public short getAuthorType() {
        return authorType;
    }

    public List<Activity> getListActivity() {
        return l_activity;
    }

    public void setListActivity(List<Activity> p_listActivity) {
        this.l_activity = p_listActivity;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setElementTitle(String elementTitle) {
        this.elementTitle = elementTitle;
    }

    public void setElementURL(String elementURL) {
        this.elementURL = elementURL;
    }

    public void setCustomerFolder(String customerFolder) {
        this.customerFolder = customerFolder;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setAuthorType(short authorType) {
        this.authorType = authorType;
    }

    /**
     * Leaves out message and the nested list, so printed entries do not show them.
     */
    @Override
    public String toString() {
        return "Activity [date=" + date + ", action=" + action
                + ", elementTitle=" + elementTitle
                + ", elementURL=" + elementURL + ", customerFolder=" + customerFolder
                + ", author=" + author + ", authorType=" + authorType + "]";
    }

}
