package com.norlelix.ws.v1;

import com.norlelix.tools.ListAdditionalInformation;

/**
 * One contact, filled field by field by WebService.getContacts. Contacts sort by last name, then
 * first name, ignoring case.
 */
public class Contact implements Comparable<Contact> {
    String firstname = "";
    String lastname = "";
    String email = "";
    String image = "";
    ListAdditionalInformation extra = new ListAdditionalInformation();

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getEmail() {
        return email;
    }

    public String getImage() {
        return image;
    }

    public ListAdditionalInformation getExtra() {
        return extra;
    }

    @Override
    public int compareTo(Contact other) {
        int result = lastname.compareToIgnoreCase(other.lastname);
        return result != 0 ? result : firstname.compareToIgnoreCase(other.firstname);
    }
}
