package com.vaadin.designer.services.info;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Component properties are sorted by:
 * <ul>
 * <li> weight (or importance), bigger is more important
 * <li> name, ignoring case
 * </ul>
 */
public class PropertyComparator implements Comparator<Property>, Serializable {
    /**
     * Weights are compared in reverse so larger weights sort first; ties fall back to a
     * case-insensitive name comparison, e.g. weight 2 "Width" before weight 1 "caption", and
     * "caption" before "Height" at equal weight.
     */
    public int compare(Property a, Property b){
        int c = Double.compare(b.getWeight(),a.getWeight());
        if (c == 0)
            c = a.getName().compareToIgnoreCase(b.getName());
        return c;
    }
}
