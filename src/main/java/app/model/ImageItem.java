/*
 * Adds the image file path, size and server id to the shared PayloadItem fields, as ImageDao fills
 * them.
 */
package app.model;

/**
 * Image payload (the "Image" entry of a row's taskDetail JSON).
 */
public class ImageItem extends PayloadItem {

    private String imagePath;
    /**
     * Width and height stay strings, copied from the TEXT ImageWidth and ImageHeight columns.
     * Parse them before using them as numbers.
     */
    private String width;
    private String height;
    /**
     * Taken from ServerImageID; 0 until set.
     */
    private int serverId;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }


}
