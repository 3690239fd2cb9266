/*
 * Stands for a drag with an unusable source: it has no tree or point, refuses every drop, and
 * throws if drop is still called.
 */
package com.vaadin.designer.intellij.outline.widget;

/**
 * {@link ComponentTransferable} for invalid sources.
 */
class InvalidTransferable extends ComponentTransferable {

    InvalidTransferable() {
        super(null, null);
    }

    @Override
    public boolean canDrop() {
        return false;
    }

    @Override
    public void drop() {
        throw new IllegalStateException("Cannot drop invalid drag.");
    }
}
