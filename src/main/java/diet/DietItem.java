package diet;

import java.util.ArrayList;

/** One plan of a course, as DietListFragment reads it from the server's "home.plans". */
public class DietItem {
    String name, image, description, badge, quote, json;
    ArrayList<String> goals;

    /** packageName and date are not shown: the card has no place for them. */
    public DietItem(String name, String packageName, String image, String description, String badge, String date,
                    String quote, ArrayList<String> goals, String json) {
        this.name = name;
        this.image = image;
        this.description = description;
        this.badge = badge;
        this.quote = quote;
        this.goals = goals;
        this.json = json;
    }
}
