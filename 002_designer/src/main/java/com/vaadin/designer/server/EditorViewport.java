/*
 * Provides the editor viewport: a full-size CustomComponent whose composition root is the shown
 * design, tied to a ViewPortService and a SelectionService that ServiceFactory looks up by the
 * UI's context path. It must sit in an AbstractDesignerUI, because every lookup casts getUI() to
 * that type. On attach it registers itself as a viewport listener and a property listener, and on
 * detach it removes both. Calls from the service side go to the client through RPC inside
 * UI.access. A client click clears the selection.
 */
package com.vaadin.designer.server;

import com.vaadin.designer.client.ui.components.root.EditorViewportClientRpc;
import com.vaadin.designer.client.ui.components.root.EditorViewportServerRpc;
import com.vaadin.designer.client.ui.components.root.EditorViewportState;
import com.vaadin.designer.server.ui.AbstractDesignerUI;
import com.vaadin.designer.services.SelectionService;
import com.vaadin.designer.services.ServiceFactory;
import com.vaadin.designer.services.ViewPortService;
import com.vaadin.designer.services.viewport.EditorProperty;
import com.vaadin.designer.services.viewport.EditorPropertyEvent;
import com.vaadin.designer.services.viewport.EditorPropertyListener;
import com.vaadin.designer.services.viewport.EditorViewportListener;
import com.vaadin.ui.Component;
import com.vaadin.ui.CustomComponent;

/**
 * Server-side component of the design editor viewport.
 */
public class EditorViewport extends CustomComponent
        implements EditorViewportListener {

    /**
     * The id of the editor viewport
     */
    public static final String EDITOR_VIEWPORT_ID = "EditorViewportId";

    private static final long serialVersionUID = 1L;

    /**
     * Reacts only to RULERS_VISIBLE and copies the new value into shared state; the change runs
     * inside access so the state is written under the session lock.
     */
    private final EditorPropertyListener propertiesListener = new EditorPropertyListener() {
        @Override
        public void onEditorPropertyChange(final EditorPropertyEvent event) {
            if (EditorProperty.RULERS_VISIBLE.equals(event.getProperty())) {
                getUI().access(new Runnable() {
                    @Override
                    public void run() {
                        getState().rulersVisible = (Boolean) event.getNewValue();
                    }
                });
            }
        }
    };

    /**
     * Listeners are registered on attach, not here, because the services can only be found once
     * getUI() returns the UI and its context path.
     */
    public EditorViewport() {
        addStyleName("editor-viewport");
        setSizeFull();

        addAttachListener(new AttachListener() {
            @Override
            public void attach(AttachEvent event) {
                // Setup listeners to viewport and properties
                ViewPortService service = getViewPort();
                service.addEditorViewportListener(EditorViewport.this);
                service.getProperties().addEditorPropertyListener(
                        propertiesListener);
            }
        });
        addDetachListener(new DetachListener() {
            @Override
            public void detach(DetachEvent event) {
                // The ViewPortService is removed from only when ServiceFactory still has a
                // provider for the context path, so getViewPort is called only when one exists.
                AbstractDesignerUI ui = (AbstractDesignerUI) getUI();
                // Unregister listeners from viewport and properties
                if (ServiceFactory.isProviderAvailable(ui.getContextPath())) {
                    ViewPortService service = getViewPort();
                    service.removeEditorViewportListener(
                            EditorViewport.this);
                    service.getProperties().removeEditorPropertyListener(
                            propertiesListener);
                }
            }
        });

        // A click on the empty viewport sets the selection to null, passing EDITOR_VIEWPORT_ID
        // along.
        registerRpc(new EditorViewportServerRpc() {
            @Override
            public void click() {
                AbstractDesignerUI ui = (AbstractDesignerUI) getUI();
                SelectionService service = (SelectionService) ServiceFactory
                        .getService(ui.getContextPath(), SelectionService.class);
                service.setSelection(null, EDITOR_VIEWPORT_ID);
            }
        });
    }

    /**
     * Callbacks from the viewport service may arrive without the session lock, so the client call
     * is queued through access.
     */
    @Override
    public void centerPaper() {
        getUI().access(new Runnable() {
            @Override
            public void run() {
                getRpcProxy(EditorViewportClientRpc.class).centerPaper();
            }
        });
    }

    @Override
    public void cancelCurrentDrag() {
        getUI().access(new Runnable() {
            @Override
            public void run() {
                getRpcProxy(EditorViewportClientRpc.class)
                        .cancelCurrentDrag();
            }
        });
    }

    /**
     * Valid only while attached, since it needs getUI() for the context path.
     */
    private ViewPortService getViewPort() {
        AbstractDesignerUI ui = (AbstractDesignerUI) getUI();
        return ServiceFactory.getService(
                ui.getContextPath(), ViewPortService.class);
    }

    public void setComponent(Component component) {
        setCompositionRoot(component);
    }

    /**
     * Runs only on the first response: rulersVisible is loaded from the current properties, and
     * after that the property listener keeps it in step. The backspace guard is sent only when the
     * request is not IDE-marked.
     */
    @Override
    public void beforeClientResponse(boolean initial) {
        super.beforeClientResponse(initial);
        if (initial) {
            getState().rulersVisible = getViewPort().getProperties()
                    .isRulersVisible();
            if (!InternalDesingerApplicationMarker.isCurrentRequestIDEMarked()) {
                // Outside the IDE, keep backspace from navigating the browser
                getUI().access(new Runnable() {
                    @Override
                    public void run() {
                        getRpcProxy(EditorViewportClientRpc.class)
                                .preventBackspaceNavigation();
                    }
                });
            }
        }
    }

    /**
     * The cast holds because the state object for this component is an EditorViewportState.
     */
    @Override
    protected EditorViewportState getState() {
        return (EditorViewportState) super.getState();
    }

    @Override
    protected EditorViewportState getState(boolean markAsDirty) {
        return (EditorViewportState) super.getState(markAsDirty);
    }
}
