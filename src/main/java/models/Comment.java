/*
 * An immutable comment whose author, content, timestamp and image URL are fixed at construction.
 * The image URL may be null, as the test uses for a comment without a picture.
 */
package models;

public class Comment {
    private final String author;
    private final String content;
    private final String timestamp;
    private final String imageUrl;

    public Comment(String author, String content, String timestamp, String imageUrl) {
        this.author = author;
        this.content = content;
        this.timestamp = timestamp;
        this.imageUrl = imageUrl;
    }

    public String getAuthor() {
        return author;
    }

    public String getContent() {
        return content;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
