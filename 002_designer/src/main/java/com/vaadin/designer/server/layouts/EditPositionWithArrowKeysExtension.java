package com.vaadin.designer.server.layouts;

import com.vaadin.server.AbstractExtension;

/**
 * A simple extension wrapper made for the editor to enable ARROW based
 * position updates for the content of the layout.
 */
public class EditPositionWithArrowKeysExtension extends AbstractExtension {

    private EditPositionWithArrowKeysExtension() {
        super();
    }

    /**
     * This is the only way to create the extension. It is attached to the given layout before
     * being returned, so callers never get an unattached one.
     */
    public static EditPositionWithArrowKeysExtension wrap(
            EditableAbsoluteLayout layout) {
        EditPositionWithArrowKeysExtension ext = new EditPositionWithArrowKeysExtension();
        ext.extend(layout);
        return ext;
    }

    /**
     * Restricts the inherited extend to absolute layouts.
     */
    private void extend(EditableAbsoluteLayout target) {
        super.extend(target);
    }
}
