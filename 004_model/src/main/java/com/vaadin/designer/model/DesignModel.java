package com.vaadin.designer.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Controller for the complete design model. The model controls the creation of
 * new {@link DesignComponent} objects and the mobility of
 * {@link DesignComponent} between parents. All changes done to
 * {@link DesignComponent}s happen by model related operations.
 * <p>
 * The model doesn't expose it's content internals and state for read and write.
 * It can only be type specific source independent accessed.
 * <p>
 * The model can be modified or read using the {@link DesignModelReadOperation}
 * and {@link DesignModelOperation} API. The desired operations don't immediately modify
 * the model, they get collected and after the operation completed a single
 * {@link DesignModelEvent} is released and modifies the model.
 */
public final class DesignModel {

  private final static Logger LOGGER = Logger.getLogger(DesignModel.class
      .getName());

  private final DesignModelSource<?> source;
  /**
   * Reentrant so listeners and nested calls on the same thread can take the lock again; nested
   * invoke calls are still refused by the disableOperation flag.
   */
  private final ReentrantLock lock = new ReentrantLock();
  private final AttachedIds attachedIds = new AttachedIds();

  /**
   * Copy-on-write lists let listeners be fired without holding a copy, so a listener may add or
   * remove listeners while an event is being delivered.
   */
  private final List<DesignModelChangeListener> changeListeners = new CopyOnWriteArrayList<DesignModelChangeListener>();
  private final List<DesignSourceChangeListener> designSourceChangeListeners = new CopyOnWriteArrayList<DesignSourceChangeListener>();
  private final List<DesignModelOperationListener> operationListeners = new CopyOnWriteArrayList<DesignModelOperationListener>();

  /**
   * Guarded by the lock; set for the duration of one invoke, replay or validate so that a second
   * one from the same thread fails instead of nesting.
   */
  private boolean disableOperation = false;

  /**
   * Basically a wrapper for all the components related ids in the
   * {@link DesignModel}'s scope.
   * <p>
   * Use this to check if a component id is attached to the model. This can be
   * used to identify if a id has been removed from the model. Can be used to
   * check if two ids are equal. It can't be used to access or find components
   * inside the model.
   */
  public final class DesignComponentId {
    private final DesignComponent component;

    /**
     * Each id owns exactly one component created with it, so id identity and component identity go
     * together.
     */
    private DesignComponentId(DesignComponentSource componentSource) {
      component = new DesignComponent(componentSource, this);
    }

    DesignComponent getComponent() {
      return component;
    }

    public DesignModel getModel() {
      return DesignModel.this;
    }

  }

  private static class AttachedIds {
    private final Set<DesignComponentId> ids = new HashSet<DesignComponentId>();

    private void add(DesignComponent component) {
      ids.add(component.getId());
      for (DesignComponent child : component.getChildren()) {
        add(child);
      }
    }

    private void remove(DesignComponent component) {
      ids.remove(component.getId());
      for (DesignComponent child : component.getChildren()) {
        remove(child);
      }
    }

    private void removeAll() {
      ids.clear();
    }

    /**
     * Reduces the change list to the net adds and removes per component before touching ids, e.g.
     * add X then remove X leaves X in neither list, and remove then add leaves it only added.
     */
    private void update(List<DesignChange> changes) {
      List<DesignComponent> removed = new ArrayList<DesignComponent>();
      List<DesignComponent> added = new ArrayList<DesignComponent>();

      for (DesignChange change : changes) {
        DesignComponent component = change.getComponent();
        if (change instanceof DesignChangeAdd) {
          added.add(component);
          removed.remove(component);
        } else if (change instanceof DesignChangeRemove) {
          removed.add(component);
          added.remove(component);
        }
      }
      // Adds run before removes, so a subtree that is added and also has a removed descendant ends
      // with that descendant detached.
      for (DesignComponent component : added) {
        add(component);
      }
      for (DesignComponent component : removed) {
        remove(component);
      }

    }

    /**
     * Only the component's own id is tracked here, not its children, unlike the recursive add and
     * remove above.
     */
    private void update(DesignChange change) {
      if (change instanceof DesignChangeAdd) {
        ids.add(change.getComponent().getId());
      } else if (change instanceof DesignChangeRemove) {
        ids.remove(change.getComponent().getId());
      }
    }

    private boolean isAttached(DesignComponentId id) {
      return ids.contains(id);
    }
  }

  /**
   * Builds components for the whole source tree at once; this runs invoke, so it takes the model
   * lock.
   */
  public DesignModel(DesignModelSource<? extends DesignComponentSource> source) {
    this.source = source;
    fillIdsFromSource();
  }

