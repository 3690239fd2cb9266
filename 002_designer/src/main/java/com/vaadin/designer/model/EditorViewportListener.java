/*
 * Single callback through which implementers are asked to center the paper.
 */
package com.vaadin.designer.model;

public interface EditorViewportListener {
    void centerPaper();
}
