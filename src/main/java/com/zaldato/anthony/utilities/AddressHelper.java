/*
 * Joins every address line of an Android Address into one string, putting a space after each line,
 * so a non-empty result always ends with a space.
 */
package com.zaldato.anthony.utilities;

import android.location.Address;

public class AddressHelper {
    public static String getCompleteAddress(Address address)
    {
        StringBuffer addressText = new StringBuffer();
        // This is the highest line index, not a count, so the loop runs up to and including it; it
        // is -1 when the address has no lines, and the result is then an empty string.
        int totalAddressLine = address.getMaxAddressLineIndex();
        // get complete address text of the location
        for(int i=0; i <= totalAddressLine; i++){
            addressText.append(address.getAddressLine(i));
            addressText.append(" ");
        }

        return addressText.toString();
    }
}
