package com.ixnonor.crafts.others;

/** A favourite video: its code, title, channel and thumbnail. */
public class FavoriteItem {
    private String code = "", title = "", channel = "", thumbnailUrl = "";

    public FavoriteItem() {
    }

    public FavoriteItem(String code, String title, String channel, String thumbnailUrl) {
        this.code = code;
        this.title = title;
        this.channel = channel;
        this.thumbnailUrl = thumbnailUrl;
    }

    /** Reads a video link's path after "/video/": "code/title/channel" (title and channel may be left out). */
    public void setFromLink(String link) {
        String[] parts = link.split("/", 3);
        code = parts[0];
        title = parts.length > 1 ? parts[1] : "";
        channel = parts.length > 2 ? parts[2] : "";
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getChannel() {
        return channel;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
}
