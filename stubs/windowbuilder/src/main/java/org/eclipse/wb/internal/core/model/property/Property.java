/*
 * Stand-in for WindowBuilder's Property, written from the Eclipse plug-in's properties view: one
 * row of the property table, with a title, a value, a modified flag and the editor that paints
 * and edits the value.
 */
package org.eclipse.wb.internal.core.model.property;

import org.eclipse.wb.internal.core.model.property.editor.PropertyEditor;

/**
 * A property shown and edited in a
 * {@link org.eclipse.wb.internal.core.model.property.table.PropertyTable}.
 */
public abstract class Property {
    private final PropertyEditor m_editor;

    public Property(PropertyEditor editor) {
        m_editor = editor;
    }

    /**
     * @return the editor that paints and edits the value
     */
    public final PropertyEditor getEditor() {
        return m_editor;
    }

    /**
     * @return the title shown in the row's first column
     */
    public abstract String getTitle();

    /**
     * @return {@code true} when the value differs from the default; the table shows the title in
     *         bold then
     */
    public abstract boolean isModified() throws Exception;

    public abstract Object getValue() throws Exception;

    public abstract void setValue(Object value) throws Exception;

    /**
     * @return an object of the given type that belongs to this property, or {@code null}
     */
    public <T> T getAdapter(Class<T> adapter) {
        return null;
    }
}
