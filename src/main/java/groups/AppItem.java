/*
 * Holds the display fields of one app: name, package name, front image URL and a colour string.
 * The constructor also accepts an id and a back image URL but keeps neither.
 */
package groups;

/** One app of a group on the apps tab. */
public class AppItem {
    String name, packageName, frontImageUrl, color;

    public AppItem(String id, String name, String packageName, String frontImageUrl, String backImageUrl, String color) {
        this.name = name;
        this.packageName = packageName;
        this.frontImageUrl = frontImageUrl;
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getFrontImageUrl() {
        return frontImageUrl;
    }

    public String getColor() {
        return color;
    }
}
