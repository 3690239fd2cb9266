package com.vaadin.designer.model;

import java.util.Collections;
import java.util.List;

import com.vaadin.designer.model.DesignModel.DesignModelReadAccess;

public final class DesignModelEvent {

  private final DesignModel model;
  private final List<DesignChange> changes;
  private final DesignModelReadAccess readAccess;

  /**
   * The change list is wrapped, not copied; later changes to the passed list stay visible through
   * the event.
   */
  public DesignModelEvent(DesignModel model, DesignModelReadAccess readAccess, List<DesignChange> changes) {
    this.model = model;
    this.readAccess = readAccess;
    this.changes = Collections.unmodifiableList(changes);
  }

  public List<DesignChange> getChanges() {
    return changes;
  }

  public DesignModel getModel() {
    return model;
  }

  /**
   * The access is unavailable once the operation that created this event has finished.
   */
  public final DesignModelReadAccess getReadAccess() {
    return readAccess;
  }

  /**
   * Replays this event's changes in another model: returns the matching event of that model,
   * not yet performed, or null when there is nothing to replay. Components are matched through
   * the mapper; added ones are created in that model.
   */
  public DesignModelEvent replay(DesignModel targetModel, DesignComponentIdMapper mapper)
      throws DesignInvalidChangeException {
    return targetModel.replayEvent(changes, mapper);
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    for (DesignChange change : changes) {
      builder.append(change.toString()).append("\n");
    }
    return builder.toString();
  }

}
