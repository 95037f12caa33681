package com.norlelix.km;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Test shadow of Android's Geocoder over a small fixed gazetteer. Robolectric's own ShadowGeocoder
 * keeps its results per instance (the app makes a new Geocoder per lookup) and leaves the blocking
 * getFromLocationName to time out on SDK 35.
 */
@Implements(Geocoder.class)
public class Places {

    static final List<Address> PLACES = new ArrayList<>();

    static {
        add("10 rue de Rivoli", "Paris", 45.0, 5.0);
        add("5 place Bellecour", "Lyon", 46.0, 5.0);
        add("2 rue Nationale", "Villefranche", 46.2, 5.0);
    }

    static void add(String street, String city, double lat, double lon) {
        Address a = new Address(Locale.FRANCE);
        a.setAddressLine(0, street);
        a.setAddressLine(1, city);
        a.setLocality(city);
        a.setCountryName("France");
        a.setLatitude(lat);
        a.setLongitude(lon);
        PLACES.add(a);
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int max) {
        List<Address> found = new ArrayList<>();
        for (Address a : PLACES) {
            if (name.contains(a.getLocality()) && found.size() < max) {
                found.add(a);
            }
        }
        return found;
    }

    @Implementation
    protected List<Address> getFromLocation(double lat, double lon, int max) {
        List<Address> found = new ArrayList<>();
        for (Address a : PLACES) {
            if (a.getLatitude() == lat && a.getLongitude() == lon && found.size() < max) {
                found.add(a);
            }
        }
        return found;
    }
}
