/*
 * Collects, while design component sources are traversed, the value of one named property from
 * every source that has it, in visiting order and keeping duplicates.
 */
package com.vaadin.designer.model.vaadin;

import com.vaadin.designer.model.DesignComponentSource;
import com.vaadin.designer.model.DesignComponentSourceVisitor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Visitor that finds all values of a specific property in any child of the model.
 */
public class FindAllPropertyValuesVisitor extends DesignComponentSourceVisitor {

    private final String propertyName;
    private final Collection<Serializable> propertyValues;

    public FindAllPropertyValuesVisitor(String name) {
        this.propertyName = name;
        this.propertyValues = new ArrayList<>();
    }

    @Override
    protected void visitSource(DesignComponentSource source) {
        if (source.getProperties().contains(propertyName)) {
            propertyValues.add(source.getPropertyValue(propertyName));
        }
    }

    /**
     * Returns a read-only view over the live list, so values added by later visits also show up
     * through it.
     */
    public Collection<Serializable> getPropertyValues() {
        return Collections.unmodifiableCollection(propertyValues);
    }

}
