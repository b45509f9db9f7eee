/* Stand-in for Google Maps' BitmapDescriptorFactory (not served by any registry): wraps a drawable resource id; loads nothing. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
