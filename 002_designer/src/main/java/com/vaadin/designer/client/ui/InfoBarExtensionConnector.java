/*
 * Client side of an extension on the paper connector that drives the shared VInfoBar instance.
 * extend attaches the bar to the editor viewport, gives it the server RPC and hides it. It then
 * registers handlers so that selection, resize, paper resize, scroll and selected-component state
 * events update or move the bar. Alignment, expansion, original size and visibility state changes
 * are pushed into the bar, and onUnregister removes the five handler registrations.
 */
package com.vaadin.designer.client.ui;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.user.client.Command;
import com.google.web.bindery.event.shared.EventBus;
import com.google.web.bindery.event.shared.HandlerRegistration;
import com.vaadin.client.ServerConnector;
import com.vaadin.client.annotations.OnStateChange;
import com.vaadin.client.communication.RpcProxy;
import com.vaadin.client.communication.StateChangeEvent;
import com.vaadin.client.extensions.AbstractExtensionConnector;
import com.vaadin.designer.client.events.PaperResizeEvent;
import com.vaadin.designer.client.events.PaperResizeEventHandler;
import com.vaadin.designer.client.events.ResizeEvent;
import com.vaadin.designer.client.events.ResizeEventHandler;
import com.vaadin.designer.client.events.ScrollMoveEvent;
import com.vaadin.designer.client.events.ScrollMoveHandler;
import com.vaadin.designer.client.events.SelectionChangedEvent;
import com.vaadin.designer.client.events.SelectionChangedListener;
import com.vaadin.designer.client.ui.components.root.EditorViewportConnector;
import com.vaadin.designer.client.ui.components.root.PaperConnector;
import com.vaadin.designer.client.ui.components.root.SelectedComponentStateChangeEvent;
import com.vaadin.designer.client.ui.components.root.SelectedComponentStateChangeHandler;
import com.vaadin.designer.client.ui.components.root.VEditorViewport;
import com.vaadin.designer.client.ui.components.root.VPaper;
import com.vaadin.designer.server.InfoBarExtension;
import com.vaadin.shared.ui.AlignmentInfo;
import com.vaadin.shared.ui.Connect;

import java.util.logging.Level;
import java.util.logging.Logger;

@Connect(InfoBarExtension.class)
@SuppressWarnings("serial")
public class InfoBarExtensionConnector extends AbstractExtensionConnector {

    private static final Logger LOG = Logger
            .getLogger(InfoBarExtensionConnector.class.getName());
    /**
     * The paper connector's event bus, taken in extend; four of the handlers are registered on it.
     */
    private EventBus eventBus;

    /**
     * Set in extend after the bar gets its viewport; until then refresh schedules nothing.
     */
    private boolean initDone = false;

    private HandlerRegistration paperResizeHandlerRegistration;
    private HandlerRegistration resizeHandlerRegistration;
    /**
     * Handed to the info bar in extend so its controls can ask the server to align or expand the
     * active component.
     */
    private final InfoBarExtensionServerRpc rpc = RpcProxy
            .create(InfoBarExtensionServerRpc.class, this);
    private HandlerRegistration scrollMoveHandlerRegistration;
    private HandlerRegistration selectedComponentStateHandlerRegistration;
    private HandlerRegistration selectionHandlerRegistration;

    /**
     * Registered in the constructor, so server position requests are accepted from the start; they
     * act on the VInfoBar instance directly.
     */
    public InfoBarExtensionConnector() {
        registerRpc(InfoBarExtensionClientRpc.class,
                new InfoBarExtensionClientRpc() {

                    @Override
                    public void updatePosition() {
                        VInfoBar.getInstance().updatePosition();
                    }
                });
    }

    @Override
    public InfoBarExtensionState getState() {
        return (InfoBarExtensionState) super.getState();
    }

    @Override
    public void onStateChanged(StateChangeEvent stateChangeEvent) {
        LOG.log(Level.FINE, "=== onStateChanged ===");
        super.onStateChanged(stateChangeEvent);
        LOG.log(Level.FINE, "------ refresh ------");
        // Every state change, whichever property changed, also schedules a reposition.
        refresh();
        LOG.log(Level.FINE, "= onStateChanged end =");
    }

    @Override
    public void onUnregister() {
        // Removes the five handlers added in extend so this paper's events stop reaching the
        // shared bar, clearing each field; the superclass call comes last.
        selectionHandlerRegistration.removeHandler();
        selectionHandlerRegistration = null;

        resizeHandlerRegistration.removeHandler();
        resizeHandlerRegistration = null;

        paperResizeHandlerRegistration.removeHandler();
        paperResizeHandlerRegistration = null;

        scrollMoveHandlerRegistration.removeHandler();
        scrollMoveHandlerRegistration = null;

        selectedComponentStateHandlerRegistration.removeHandler();
        selectedComponentStateHandlerRegistration = null;
        super.onUnregister();
    }

