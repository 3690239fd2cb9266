package com.vaadin.designer.model;

/**
 * Interface to specify if it's allowed to expand content from a
 * {@link DesignComponent} and where the content should go.
 */
public interface HasDesignExpandStrategy {

  /**
   * Null handling of the strategy depends on the implementor.
   */
  DesignExpandStrategy getDesignExpandStrategy();

}
