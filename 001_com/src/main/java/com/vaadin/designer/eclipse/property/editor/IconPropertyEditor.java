/*
 * Property editor for icon properties, shared through the single static instance that getInstance
 * returns. Clicking the cell's button opens an IconPropertyDialog owned by the property table's
 * shell.
 */
package com.vaadin.designer.eclipse.property.editor;

import org.eclipse.wb.internal.core.model.property.Property;
import org.eclipse.wb.internal.core.model.property.editor.PropertyEditor;
import org.eclipse.wb.internal.core.model.property.table.PropertyTable;
import org.eclipse.wb.internal.core.utils.ui.dialogs.ResizableDialog;

/**
 * @see CustomTextPropertyEditor
 */
public class IconPropertyEditor extends CustomTextPropertyEditor {

    private static final PropertyEditor INSTANCE = new IconPropertyEditor();

    /**
     * Get an instance of the property editor.
     *
     * @return the instance
     */
    public static PropertyEditor getInstance(){
        return INSTANCE;
    }

    @Override
    protected ResizableDialog createDialog( PropertyTable propertyTable,
            Property property ) {
        return new IconPropertyDialog(propertyTable.getShell(), property);
    }

}
