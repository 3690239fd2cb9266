package com.vaadin.designer.model;

/**
 * Abstraction of the underlying source for the {@link DesignModel}.
 * Implementations of the source can access all their internals through the
 * source APIs and the implementor is responsible for updating the source
 * according to the {@link DesignModelEvent}s.
 * <p>
 * The source offers direct access to all it's {@link DesignComponentSource}s
 * from a {@link DesignComponent}
 */
public abstract class DesignModelSource<S extends DesignComponentSource> implements DesignComponentSourceAccess<S> {

  /**
   * Null means the model has no root; the model then creates no components on construction or
   * refresh.
   */
  private S root;

  protected DesignModelSource() {
  }

  protected DesignModelSource(S root) {
    // A root already linked to a component would end up tied to two models, so it is refused.
    if (root.isAttached()) {
      throw new IllegalArgumentException(
          "Can't create a design source using a root component source already linked with a design component.");
    }
    this.root = root;
  }

  /**
   * Returns the root of the model. Result <code>null</code> means that the
   * model doesn't have a root.
   *
   * @return the root of the model
   */
  public final S getRoot() {
    return root;
  }

  protected void setRoot(S root) {
    this.root = root;
  }

  /**
   * Gets the corresponding {@link DesignComponentSourceFactory} for the type
   * {@link S} of this {@link DesignModelSource}.
   */
  public abstract DesignComponentSourceFactory<S> getFactory();

  /**
   * Validates a {@link DesignModelEvent} against this {@link DesignModelSource}.
   */
  public abstract void validate(DesignModelEvent event)
      throws DesignInvalidChangeException;

  /**
   * Validates the event of the given access; the model calls this one, so a source may add
   * follow-up changes through the access before the event is validated.
   */
  public void validate(DesignModelEventAccess eventAccess)
      throws DesignInvalidChangeException {
    validate(eventAccess.getEvent());
  }

  /**
   * Initializes this source with a new {@link DesignSourceChange}.
   */
  public abstract void initialize(DesignSourceChange designSourceChange);
  
  /**
   * Performs a {@link DesignModelEvent} on this {@link DesignModelSource}.
   */
  public abstract void perform(DesignModelEvent event);

  /**
   * Gets the corresponding {@link DesignComponentSource} for a
   * {@link DesignComponent}. Finds the real source behind the component.
   */
  @Override
  public final S getSource(DesignComponent component) {
    return (S) component.getSource();
  }

  protected abstract String serializeModel();
}
