/*
 * An empty class; the test passes an instance to ItemCallback.onSelect.
 */
package selection;

public class SelectedItem {
}
