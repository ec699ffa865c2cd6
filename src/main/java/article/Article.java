package article;

/** One article of the articles tab; isPremium tells whether it may be read. */
public class Article {
    String author, title, imageUrl, content;
    int id;
    boolean isPremium;

    public Article(String author, String title, int id, String imageUrl, String content, boolean isPremium) {
        this.author = author;
        this.title = title;
        this.id = id;
        this.imageUrl = imageUrl;
        this.content = content;
        this.isPremium = isPremium;
    }
}
