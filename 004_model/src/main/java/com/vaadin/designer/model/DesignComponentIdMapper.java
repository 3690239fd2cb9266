package com.vaadin.designer.model;

import com.vaadin.designer.model.DesignModel.DesignComponentId;

/**
 * Maps the component ids of one model to the ids of the matching components in another model,
 * e.g. a shared model and an editor's local copy of it.
 */
public interface DesignComponentIdMapper {

  /**
   * Returns the id in the mapped model for an id of the other model, or null when there is
   * none; a replay then falls back to ids it created itself.
   */
  DesignComponentId getMappedId(DesignComponentId id);

  /**
   * Returns the id of the other model for an id of the mapped model, or null when there is none.
   */
  DesignComponentId getInverseMappedId(DesignComponentId mappedId);
}
