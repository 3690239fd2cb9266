package com.vaadin.designer.eclipse.property.editor;

import com.vaadin.designer.eclipse.VisualDesignerPlugin;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.internal.core.model.property.Property;
import org.eclipse.wb.internal.core.utils.ui.dialogs.ResizableDialog;

/**
 * Abstract base class for all the custom property dialog for our custom
 * properties, for example:
 * <ul>
 * <li>DataSource property editor</li>
 * <li>Icon property editor</li>
 * </ul>
 */
public abstract class CustomPropertyDialog extends ResizableDialog {

    private final Property property;

    public CustomPropertyDialog( Shell parentShell, Property property ) {
        super(parentShell, VisualDesignerPlugin.getInstance());

        this.property = property;
    }

    public Property getProperty() {
        return property;
    }

    @Override
    protected Control createDialogArea( Composite parent ) {
        // The area from the superclass becomes the parent of the subclass content; it needs a
        // GridLayout, since the content gets GridData below.
        Composite parentComposite = (Composite) super.createDialogArea(parent);
        Control control = initUI(parentComposite);

        // initUI must return a non-null control; it is stretched to fill the area and grows with
        // the resizable dialog.
        control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

        return parentComposite;
    }

    /**
     * Initializes content of the dialog.
     *
     * @param parent a parent composite.
     * @return the initialized dialog content as a Control.
     */
    protected abstract Control initUI( Composite parent );
}
