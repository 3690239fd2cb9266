package com.vaadin.designer.client.ui;

import fi.jasoft.dragdroplayouts.client.ui.Constants;

/**
 * Extended DnD constants that are specific to designer.
 */
public interface DndConstants extends Constants {

    /**
     * Drop detail keys used by the designer in addition to the inherited ones.
     */
    String DROP_DETAIL_RELATIVE_BOTTOM = "relativeBottom";
    String DROP_DETAIL_RELATIVE_RIGHT = "relativeRight";

}
