/*
 * An immutable named group of posts for one feed section, with a carousel flag. The posts list is
 * stored as passed, not copied, so the caller's later changes show through getPosts.
 */
package models;

import java.util.List;

public class PostCategory {
    private final int id;
    private final String name;
    private final boolean carousel;
    private final List<Post> posts;

    public PostCategory(int id, String name, boolean carousel, List<Post> posts) {
        this.id = id;
        this.name = name;
        this.carousel = carousel;
        this.posts = posts;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isCarousel() {
        return carousel;
    }

    public List<Post> getPosts() {
        return posts;
    }
}
