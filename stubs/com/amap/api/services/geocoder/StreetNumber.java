/*
 * Stand-in for the AMap search SDK's StreetNumber (com.amap.api.services.geocoder), which no
 * registry serves here: the street and house number of an address.
 */
package com.amap.api.services.geocoder;

public class StreetNumber {
    private final String street;
    private final String number;

    StreetNumber(String street, String number) {
        this.street = street;
        this.number = number;
    }

    /** Street. */
    public String getStreet() {
        return street;
    }

    /** Number. */
    public String getNumber() {
        return number;
    }
}
