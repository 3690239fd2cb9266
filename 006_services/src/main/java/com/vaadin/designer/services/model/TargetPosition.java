package com.vaadin.designer.services.model;

/**
 * Enumeration of positions relative to the target of the manipulation.
 */
public enum TargetPosition {

    /** Add or move after. */
    AFTER,

    /** Add or move before. */
    BEFORE,

    /** Add to given target. */
    TO;
}
