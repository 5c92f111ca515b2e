/*
 * Immutable pairing of a label and an int icon; toString returns the label, so views that print
 * the object show the text.
 */
package vn.com.mimenix.nhac.vn.chromcast;

public class Item {
    public final String text;
    public final int icon;

    public Item(String text, Integer icon) {
        this.text = text;
        this.icon = icon;
    }

    @Override
    public String toString() {
        return text;
    }
}