    @Override
    protected void extend(ServerConnector target) {
        // The target must be a PaperConnector whose parent is an EditorViewportConnector, or the
        // casts fail.
        final PaperConnector connector = (PaperConnector) target;
        final VPaper paper = connector.getWidget();
        eventBus = connector.getEventBus();
        final VInfoBar vInfoBar = VInfoBar.getInstance();
        VEditorViewport viewport = ((EditorViewportConnector) connector
                .getParent()).getWidget();
        vInfoBar.setContentElement(viewport);
        initDone = true;

        vInfoBar.init(getConnection());
        vInfoBar.setServerRpc(rpc);
        // The bar starts hidden until a visible state change or a drag hook, such as the split
        // panel's drop or leave, shows it.
        vInfoBar.setInfoBarVisible(false);

        selectionHandlerRegistration = eventBus
                .addHandler(SelectionChangedEvent.TYPE,
                        new SelectionChangedListener() {
                            @Override
                            public void onSelectionChanged(
                                    SelectionChangedEvent ev) {
                                // Called even for a null selection so the bar can follow
                                // deselection. Size and expansion are refreshed from the state
                                // only when something is selected.
                                vInfoBar.showRelativeTo(ev.getSelection());

                                if (ev.getSelection() != null) {
                                    vInfoBar.showWidgetSize(
                                            getState().originalWidth,
                                            getState().originalHeight);
                                    updateHorizontalExpansion();
                                    updateVerticalExpansion();
                                }
                            }
                        });

        resizeHandlerRegistration = eventBus.addHandler(ResizeEvent.TYPE,
                new ResizeEventHandler() {

                    @Override
                    public void onResize(ResizeEvent event) {
                        // During a resize the bar shows the live dimensions from the event instead
                        // of the state's original size, then follows the component.
                        vInfoBar.showWidgetSize(event.getWidth(),
                                event.getHeight());
                        vInfoBar.updatePosition();
                    }
                });

        // Paper resizes, scrolling and selected-component state changes only move the bar; its
        // contents stay as they are.
        paperResizeHandlerRegistration = eventBus
                .addHandler(PaperResizeEvent.TYPE, new PaperResizeEventHandler() {

                    @Override
                    public void onResize(PaperResizeEvent event) {
                        vInfoBar.updatePosition();
                    }
                });

        scrollMoveHandlerRegistration = eventBus.addHandler(
                ScrollMoveEvent.TYPE, new ScrollMoveHandler() {
                    @Override
                    public void onScrollMove(ScrollMoveEvent ev) {
                        vInfoBar.updatePosition();
                    }
                });
        selectedComponentStateHandlerRegistration = paper
                .addSelectedComponentStateChangeHandler(
                        new SelectedComponentStateChangeHandler() {
                            @Override
                            public void onSelectionChanged(
                                    SelectedComponentStateChangeEvent ev) {
                                vInfoBar.updatePosition();
                            }
                        });

    }

    private void refresh() {
        // Does nothing before extend. Otherwise the position update is deferred until the current
        // event handling has finished.
        if (initDone) {
            Scheduler.get().scheduleDeferred(new Command() {

                @Override
                public void execute() {
                    VInfoBar.getInstance().updatePosition();
                }
            });
        }
    }

    @OnStateChange("alignment")
    private void updateAlignment() {
        // 0 means no alignment
        if (getState().alignment == 0) {
            VInfoBar.getInstance().setAlignment(null);
        } else {
            // AlignmentInfo decodes the nonzero int into vertical and horizontal alignment.
            VInfoBar.getInstance()
                    .setAlignment(new AlignmentInfo(getState().alignment));
        }
    }

    /**
     * Runs when either property changes and also from the selection handler; the bar receives the
     * enabled flag and the current value together.
     */
    @OnStateChange({ "expandHorizontally", "expandHorizontallyEnabled" })
    private void updateHorizontalExpansion() {
        VInfoBar.getInstance().setHorizontalExpand(getState().expandHorizontallyEnabled, getState().expandHorizontally);
    }

    /**
     * Shows the state's original width and height whenever either one changes.
     */
    @OnStateChange({ "originalWidth", "originalHeight" })
    private void updateOriginalSize() {
        VInfoBar.getInstance().showWidgetSize(getState().originalWidth, getState().originalHeight);

    }

    @OnStateChange({ "expandVertically", "expandVerticallyEnabled" })
    private void updateVerticalExpansion() {
        VInfoBar.getInstance().setVerticalExpand(getState().expandVerticallyEnabled, getState().expandVertically);
    }

    /**
     * The state's visible flag, true by default, toggles the bar directly.
     */
    @OnStateChange("visible")
    private void updateVisible() {
        VInfoBar.getInstance().setInfoBarVisible(getState().visible);
    }
}