  public void addChangeListener(DesignModelChangeListener listener) {
    lock.lock();
    try {
      if (changeListeners.contains(listener)) {
        throw new IllegalArgumentException("Model already contains listener "
            + listener);
      }
      changeListeners.add(listener);
    } finally {
      lock.unlock();
    }
  }

  public void addOperationListener(DesignModelOperationListener listener) {
    lock.lock();
    try {
      if (operationListeners.contains(listener)) {
        throw new IllegalArgumentException("Model already contains listener "
            + listener);
      }
      operationListeners.add(listener);
    } finally {
      lock.unlock();
    }
  }

  public void removeChangeListener(DesignModelChangeListener listener) {
    lock.lock();
    try {
      changeListeners.remove(listener);
    } finally {
      lock.unlock();
    }
  }

  public void removeOperationListener(DesignModelOperationListener listener) {
    lock.lock();
    try {
      operationListeners.remove(listener);
    } finally {
      lock.unlock();
    }
  }

  public void addDesignSourceChangeListener(DesignSourceChangeListener listener) {
    lock.lock();
    try {
      if (designSourceChangeListeners.contains(listener)) {
        throw new IllegalArgumentException("Model already contains listener "
            + listener);
      }
      designSourceChangeListeners.add(listener);
    } finally {
      lock.unlock();
    }
  }

  public void removeDesignSourceChangeListener(DesignSourceChangeListener listener) {
    lock.lock();
    try {
      designSourceChangeListeners.remove(listener);
    } finally {
      lock.unlock();
    }
  }

  private void fireChangeEvent(DesignModelEvent event) {
    for (DesignModelChangeListener listener : changeListeners) {
      listener.onModelChanged(event);
    }
  }

  private void fireOperationEvent(DesignModelOperationEvent event) {
    for (DesignModelOperationListener listener : operationListeners) {
      listener.onOperationInvoked(event);
    }
  }

  private void fireDesignSourceChange(DesignSourceChange info) {
    for (DesignSourceChangeListener listener : designSourceChangeListeners) {
      listener.onSourceChange(info);
    }
  }

  /**
   * Refresh and notification happen under one lock hold, so no operation can run between the new
   * content and the listeners seeing it.
   */
  public void refreshAndNotify(DesignSourceChange info) {
    lock.lock();
    try {
      refresh(info);
      fireDesignSourceChange(info);
    } finally {
      lock.unlock();
    }
  }

  /**
   * Invokes a read-only design model operation while holding the model lock
   * and waits until the operation completes.
   *
   * @param operation
   *          the operation to invoke
   */
  public void invoke(final DesignModelReadOperation operation) {
    try {
      lockAndInvoke(new InternalOperation() {

        @Override
        public void execute() throws DesignInvalidChangeException {
          invokeLocked(operation);
        }

      });
    } catch (DesignInvalidChangeException e) {
      // A read operation that raises an invalid-change exception is only logged; the caller gets
      // no exception and the model is unchanged.
      LOGGER.log(Level.SEVERE,
          "model modification in read operation detected", e);
      // NO-OP no changes
    }
  }

  /**
   * The access is marked unavailable afterwards so a kept reference fails instead of reading
   * outside the lock.
   */
  private void invokeLocked(final DesignModelReadOperation operation) {
    DesignModelReadAccess access = null;
    try {
      access = new DesignModelReadAccess();
      operation.execute(access);
    } finally {
      if (access != null) {
        access.setUnavailable();
      }
    }
  }

  /**
   * Invokes an design model operation and waits until the operation completes.
   * After the operation completed the changes are validated against the
   * {@link DesignModelSource} and then released and the model state changes.
   *
   * @param operation
   *          the operation to invoke
   * @throws DesignInvalidChangeException
   *           if the collected changes are rejected by the source
   */
  public void invoke(final DesignModelOperation operation)
      throws DesignInvalidChangeException {
    lockAndInvoke(new InternalOperation() {

      @Override
      public void execute() throws DesignInvalidChangeException {
        invokeLocked(operation);
      }

    });
  }

  private void invokeLocked(final DesignModelOperation operation)
      throws DesignInvalidChangeException {
    DesignModelAccess access = null;
    try {
      access = new DesignModelAccess();
      operation.execute(access);
      // Stays empty when the operation recorded no changes; the operation event is still fired in
      // that case.
      List<DesignChange> changes = Collections.emptyList();
      DesignModelEvent event = access.createEvent();
      if (event != null) {
        // Validation precedes performing; if it throws, nothing is performed, ids are not updated
        // and no events are fired.
        access.validateChanges(event);
        access.performChanges(event);
        changes = event.getChanges();
        // Attached ids are updated before listeners are notified, so listeners see the new
        // attachment state.
        attachedIds.update(changes);
        fireChangeEvent(event);
      }
      fireOperationEvent(new DesignModelOperationEvent(
          DesignModel.this, access, operation, changes));
    } finally {
      if (access != null) {
        access.setUnavailable();
      }
    }
  }

