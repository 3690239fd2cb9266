/*
 * Told of a source change after the model has refreshed from it.
 */
package com.vaadin.designer.model;

public interface DesignSourceChangeListener {

  void onSourceChange(DesignSourceChange info);

}
