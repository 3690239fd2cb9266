/*
 * A design canvas that shows the design's root component as its composition root and routes client
 * RPC calls to server logic. Its pixel size comes from the viewport service when it is attached
 * and from later editor property events. Size reports from the client are collected in the RPC
 * handler and sent to the viewport service on resize. The scroll position is saved into both the
 * shared state and the viewport properties, and it is restored on the initial response. Select,
 * delete, copy, cut and paste calls go to protected hooks that are empty here.
 */
package com.vaadin.designer.server;

import com.vaadin.designer.client.ui.components.root.PaperServerRpc;
import com.vaadin.designer.client.ui.components.root.PaperState;
import com.vaadin.designer.model.DesignExpandStrategy;
import com.vaadin.designer.model.HasDesignExpandStrategy;
import com.vaadin.designer.model.vaadin.DefaultDesignExpandStrategy;
import com.vaadin.designer.server.ui.AbstractDesignerUI;
import com.vaadin.designer.services.ServiceFactory;
import com.vaadin.designer.services.ViewPortService;
import com.vaadin.designer.services.viewport.EditorProperty;
import com.vaadin.designer.services.viewport.EditorPropertyEvent;
import com.vaadin.designer.services.viewport.EditorPropertyListener;
import com.vaadin.designer.services.viewport.PropertiesProvider;
import com.vaadin.shared.Connector;
import com.vaadin.ui.Component;
import com.vaadin.ui.CustomComponent;
import com.vaadin.ui.UI;

