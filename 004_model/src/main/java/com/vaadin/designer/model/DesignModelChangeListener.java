/*
 * Callback the model makes under its lock after validated changes of an operation are performed.
 */
package com.vaadin.designer.model;

public interface DesignModelChangeListener {
  void onModelChanged(DesignModelEvent event);
}
