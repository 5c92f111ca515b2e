/*
 * List item that carries one public title string and nothing else.
 */
package vn.com.mimenix.clipvn.object;

import vn.com.mimenix.projectbase.model.ListItem;

public class SaltObject extends ListItem {
    public String title;
}
