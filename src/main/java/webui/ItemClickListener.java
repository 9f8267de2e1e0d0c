/*
 * A single-method callback that takes an int position, so a lambda can implement it.
 */
package webui;

public interface ItemClickListener {
    void onItemClick(int position);
}
