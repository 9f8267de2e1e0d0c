/*
 * A mutable holder for one author's profile as shown in author lists, with every field null until
 * its setter runs. The post count and the registration time are kept as strings, not numbers.
 */
package models;

public class AuthorPost {
    private Integer id;
    private String author;
    private String numOfPosts;
    private String description;
    /**
     * The test fills this with epoch milliseconds as text, via
     * String.valueOf(System.currentTimeMillis()).
     */
    private String registerSince;
    private String avatar;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getNumOfPosts() {
        return numOfPosts;
    }

    public void setNumOfPosts(String numOfPosts) {
        this.numOfPosts = numOfPosts;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRegisterSince() {
        return registerSince;
    }

    public void setRegisterSince(String registerSince) {
        this.registerSince = registerSince;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
