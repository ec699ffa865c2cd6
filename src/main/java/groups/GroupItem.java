package groups;

import java.util.ArrayList;

/** One group of the apps tab with its apps (null when the group has none). */
public class GroupItem {
    String name, description, imageUrl;
    ArrayList<AppItem> apps;

    public GroupItem(String id, String name, String description, String imageUrl, ArrayList<AppItem> apps) {
        this.name = name;
        this.description = description;
        this.imageUrl = imageUrl;
        this.apps = apps;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public ArrayList<AppItem> getApps() {
        return apps;
    }
}
