/*
 * Translates changes recorded in one model into equivalent changes queued on an access of another
 * model. Each remote component is looked up first through the caller's id mapper, then through ids
 * this replayer created itself. An add for an unknown component creates a fresh local component
 * from its class name and snippet and remembers the mapping. Changes are only queued through
 * addChange; whether they are validated or performed is decided by the model afterwards.
 */
package com.vaadin.designer.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.vaadin.designer.model.DesignModel.DesignComponentId;
import com.vaadin.designer.model.DesignModel.DesignModelAccess;

class ModelChangesReplayer {

  /**
   * Remote id to local id for components created during this replay; consulted only when the
   * mapper has no entry.
   */
  private final Map<DesignComponentId, DesignComponentId> newIds = new HashMap<DesignComponentId, DesignComponentId>();
  private final DesignComponentIdMapper idMapper;
  private final DesignModel.DesignModelAccess access;
  private final List<DesignChange> changes;

  ModelChangesReplayer(DesignComponentIdMapper idMapper, DesignModelAccess access,
      List<DesignChange> changes) {
    this.idMapper = idMapper;
    this.access = access;
    this.changes = changes;
  }

  public void replay() {
    for (DesignChange change : changes) {
      if (change instanceof DesignChangeAdd) {
        replayAddComponent((DesignChangeAdd) change);
      } else if (change instanceof DesignChangeRemove) {
        replayRemoveComponent((DesignChangeRemove) change);
      } else if (change instanceof DesignChangeProperty) {
        replaySetProperty((DesignChangeProperty) change);
      }
    }
  }

  private void replayAddComponent(DesignChangeAdd changeAdd) {
    DesignComponent remoteComponent = changeAdd.getComponent();
    DesignComponent component = getMapped(remoteComponent);
    if (component == null) {
      component = createReplayComponent(changeAdd);
    }
    DesignComponent remoteParent = changeAdd.getParent();
    DesignComponent parent = getMapped(remoteParent);
    // A parent that is neither mapped nor created yet must be added later in the same list;
    // creating it now lets the child attach, and its own add change later finds it mapped instead
    // of creating a second copy.
    if (remoteParent != null && parent == null) {
      DesignChangeAdd changeAddParent = findAddChangeById(remoteParent.getId());
      if (changeAddParent == null) {
        throw new IllegalArgumentException("cannot find parent for change "
            + changeAdd);
      }
      parent = createReplayComponent(changeAddParent);
    }
    access.addChange(new DesignChangeAdd(component, parent, changeAdd
        .getIndex(), changeAdd.getSnippet()));
  }

  private DesignChangeAdd findAddChangeById(DesignComponentId id) {
    for (DesignChange change : changes) {
      if (change instanceof DesignChangeAdd) {
        DesignChangeAdd changeAdd = (DesignChangeAdd) change;
        // Ids are compared by reference; DesignComponentId does not override equals, so this
        // matches equality.
        if (changeAdd.getComponent().getId() == id) {
          return changeAdd;
        }
      }
    }
    return null;
  }

  private DesignComponent createReplayComponent(DesignChangeAdd changeAdd) {
    DesignComponent remoteComponent = changeAdd.getComponent();
    String className = remoteComponent.getClassName();
    String snippet = changeAdd.getSnippet();
    // Creating from the snippet brings the children along, but only this top component is recorded
    // in the id map.
    DesignComponent component = access.createComponent(className, snippet);
    map(remoteComponent, component);
    return component;
  }

  private void replayRemoveComponent(DesignChangeRemove change) {
    DesignComponent component = getMapped(change.getComponent());
    access.addChange(new DesignChangeRemove(component));
  }

  private void replaySetProperty(DesignChangeProperty changeProperty) {
    DesignComponent component = getMapped(changeProperty.getComponent());
    access.addChange(new DesignChangeProperty(component, changeProperty
        .getPropertyName(), changeProperty.getNewValue()));
  }

  private void map(DesignComponent remote, DesignComponent local) {
    newIds.put(remote.getId(), local.getId());
  }

  private DesignComponent getMapped(DesignComponent remoteComponent) {
    if (remoteComponent == null) {
      return null;
    }
    DesignComponentId remoteId = remoteComponent.getId();
    DesignComponentId localId = idMapper.getMappedId(remoteId);
    if (localId == null) {
      localId = newIds.get(remoteId);
    }
    return localId == null ? null : localId.getComponent();
  }

}
