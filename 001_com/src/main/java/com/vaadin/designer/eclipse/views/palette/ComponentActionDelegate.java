package com.vaadin.designer.eclipse.views.palette;

/**
 * Callback used by the palette view to add a component by its class name.
 */
public interface ComponentActionDelegate {

  void addComponent(String className);

  /** The design snippet a palette drag into the design page carries for the class. */
  String getSnippet(String className);

}
