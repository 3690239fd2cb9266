/*
 * Summary the model builds once a write operation has run and any changes have been performed,
 * handed to operation listeners with the operation, its access and the changes, which is an empty
 * list when nothing was recorded.
 */
package com.vaadin.designer.model;

import java.util.Collections;
import java.util.List;

import com.vaadin.designer.model.DesignModel.DesignModelReadAccess;

public class DesignModelOperationEvent {

  private final DesignModel model;
  private final DesignModelReadAccess readAccess;
  private final DesignModelOperation operation;
  private final List<DesignChange> changes;

  DesignModelOperationEvent(DesignModel model, DesignModelReadAccess readAccess,
      DesignModelOperation operation, List<DesignChange > changes) {
    this.model = model;
    this.operation = operation;
    this.changes = Collections.unmodifiableList(changes);
    this.readAccess = readAccess;
  }

  /**
   * The model marks this access unavailable right after listeners return, so it can only be used
   * during the callback.
   */
  public DesignModelReadAccess getReadAccess() {
    return readAccess;
  }

  public DesignModelOperation getOperation() {
    return operation;
  }

  public List<DesignChange> getChanges() {
    return changes;
  }

  public DesignModel getModel() {
    return model;
  }

}
