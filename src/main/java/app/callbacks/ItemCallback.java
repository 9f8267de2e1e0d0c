/*
 * Declares a callback for a selected item whose onSelect does nothing unless an implementer
 * overrides it.
 */
package app.callbacks;

import selection.SelectedItem;

public interface ItemCallback {
    default void onSelect(SelectedItem selectedItem) {
        // no-op by default
    }
}
