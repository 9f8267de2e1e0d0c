/*
 * A mutable model for one row of a post feed. Besides the post's own fields, it carries flags for
 * rows that are not plain posts: page header, category row and ad. A new Post() has every flag
 * false, every string and list null, and id 0; the test relies on this when it fills a carousel
 * with bare posts. Some accessors read fields with other names: getTitle returns name, getImageUrl
 * returns image, and isLocked returns protectedPost.
 */
package models;

import java.util.List;

public class Post {
    private int id;
    private String name;
    private String category;
    private String image;
    private String profilePic;
    private String timeStamp;
    private String description;
    private String url;
    private String author;
    private String password;
    private String pageTitle;
    /**
     * Set through setProtected. The post's password is held separately in password.
     */
    private boolean protectedPost;
    private boolean pageHeader;
    private boolean categoryRow;
    private boolean ad;
    private boolean disabled;
    private List<Category> categories;
    private List<String> tags;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getImageUrl() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getTimestamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isLocked() {
        return protectedPost;
    }

    public void setProtected(boolean protectedPost) {
        this.protectedPost = protectedPost;
    }

    public boolean isPageHeader() {
        return pageHeader;
    }

    public void setPageHeader(boolean pageHeader) {
        this.pageHeader = pageHeader;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public boolean isCategoryRow() {
        return categoryRow;
    }

    public void setCategoryRow(boolean categoryRow) {
        this.categoryRow = categoryRow;
    }

    public List<Category> getCategories() {
        return categories;
    }

    /**
     * The given list is stored as is, so later changes to it show through getCategories.
     */
    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public boolean isAd() {
        return ad;
    }

    public void setAd(boolean ad) {
        this.ad = ad;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }
}
