package com.brarerio.spidey.photoeditor.camera.App.Idea;

/**
 * One entry of a more-apps feed, built from its "name", "logo", "package" and "image" fields.
 */
public class AppItem {
    private String name;
    private String logo;
    private String packageName;
    private String image;

    public AppItem(String name, String logo, String packageName, String image) {
        this.name = name;
        this.logo = logo;
        this.packageName = packageName;
        this.image = image;
    }

    public String getTitle() {
        return name;
    }

    public String getIcon() {
        return logo;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getImageUrl() {
        return image;
    }
}
