/*
 * Read-only callback run under the model lock; its access expires afterward.
 */
package com.vaadin.designer.model;

import com.vaadin.designer.model.DesignModel.DesignModelReadAccess;

public interface DesignModelReadOperation {
  void execute(final DesignModelReadAccess access);
}
