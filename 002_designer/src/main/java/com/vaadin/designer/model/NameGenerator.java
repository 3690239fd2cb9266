/*
 * Tracks names in use and, for each text prefix, the largest trailing number seen. addName renames
 * a taken name to the prefix plus one above that maximum. removeName frees a name but keeps the
 * stored maximum, and a blank name gives null.
 */
package com.vaadin.designer.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class NameGenerator {


    private final Map<String, Integer> fieldTypeToMaxSuffix = new HashMap<String, Integer>();

    private final Set<String> names = new HashSet<String>();

    public NameGenerator() {

    }


    public String addName(String name) {
        if (StringUtils.isBlank(name))
            return null;
        // try to parse suffix from name
        int suffix = 0;
        String fieldNamePrefix = name;
        int multiply = 1;
        // Reads trailing digits from right to left, so "label12" gives prefix "label" and suffix
        // 12, while a name of only digits keeps itself as prefix.
        for (int i = (name.length() - 1); i >= 0; --i) {
            char c = name.charAt(i);
            if ('0' <= c && c <= '9') {
                int digit = c - '0';
                suffix += multiply * digit;
                multiply *= 10;
            } else {
                // finding actual name
                fieldNamePrefix = name.substring(0, i + 1);
                break;
            }
        }

        Integer max = fieldTypeToMaxSuffix.get(fieldNamePrefix);
        if (max == null) {
            max = (suffix == 0) ? 1 : suffix;
        } else if (max >= suffix) {
            // E.g. "button" stores 1, and a second "button" then becomes "button2" and stores 2.
            if (names.contains(name)) {
                name = fieldNamePrefix + (++max);
            }
        } else {
            max = suffix;
        }

        fieldTypeToMaxSuffix.put(fieldNamePrefix, max);
        names.add(name);
        return name;
    }

    public boolean exists(String name) {
        return names.contains(name);
    }

    public void removeName(String name) {
        names.remove(name);
    }

}
