/*
 * Turns editor property changes and design model operations into undoable operations and hands
 * them to a delegate for queueing. An inner handler listens to both the viewport properties and
 * the model, which are looked up by provider id. Each event becomes a new operation, and the
 * manager's shared listener is attached to it before it is queued. While such an operation runs
 * its undo or redo, that listener detaches the handler and then attaches it again. This keeps the
 * changes made by replaying from being recorded as new operations. Listening starts in the
 * constructor and stops in dispose.
 */
package com.vaadin.designer.server.undo;

import com.vaadin.designer.model.DesignModel;
import com.vaadin.designer.model.DesignModelOperationEvent;
import com.vaadin.designer.model.DesignModelOperationListener;
import com.vaadin.designer.services.ServiceFactory;
import com.vaadin.designer.services.ViewPortService;
import com.vaadin.designer.services.model.ModelService;
import com.vaadin.designer.services.viewport.EditorProperty;
import com.vaadin.designer.services.viewport.EditorPropertyEvent;
import com.vaadin.designer.services.viewport.EditorPropertyListener;
import com.vaadin.designer.services.viewport.PropertiesProvider;

import java.lang.ref.WeakReference;

public class UndoableOperationManager {

    public interface UndoableOperationDelegate {
        void queueOperation(AbstractUndoableOperation operation);
    }

    private class ModelHandler implements EditorPropertyListener,
            DesignModelOperationListener {

        private static final long serialVersionUID = 1L;

        @Override
        public void onEditorPropertyChange(EditorPropertyEvent event) {
            // Changes to paper height and width produce no operation at all, so they can never be
            // undone.
            if (isEditorPropertyChangeIgnored(event)) {
                return;
            }
            EditorPropertyUndoableOperation operation = new EditorPropertyUndoableOperation(
                    vaadinServiceFactoryProviderId, event.getProperty(),
                    event.getOldValue(), event.getNewValue());
            addUndoOperation(operation);
        }

        @Override
        public void onOperationInvoked(DesignModelOperationEvent operationEvent) {
            addUndoOperation(new ModelUndoableOperation(vaadinServiceFactoryProviderId,
                    operationEvent.getOperation()));
        }

        private boolean isEditorPropertyChangeIgnored(EditorPropertyEvent event) {
            return event.getProperty() == EditorProperty.PAPER_HEIGHT
                    || event.getProperty() == EditorProperty.PAPER_WIDTH;
        }

        private void addUndoOperation(AbstractUndoableOperation operation) {
            // The delegate is null until setDelegate is called, and get() returns null once the
            // delegate has been garbage collected; in both cases the event is dropped.
            if (delegate != null) {
                UndoableOperationDelegate operationDelegate = delegate.get();
                if (operationDelegate != null) {
                    // The listener must be attached before queueing so that any later undo or redo
                    // of this operation pauses recording. Each operation here is newly created, so
                    // addListener cannot reject a duplicate.
                    operation.addListener(operationListener);
                    operationDelegate.queueOperation(operation);
                }
            }
        }
    }

    private WeakReference<UndoableOperationDelegate> delegate;

    private final ModelHandler handler = new ModelHandler();

    /**
     * One listener instance is shared by every operation this manager creates. Its start and end
     * callbacks remove and re-add the handler on both sources, in that order.
     */
    private UndoableOperationListener operationListener = new UndoableOperationListener() {

        @Override
        public void operationEnded(UndoableOperationEvent e) {
            addModelListeners();
        }

        @Override
        public void operationStarted(UndoableOperationEvent e) {
            removeModelListeners();
        }
    };

    private final String vaadinServiceFactoryProviderId;

    public UndoableOperationManager(String vaadinServiceFactoryProviderId) {
        this.vaadinServiceFactoryProviderId = vaadinServiceFactoryProviderId;
        // Recording starts as soon as the manager exists, even before a delegate is set; events
        // that arrive before then are dropped.
        addModelListeners();
    }

    public void setDelegate(UndoableOperationDelegate delegate) {
        // The delegate is held only weakly, so the caller must keep its own strong reference or
        // queued events will stop once the delegate is collected.
        this.delegate = new WeakReference<UndoableOperationManager.UndoableOperationDelegate>(delegate);
    }

    public void dispose() {
        removeModelListeners();
    }

    private void addModelListeners() {
        getViewportService().getProperties().addEditorPropertyListener(handler);
        getModelService().getModel().addOperationListener(handler);
    }

    /**
     * The handler is removed from the properties provider and from the model that the services
     * return at this moment. These are the same objects only if the services still hand back what
     * addModelListeners used.
     */
    private void removeModelListeners() {
        PropertiesProvider properties = getViewportService().getProperties();
        properties.removeEditorPropertyListener(handler);
        getModelService().getModel().removeOperationListener(handler);
    }

    private ViewPortService getViewportService() {
        return ServiceFactory.getService(
                vaadinServiceFactoryProviderId, ViewPortService.class);
    }
    
    private ModelService<DesignModel> getModelService() {
        return ServiceFactory.getService(vaadinServiceFactoryProviderId,
                                         ModelService.class);
    }

}
