package vn.com.mimenix.projectbase.model;

import java.io.Serializable;

/**
 * Base of every model parsed from an API response.
 */
public class ListItem implements Serializable, Cloneable {

    /**
     * Shallow copy: fields are copied, the objects they point to are shared.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