  public void replay(final List<DesignChange> changes, final DesignComponentIdMapper idMapper)
      throws DesignInvalidChangeException {
    lockAndInvoke(new InternalOperation() {

      @Override
      public void execute() throws DesignInvalidChangeException {
        replayLocked(changes, idMapper, true);
      }

    });
  }

  /**
   * Turns changes of another model into an event of this model without performing it (see
   * {@link DesignModelEvent#replay}); null when there is nothing to replay.
   */
  DesignModelEvent replayEvent(final List<DesignChange> changes,
      final DesignComponentIdMapper idMapper) throws DesignInvalidChangeException {
    final DesignModelEvent[] result = new DesignModelEvent[1];
    lockAndInvoke(new InternalOperation() {

      @Override
      public void execute() throws DesignInvalidChangeException {
        result[0] = replayLocked(changes, idMapper, false);
      }

    });
    return result[0];
  }

  /**
   * Replayed changes are performed (when asked) without validation and without firing change or
   * operation events.
   */
  private DesignModelEvent replayLocked(List<DesignChange> changes,
      DesignComponentIdMapper idMapper, boolean perform)
      throws DesignInvalidChangeException {
    DesignModelAccess access = null;
    try {
      access = new DesignModelAccess();
      ModelChangesReplayer replayer = new ModelChangesReplayer(idMapper, access,
          changes);
      replayer.replay();
      DesignModelEvent event = access.createEvent();
      if (event != null) {
        if (perform) {
          access.performChanges(event);
        }
        attachedIds.update(event.getChanges());
      }
      return event;
    } finally {
      if (access != null) {
        access.setUnavailable();
      }
    }
  }

  void validate(final DesignModelOperation operation) throws DesignInvalidChangeException {
    lockAndInvoke(new InternalOperation() {

      @Override
      public void execute() throws DesignInvalidChangeException {
        validateLocked(operation);
      }

    });
  }

  /**
   * Executes the operation and validates its changes but never performs them, so the model stays
   * untouched.
   */
  private void validateLocked(final DesignModelOperation operation)
      throws DesignInvalidChangeException {
    DesignModelAccess access = null;
    try {
      access = new DesignModelAccess();
      operation.execute(access);
      DesignModelEvent event = access.createEvent();
      if (event != null) {
        access.validateChanges(event);
      }
    } finally {
      if (access != null) {
        access.setUnavailable();
      }
    }
  }

  private interface InternalOperation {
    void execute() throws DesignInvalidChangeException;
  }

  private void lockAndInvoke(InternalOperation operation)
      throws DesignInvalidChangeException {
    lock.lock();
    try {
      // Nested invocation on the same thread is rejected because the reentrant lock alone would
      // let it through.
      if (disableOperation) {
        throw new DesignInvalidState(
            "Already inside one invoke operation, cannot invoke inside another invoke operation.");
      }
      disableOperation = true;
      operation.execute();
    } finally {
      // The nested finally ensures the lock is released even if resetting the flag were to fail.
      try {
        disableOperation = false;
      } finally {
        lock.unlock();
      }
    }
  }

  /**
   * Completely replaces the current model with a new content using the new
   * {@link DesignSourceChange} information.
   * <p>
   * No new {@link DesignModelEvent} is released.
   *
   * @param designSourceChange
   *          the new content of the source
   */
  public void refresh(DesignSourceChange designSourceChange) {
    // Replaces all ids; components from before the refresh are no longer attached.
    lock.lock();
    try {
      source.initialize(designSourceChange);
      attachedIds.removeAll();
      fillIdsFromSource();
    } finally {
      lock.unlock();
    }
  }

  boolean isLocked() {
    return lock.isHeldByCurrentThread();
  }

  void checkLock() throws DesignInvalidState {
    if (!isLocked()) {
      throw new DesignInvalidState(
          "Can not access the model while not locked. Please use DesignModel.invoke() method.");
    }
  }

  boolean isAttached(DesignComponent component) {
    return attachedIds.isAttached(component.getId());
  }

  /**
   * Ids are created depth-first, parent before children; only the root component is returned,
   * children are reached through it.
   */
  private DesignComponent createComponentRecursively(
      DesignComponentSource componentSource) {
    DesignComponentId id = new DesignComponentId(componentSource);
    List<DesignComponentSource> childrenSource = componentSource
        .getChildren();
    for (DesignComponentSource childSource : childrenSource) {
      createComponentRecursively(childSource);
    }
    return id.getComponent();
  }

