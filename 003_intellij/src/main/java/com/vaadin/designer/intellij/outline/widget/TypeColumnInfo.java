/*
 * The tree table's "Type" column; each node is passed through unchanged for TypeCellRenderer to
 * unwrap.
 */
package com.vaadin.designer.intellij.outline.widget;

import com.intellij.util.ui.ColumnInfo;

public class TypeColumnInfo extends ColumnInfo {

    public TypeColumnInfo() {
        super("Type");
    }

    @Override
    public Object valueOf(Object o) {
        return o;
    }
}
