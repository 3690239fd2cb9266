/*
 * Notified when a write operation completes, even one recording no changes.
 */
package com.vaadin.designer.model;

public interface DesignModelOperationListener {
  void onOperationInvoked(DesignModelOperationEvent event);
}
