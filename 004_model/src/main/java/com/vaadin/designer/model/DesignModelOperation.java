package com.vaadin.designer.model;

/** 
 * Creates a one transactional operation based on the
 * {@link DesignModel.DesignModelAccess} API.
 * <p>
 * Take into account that the target of this operation will change dynamically
 * on undo and redo operation. Any knowledge {@link DesignModelOperation} can
 * have any {@link DesignModel.DesignComponentId} will become obsolete quickly.
 */
public abstract class DesignModelOperation implements Cloneable {

  /**
   * Made public so undo and redo handling can copy operations; the copy is shallow.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
  
  public abstract void execute(DesignModel.DesignModelAccess access);

  /**
   * Undo and redo get a fresh access each time, so any kept component ids may no longer match.
   */
  public abstract void undo(DesignModel.DesignModelAccess access);

  public abstract void redo(DesignModel.DesignModelAccess access);

}
