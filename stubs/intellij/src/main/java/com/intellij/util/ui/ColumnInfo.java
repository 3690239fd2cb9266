// Stand-in for the IntelliJ Platform: a column of a table or tree table: its name, value and class.
package com.intellij.util.ui;

public abstract class ColumnInfo<Item, Aspect> {
    private final String name;

    public ColumnInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract Aspect valueOf(Item item);

    public Class<?> getColumnClass() {
        return String.class;
    }

    public boolean isCellEditable(Item item) {
        return false;
    }

    public void setValue(Item item, Aspect value) {
    }

    @Override
    public String toString() {
        return name;
    }
}
