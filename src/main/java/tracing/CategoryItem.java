package tracing;

import java.util.List;

/**
 * One tracing category from sparkle-drawing.php: its id, its title and the links of its images.
 */
public final class CategoryItem {
    private final String category;
    private final String name;
    private final List<String> images;

    public CategoryItem(String category, String name, List<String> images) {
        this.category = category;
        this.name = name;
        this.images = images;
    }

    public String getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }

    public List<String> getImages() {
        return images;
    }
}
