package packs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A workout pack, sent to PackListActivity as "pack_extra": its exercises, title and image URL. */
public class Pack implements Serializable {
    private final ArrayList<String> exercises;
    private final String title;
    private final String image;

    public Pack(String title, String image, List<String> exercises) {
        this.title = title;
        this.image = image;
        this.exercises = new ArrayList<>(exercises);
    }

    /** The exercises' names, in order. */
    public List<String> getExercises() {
        return exercises;
    }

    /** The title. */
    public String getTitle() {
        return title;
    }

    /** The image URL, or null for the default tile. */
    public String getImage() {
        return image;
    }
}
