/*
 * The kinds of post list; MainActivity builds lists with RECENT and CATEGORY.
 */
package types;

public enum ContentType {
    RECENT, AUTHOR, TAXONOMY, POST_TAG, CATEGORY
}