@SuppressWarnings("serial")
public class Paper extends CustomComponent
        implements HasDesignExpandStrategy, EditorPropertyListener {

    public static final String PAPER_ID = "PaperId";
    public static final String STYLE_NAME = "paper";

    private PaperServerRpc rpc = new PaperServerRpc() {
        // A value of -1 means no size has been reported since the last resize; both values must be
        // positive before the size is passed on.
        private int lastHeight = -1;
        private int lastWidth = -1;

        @Override
        public void activate() {
            getViewPortService().fireEditorActivated();
        }

        @Override
        public void heightChanged(int height) {
            lastHeight = height;
        }

        @Override
        public void resized() {
            // Example: widthChanged(800), heightChanged(600), then resized() calls
            // setPaperSize(800, 600) and resets both values. A resize after only a width report
            // sends nothing and keeps the width until a height arrives.
            if (lastWidth > 0 && lastHeight > 0) {
                getViewPortService().setPaperSize(lastWidth, lastHeight);
                lastHeight = -1;
                lastWidth = -1;
            }
        }

        @Override
        public void saveScrollPosition(int scrollLeft, int scrollTop) {
            PropertiesProvider properties = getViewPortService()
                    .getProperties();
            // getState(false) updates the state without marking it dirty, so values the client
            // reported itself are not sent back to it.
            getState(false).scrollLeft = scrollLeft;
            properties.setPaperScrollLeft(scrollLeft);
            getState(false).scrollTop = scrollTop;
            properties.setPaperScrollTop(scrollTop);
        }

        @Override
        public void select(Connector component) {
            // The qualified call is needed because an unqualified select here would resolve to
            // this RPC method and call itself.
            Paper.this.select(component);
        }

        /**
         * Deletes the selected component.
         */
        @Override
        public void deleteSelectedComponent() {
            Paper.this.deleteSelectedComponent();
        }

        /**
         * Copies the selected component into clipboard as html data.
         */
        @Override
        public void copySelectedComponent() {
            Paper.this.copySelectedComponent();
        }

        /**
         * Copies selected component into html data on clipboard and then
         * performs delete operation on it.
         */
        @Override
        public void cutSelectedComponent() {
            Paper.this.cutSelectedComponent();
        }

        /**
         * Pastes data from clipboard into selected component.
         */
        @Override
        public void pasteFromClipboard() {
            Paper.this.pasteFromClipboard();
        }

        @Override
        public void widthChanged(int width) {
            lastWidth = width;
        }

    };

    public Paper() {
        setStyleName(STYLE_NAME);
        setSizeFull();
        // Without registering, the client's RPC calls would not reach the handler above.
        registerRpc(rpc);
    }

    @Override
    public void attach() {
        super.attach();
        ViewPortService viewPortService = getViewPortService();
        // The current size is applied first; the listener then picks up later width and height
        // changes.
        setEditorProperties(viewPortService.getProperties());
        viewPortService.getProperties().addEditorPropertyListener(this);
    }

    @Override
    public void detach() {
        // Unregistering is skipped when no service provider exists for this UI's context path.
        if (ServiceFactory.isProviderAvailable(getServiceProviderId())) {
            getViewPortService().getProperties()
                    .removeEditorPropertyListener(this);
        }
        super.detach();
    }

    protected String getServiceProviderId() {
        // getUI() is null before attach, and the cast requires the designer UI type.
        AbstractDesignerUI ui = (AbstractDesignerUI) getUI();
        return ui.getContextPath();
    }

    /**
     * Returns the Paper instance if it is a parent of this child or above in
     * hierarchy. Otherwise null.
     *
     * @param childComponent
     * @return
     */
    public static Paper getInstance(Component childComponent) {
        Paper paper = null;
        Component c = childComponent;
        // Only ancestors are checked, so a Paper passed in is not returned for itself; the nearest
        // Paper ancestor is returned, or null if there is none.
        while (c.getParent() != null) {
            if (c.getParent() instanceof Paper) {
                paper = (Paper) c.getParent();
                break;
            }
            c = c.getParent();
        }
        return paper;
    }

    /**
     * Restores the saved scroll position on the initial response.
     */
    @Override
    public void beforeClientResponse(boolean initial) {
        super.beforeClientResponse(initial);
        // The restore runs only on the initial response, so later responses do not overwrite where
        // the client has scrolled.
        if (initial) {
            PropertiesProvider properties = getViewPortService()
                    .getProperties();
            getState().scrollLeft = properties.getPaperScrollLeft();
            getState().scrollTop = properties.getPaperScrollTop();
        }
    }

    @Override
    public DesignExpandStrategy getDesignExpandStrategy() {
        return new DefaultDesignExpandStrategy();
    }

    /**
     * @return root component rendered as a composition root.
     */
    public Component getRoot() {
        return getCompositionRoot();
    }

    /**
     * Set root component for rendering as a compositionRoot.
     *
     * @param root
     */
    public void setRoot(Component root) {
        setCompositionRoot(root);
    }

    @Override
    protected PaperState getState() {
        return (PaperState) super.getState();
    }

    @Override
    protected PaperState getState(boolean markAsDirty) {
        return (PaperState) super.getState(markAsDirty);
    }

    @Override
    public void onEditorPropertyChange(final EditorPropertyEvent event) {
        // Through VaadinSessionUtils the handler runs under the session lock. It runs directly
        // when the current session is the UI's session, and it is queued with ui.access otherwise.
        // The event is dropped if the UI is null or detached.
        VaadinSessionUtils.accessIfAttached(getUI(), new Runnable() {
            @Override
            public void run() {
                handlePropertyChange(event);
            }
        });
    }

    protected void handlePropertyChange(EditorPropertyEvent event) {
        if (EditorProperty.PAPER_WIDTH.equals(event.getProperty())) {
            // The new value is read as a Number and truncated to whole pixels, so 800.7 becomes
            // 800.
            int width = ((Number) event.getNewValue()).intValue();
            setWidth(width, Unit.PIXELS);
        } else if (EditorProperty.PAPER_HEIGHT.equals(event.getProperty())) {
            int height = ((Number) event.getNewValue()).intValue();
            setHeight(height, Unit.PIXELS);
        }
    }

    protected void setEditorProperties(PropertiesProvider props) {
        ViewPortService viewPortService = getViewPortService();
        // A width or height that is zero or less is skipped, which leaves the full size set in the
        // constructor.
        if (viewPortService.getPaperWidth() > 0) {
            setWidth(viewPortService.getPaperWidth(), Unit.PIXELS);
        }
        if (viewPortService.getPaperHeight() > 0) {
            setHeight(viewPortService.getPaperHeight(), Unit.PIXELS);
        }
    }

    // Hooks for the select, copy, cut, paste and delete controls; empty by
    // default.
    protected void select(Connector component) {
    }

    protected void deleteSelectedComponent() {
    }

    protected void copySelectedComponent() {
    }

    protected void cutSelectedComponent() {
    }

    protected void pasteFromClipboard() {
    }

    protected ViewPortService getViewPortService() {
        // Uses UI.getCurrent() rather than getUI(), so the lookup depends on a current UI being
        // set for the calling thread, as it is during RPC handling.
        AbstractDesignerUI ui = (AbstractDesignerUI) UI.getCurrent();
        return ServiceFactory.getService(ui.getContextPath(),
                ViewPortService.class);
    }

}
