package com.vaadin.designer.server.layouts;

import com.vaadin.designer.server.dd.AccordionDropHandler;
import com.vaadin.ui.Accordion;

import fi.jasoft.dragdroplayouts.DDAccordion;
import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;

/**
 * A simple solution to restore Drag & Drop for layouts in the editor. The sole
 * purpose of this is to enable overriding default behaviour for all Drag &
 * Drop layouts in the editor.
 *
 * @see Accordion
 */
@AliasComponent(Accordion.class)
public class EditableAccordion extends DDAccordion {

    /**
     * Editor variant of Accordion. Each tab's drop area is split at half its height, so a drop can
     * be resolved against either half of a tab.
     */
    public EditableAccordion() {

        // clone for the editor to always leave content copied, not moved.
        setDragMode(LayoutDragMode.CLONE);

        // This handler is given the accordion itself.
        setDropHandler(new AccordionDropHandler(this));

        // split each tab's drop area vertically in half
        setComponentVerticalDropRatio(0.5f);
    }

}