  private void fillIdsFromSource() {
    if (source.getRoot() != null) {
      invoke(new DesignModelReadOperation() {

        @Override
        public void execute(DesignModelReadAccess access) {
          // Registers the root and, recursively, all its children as attached.
          attachedIds.add(createComponentRecursively(source.getRoot()));
        }

      });
    }
  }

  /**
   * Provides means to use the model understandable ids inside ui interactions.
   * The access provides the methods for the {@link DesignModelReadOperation}
   * and {@link DesignModelOperation}.
   */
  public class DesignModelReadAccess {

    private boolean available = true;

    private DesignModelReadAccess() {
    }

    public DesignModel getModel() {
      checkAccess();
      return DesignModel.this;
    }

    /**
     * Gets the corresponding model component to a given {@link DesignComponentId}.
     * <p>
     * Offers a convenient way to get the {@link DesignComponent} from
     * {@link DesignComponentId}.
     *
     * @param id
     *          the {@link DesignComponentId} to get the corresponding {@link DesignComponent} for.
     * @return the found {@link DesignComponent} or null if
     *         the {@link DesignComponentId} is unknown or marked as removed and not
     *         attached anymore.
     */
    public DesignComponent getComponent(DesignComponentId id) {
      checkAccess();
      if (attachedIds.isAttached(id)) {
        return id.getComponent();
      }
      return null;
    }

    /**
     * Returns the root of the model or {@code null} for a model that doesn't
     * have a root.
     */
    public DesignComponent getRoot() {
      checkAccess();
      DesignComponentSource root = source.getRoot();
      return root == null ? null : root.getComponent();
    }

    /**
     * Both the model lock on the current thread and an open access scope are required.
     */
    void checkAccess() {
      checkLock();
      if (!available) {
        throw new DesignInvalidState("This access object is out of its scope and can't be invoked.");
      }
    }

    void setUnavailable() {
      available = false;
    }

    /**
     * Serializes the content of the model to the styled design content.
     * Up to the implementor to define what designer specific styles should
     * be included.
     */
    public String serialize() {
      checkAccess();
      return source.serializeModel();
    }

  }

  /**
   * Provides means to use the model understandable ids inside ui interactions.
   */
  public class DesignModelAccess extends DesignModelReadAccess {
    private final List<DesignChange> changes = new ArrayList<DesignChange>();

    // components added through this access are reachable within the same
    // operation before the changes are performed on the model
    private final AttachedIds accessAvailableIds = new AttachedIds();

    private DesignModelAccess() {
      super();
    }

    @Override
    public DesignComponent getComponent(DesignComponentId id) {
      checkAccess();
      DesignComponent component = super.getComponent(id);
      // Falls back to components added in this operation but not yet performed on the model.
      if (component == null && accessAvailableIds.isAttached(id)) {
        component = id.getComponent();
      }
      return component;
    }

    public void addChange(DesignChange change) {
      checkAccess();
      // Compared by identity: changes from another model instance are refused.
      if (change.getModel() != DesignModel.this) {
        throw new IllegalArgumentException(
            "Can't add a change for a component created by another design model.");
      }
      accessAvailableIds.update(change);
      changes.add(change);
    }

    /**
     * Creates a new component with the given class name.
     *
     * @param className
     *          the type of the new component
     * @return the component
     */
    @Deprecated
    public DesignComponent createComponent(String className) {
      checkAccess();
      // Creates a single component without children from the class name only.
      DesignComponentId id = new DesignComponentId(source.getFactory()
          .createComponentSource(className));
      return id.getComponent();
    }

    /**
     * Creates a new component, including its children, from the given class
     * name and snippet.
     *
     * @param className
     *          the type of the new component
     * @param snippet
     *          the code of the new component
     * @return the component
     */
    public DesignComponent createComponent(String className, String snippet) {
      checkAccess();
      DesignComponentSource snippetSource = source
          .getFactory()
          .createComponentSource(source.getRoot(), className, snippet);
      return createComponentRecursively(snippetSource);
    }

    private DesignModelEvent createEvent() {
      // Null, not an empty event, signals that the operation made no changes.
      if (changes.isEmpty()) {
        return null;
      }
      return new DesignModelEvent(DesignModel.this, this, changes);
    }

    private void validateChanges(DesignModelEvent event) throws DesignInvalidChangeException {
      source.validate(new DesignModelEventAccess(event, this));
    }

    private void performChanges(DesignModelEvent event) {
      source.perform(event);
    }

  }

}
