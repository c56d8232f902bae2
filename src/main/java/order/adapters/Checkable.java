/*
 * Contract for an item with a title and a checked flag.
 */
package order.adapters;

public interface Checkable {
    boolean isChecked();
    void setChecked(boolean checked);
    String getTitle();
}
