/*
 * Two palette presentations, grid and list, each pairing a caption from Messages with a tool icon.
 * PaletteComponentGroup switches its layout orientation and cell renderer based on these values.
 */
package com.vaadin.designer.intellij.palette;

import com.vaadin.designer.intellij.Messages;
import com.vaadin.designer.intellij.util.DesignerIconLoader;

import javax.swing.Icon;

public enum PaletteMode {
    GRID(Messages.PALETTE_GRID_BUTTON, DesignerIconLoader.getToolIcon("grid")),
    LIST(Messages.PALETTE_LIST_BUTTON, DesignerIconLoader.getToolIcon("list"));

    private final String caption;
    private final Icon icon;

    PaletteMode(String caption, Icon icon) {
        this.caption = caption;
        this.icon = icon;
    }

    public String getCaption() {
        return caption;
    }

    public Icon getIcon() {
        return icon;
    }

}
