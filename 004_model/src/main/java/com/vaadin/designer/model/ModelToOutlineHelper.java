/*
 * Derives from a model event what the outline should select and which title changes it should
 * show. The changes are scanned and the last one that affects selection is kept: any add, or a
 * remove of the root, of the selected component, or of one of its ancestors. That change is then
 * turned into the id to select, which is the added component, or for a remove a neighbouring
 * sibling, the parent, or null.
 */
package com.vaadin.designer.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import com.vaadin.designer.model.DesignModel.DesignComponentId;

public class ModelToOutlineHelper {

  private ModelToOutlineHelper() {}

  public static SelectionChange getSelectionChange(DesignModelEvent event, DesignComponentId selectedId) {
    DesignChange lastChangeThatAffectsSelection = null;

    for (DesignChange change : event.getChanges()) {
      if (change instanceof DesignChangeRemove) {
        // With nothing selected, removes are ignored, but adds still move the selection.
        if (selectedId != null) { // tiny optimization
          DesignComponentId id = change.getComponent().getId();
          if (((DesignChangeRemove)change).isRoot() 
              || id.equals(selectedId)
              || isChildOf(selectedId, id.getComponent())) {
            lastChangeThatAffectsSelection = change;
          }
        }
      } else if (change instanceof DesignChangeAdd) {
        lastChangeThatAffectsSelection = change;
      }
    }

    if (lastChangeThatAffectsSelection != null) {
      DesignComponentId id = synchronizeSelectionToChange(lastChangeThatAffectsSelection);
      return new SelectionChange(id);
    }
    return null;
  }

  /**
   * Depth-first search of the whole subtree below parentComponent, not only its direct children.
   */
  private static boolean isChildOf(DesignComponentId childCandidate, DesignComponent parentComponent) {
    for (DesignComponent child : parentComponent.getChildren()) {
      DesignComponentId childId = child.getId();
      if (childCandidate.equals(childId) || isChildOf(childCandidate, child)) {
        return true;
      }
    }
    return false;
  }

  public static Collection<DesignChangeProperty> filterTitleChangeEvents(
      DesignModelEvent event) {
    ArrayList<DesignChangeProperty> propEvents = new ArrayList<>();
    for (DesignChange change : event.getChanges()) {
      // Property changes of components that are no longer attached are left out.
      if (change instanceof DesignChangeProperty
          && change.getComponent().isAttached()) {
        propEvents.add((DesignChangeProperty) change);
      }
    }
    return Collections.unmodifiableList(propEvents);
  }

  private static DesignComponentId synchronizeSelectionToChange(DesignChange change) {
    if (change instanceof DesignChangeRemove) {
      return synchronizeSelectionForRemovedComponent((DesignChangeRemove) change);
    } else if (change instanceof DesignChangeAdd) {
      return change.getComponent().getId();
    } else {
      throw new IllegalArgumentException("only add or remove affect selection");
    }
  }

  private static DesignComponentId synchronizeSelectionForRemovedComponent(DesignChangeRemove change) {
    // Removing the root leaves nothing to select; a SelectionChange with a null id is still
    // returned.
    if (change.isRoot()) {
      return null;
    }
    DesignComponent parent = change.getParent();
    int childrenCount = parent.getChildrenCount();
    if (childrenCount == 0) {
      return parent.getId();
    }

    // With children a, b, c and c removed at index 2, two remain, so the index equals the count
    // and moves back to 1, selecting b; when a is removed at 0, whatever now sits at index 0 is
    // selected.
    int index = change.getIndex();
    if (index == childrenCount) {
      index--;
    }
    return parent.getChild(index).getId();
  }

  /**
   * Contains information about a selection to show in the Outline.
   * Currently only used as a "must-react" marker.
   */
  public static class SelectionChange {
    private final DesignComponentId id;

    private SelectionChange(DesignComponentId id) {
      this.id = id;
    }

    public DesignComponentId getId() {
      return id;
    }
  }
}
