/*
 * Holds new source content that the model re-initializes from on refresh.
 */
package com.vaadin.designer.model;

public final class DesignSourceChange {

  private final String content;

  public DesignSourceChange(String content) {
    this.content = content;
  }

  public String getContent() {
    return content;
  }

}
