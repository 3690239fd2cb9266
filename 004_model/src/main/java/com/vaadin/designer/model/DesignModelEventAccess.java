package com.vaadin.designer.model;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.Predicate;

/**
 * Access to the changes of a {@link DesignModelEvent} while a {@link DesignModelSource}
 * validates it: the source may read the changes and add follow-up changes, which are then
 * validated and performed with the others.
 */
public final class DesignModelEventAccess {

  private final DesignModelEvent event;
  private final DesignModel.DesignModelAccess access;

  /**
   * Package-private: only the model creates it, with the access that the validation runs under.
   */
  DesignModelEventAccess(DesignModelEvent event,
      DesignModel.DesignModelAccess access) {
    this.event = event;
    this.access = access;
  }

  public DesignModelEvent getEvent() {
    return event;
  }

  /**
   * Returns the changes accepted by the predicate, in their order; a copy, so changes may be
   * added while it is iterated.
   */
  public List<DesignChange> getFilteredChanges(Predicate<DesignChange> predicate) {
    // A new list rather than a view: addChanges appends to the event while callers may still
    // iterate this result.
    List<DesignChange> result = new ArrayList<DesignChange>();
    for (DesignChange change : event.getChanges()) {
      if (predicate.evaluate(change)) {
        result.add(change);
      }
    }
    return result;
  }

  /**
   * Appends changes to the event.
   */
  public void addChanges(List<DesignChange> changes) {
    // Each change goes through the model access in list order; an empty list adds nothing.
    for (DesignChange change : changes) {
      access.addChange(change);
    }
  }
}
