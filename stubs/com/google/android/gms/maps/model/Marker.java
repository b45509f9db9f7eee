/* Stand-in for Google Maps' Marker (not served by any registry): a pin's state, copied from the MarkerOptions it was made from; draws nothing. */
package com.google.android.gms.maps.model;

public class Marker {
    private LatLng position;
    private String title;
    /**
     * Snippet and icon are fixed; the real Marker can change them.
     */
    private final String snippet;
    private final BitmapDescriptor icon;
    private final boolean draggable;

    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
        this.draggable = options.isDraggable();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public boolean isDraggable() {
        return draggable;
    }
}
