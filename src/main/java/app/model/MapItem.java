/*
 * Extends the shared PayloadItem fields with a description and a pair of coordinates.
 */
package app.model;

/**
 * Place payload (the "Map" entry of a row's taskDetail JSON).
 */
public class MapItem extends PayloadItem {

    private String description;
    /**
     * Coordinates are kept as strings, so they must be parsed before any numeric use.
     */
    private String latitude;
    private String longitude;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }


}
