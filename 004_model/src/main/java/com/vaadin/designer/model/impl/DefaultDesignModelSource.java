/*
 * Model source that keeps the design as a tree of DefaultDesignComponentSource nodes and applies
 * change events to it. validate replays an event's changes on a DesignHierarchyClone rather than
 * on this source, so a failing change raises DesignInvalidChangeException. perform replays the
 * same changes on this source and logs failures instead of throwing them. Both paths use one
 * delegate, which handles property, add and remove changes in list order and stops at the first
 * failure.
 */
package com.vaadin.designer.model.impl;

import com.vaadin.designer.model.DesignChange;
import com.vaadin.designer.model.DesignChangeAdd;
import com.vaadin.designer.model.DesignChangeProperty;
import com.vaadin.designer.model.DesignChangeRemove;
import com.vaadin.designer.model.DesignComponent;
import com.vaadin.designer.model.DesignComponentSourceAccess;
import com.vaadin.designer.model.DesignComponentSourceFactory;
import com.vaadin.designer.model.DesignInvalidChangeException;
import com.vaadin.designer.model.DesignModelEvent;
import com.vaadin.designer.model.DesignModelSource;
import com.vaadin.designer.model.DesignSourceChange;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DefaultDesignModelSource<SOURCE extends DefaultDesignComponentSource> extends DesignModelSource<SOURCE> {

    private static final Logger LOGGER = Logger.getLogger(DefaultDesignModelSource.class.getCanonicalName());
    private final DesignRootAccess<SOURCE> rootAccess;
    private final DesignModelSourceDelegate<SOURCE> delegate;

    public DefaultDesignModelSource() {
        this.rootAccess = new SourceRootAccess();
        this.delegate = createDelegate();
    }

    public DefaultDesignModelSource(SOURCE root) {
        super(root);
        this.rootAccess = new SourceRootAccess();
        this.delegate = createDelegate();
    }

    @Override
    public DesignComponentSourceFactory<SOURCE> getFactory() {
        // Unchecked cast: the shared factory builds plain DefaultDesignComponentSource nodes
        // whatever SOURCE is.
        return (DesignComponentSourceFactory<SOURCE>) DefaultDesignComponentSourceFactory.getInstance();
    }

    @Override
    public void validate(DesignModelEvent event) throws DesignInvalidChangeException {
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.log(Level.FINE, "perform:\n" + event);
        }
        List<DesignChange> changes = event.getChanges();
        // The clone serves both for looking up component sources and as the root holder, so the
        // validation run works on it rather than on this source.
        DesignHierarchyClone<SOURCE> clone = createHierarchyClone(changes);
        delegate.perform(changes, clone, clone);
    }

    @Override
    public void perform(DesignModelEvent event) {
        try {
            // Errors are logged at SEVERE and not rethrown; changes before the failing one stay
            // applied.
            delegate.perform(event.getChanges(), this, rootAccess);
        } catch (DesignInvalidChangeException e) {
            LOGGER.log(Level.SEVERE, "Invalid change.", e);
        }
    }

    /**
     * Override this method if your model will have additional information for creating clone of current source model
     */
    protected DesignHierarchyClone<SOURCE> createHierarchyClone(List<DesignChange> changes) {
        return new DesignHierarchyClone<>(changes, this);
    }

    protected DesignModelSourceDelegate<SOURCE> createDelegate() {
        return new DefaultDesignModelSourceDelegate<>();
    }

    @Override
    protected String serializeModel() {
        if (getRoot() == null) {
            // A model with no root serialises to an empty string.
            return "";
        }
        return getRoot().toHTML();
    }

    @Override
    public void initialize(DesignSourceChange info) {
        throw new UnsupportedOperationException();
    }

    protected static class DefaultDesignModelSourceDelegate<S extends DefaultDesignComponentSource> implements DesignModelSourceDelegate<S> {
        @Override
        public void perform(List<DesignChange> changes, DesignComponentSourceAccess<S> sourceAccess, DesignRootAccess<S> rootAccess) throws DesignInvalidChangeException {
            // Changes are applied one at a time; the first failure ends the loop and leaves the
            // earlier changes in place.
            for (DesignChange change : changes) {
                try {
                    S componentSource = sourceAccess.getSource(change.getComponent());
                    if (change instanceof DesignChangeProperty) {
                        DesignChangeProperty propertyChange = (DesignChangeProperty) change;
                        componentSource.setPropertyValue(propertyChange.getPropertyName(), propertyChange.getNewValue());
                    } else if (change instanceof DesignChangeAdd) {
                        DesignChangeAdd addChange = (DesignChangeAdd) change;
                        DesignComponent parent = addChange.getParent();
                        // An add without a parent becomes the root only when there is no root yet;
                        // otherwise it takes the parent lookup path.
                        if (parent == null && rootAccess.getRoot() == null) {
                            rootAccess.setRoot(componentSource);
                        } else {
                            DefaultDesignComponentSource parentSource = sourceAccess.getSource(parent);
                            // Index -1 appends at the end; any other index inserts there, and
                            // checkAdd rejects an index outside 0 to the child count.
                            if (addChange.getIndex() == -1) {
                                parentSource.addChild(componentSource);
                            } else {
                                parentSource.addChild(componentSource, addChange.getIndex());
                            }
                        }
                    } else if (change instanceof DesignChangeRemove) {
                        DesignChangeRemove removeChange = (DesignChangeRemove) change;
                        // A remove without a parent clears the root only if the removed source is
                        // the current root.
                        if (removeChange.getParent() == null && rootAccess.getRoot() == componentSource) {
                            rootAccess.setRoot(null);
                        } else {
                            DefaultDesignComponentSource parentSource = sourceAccess.getSource(removeChange.getParent());
                            parentSource.removeChild(componentSource);
                        }
                    }
                } catch (Throwable e) {
                    // Any error, including runtime ones from checkAdd, is logged and rethrown as a
                    // DesignInvalidChangeException that names the change.
                    LOGGER.log(Level.WARNING, "Invalid change: " + change, e);
                    throw new DesignInvalidChangeException(change, e);
                }
            }
        }
    }

    /**
     * Routes root reads and writes to the enclosing source's own getRoot and setRoot.
     */
    private class SourceRootAccess implements DesignRootAccess<SOURCE> {

        @Override
        public SOURCE getRoot() {
            return DefaultDesignModelSource.this.getRoot();
        }

        @Override
        public void setRoot(SOURCE root) {
            DefaultDesignModelSource.this.setRoot(root);
        }
    }
}
