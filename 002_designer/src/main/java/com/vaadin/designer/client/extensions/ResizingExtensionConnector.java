/*
 * Client-side connector of the resizing extension, which attaches only to the paper connector.
 * extend hooks a VResizingExtension to the paper's element and event bus and follows selection
 * changes to place it on the selected widget. It also builds a ResizingResolver that turns drags
 * on that widget's border elements into new sizes. State changes push the component's original
 * offsets and size into the resolver, which reports results through the RPC proxy; monitoring is
 * paused for the length of each drag.
 */
package com.vaadin.designer.client.extensions;

import com.google.gwt.core.shared.GWT;
import com.google.web.bindery.event.shared.EventBus;
import com.google.web.bindery.event.shared.HandlerRegistration;
import com.vaadin.client.ServerConnector;
import com.vaadin.client.annotations.OnStateChange;
import com.vaadin.client.communication.RpcProxy;
import com.vaadin.client.extensions.AbstractExtensionConnector;
import com.vaadin.designer.client.events.SelectionChangedEvent;
import com.vaadin.designer.client.events.SelectionChangedListener;
import com.vaadin.designer.client.ui.SnappingResolver;
import com.vaadin.designer.client.ui.components.root.PaperConnector;
import com.vaadin.designer.client.ui.components.root.VPaper;
import com.vaadin.designer.server.extensions.ResizingExtension;
import com.vaadin.shared.ui.Connect;

@Connect(ResizingExtension.class)
public class ResizingExtensionConnector extends AbstractExtensionConnector {

    private static final long serialVersionUID = -1L;

    private transient EventBus eventBus;

    /**
     * GWT.create goes through deferred binding, so the class actually built may be a compile-time
     * replacement; one instance serves the whole connector.
     */
    private final transient VResizingExtension instance = (VResizingExtension) GWT
            .create(VResizingExtension.class);

    /**
     * Built at the end of extend; the selection listener and both state-change methods use it.
     */
    private transient ResizingResolver resolver;

    private final ResizingExtensionServerRpc rpc = (ResizingExtensionServerRpc) RpcProxy
            .create(ResizingExtensionServerRpc.class, this);

    private transient HandlerRegistration selectionHandlerRegistration;

    @Override
    public ResizingExtensionState getState() {
        return (ResizingExtensionState) super.getState();
    }

    @Override
    public void onUnregister() {
        // Undoes extend in reverse: monitoring stops and the widget is detached, then the
        // selection listener is dropped so bus events no longer reach this connector, then the
        // base class finishes.
        instance.stopMonitoring();
        instance.detach();
        selectionHandlerRegistration.removeHandler();
        selectionHandlerRegistration = null;
        super.onUnregister();
    }

    @Override
    protected void extend(ServerConnector target) {
        VPaper paper = ((PaperConnector) target).getWidget();
        eventBus = ((PaperConnector) target).getEventBus();

        instance.paperElement = paper.getElement();
        instance.initResizingElements();
        instance.startMonitoring(eventBus);

        selectionHandlerRegistration = eventBus
                .addHandler(SelectionChangedEvent.TYPE,
                        new SelectionChangedListener() {

                            @Override
                            public void onSelectionChanged(
                                    SelectionChangedEvent event) {
                                // A null selection hides the borders and clears the resolver's
                                // widget and parent, so no drag acts on the old component.
                                if (event.getSelection() == null) {
                                    instance.stopMonitoring();
                                    instance.showRelativeTo(null);
                                    resolver.setSelectedComponent(null);
                                } else {
                                    instance.startMonitoring(eventBus);
                                    instance.showRelativeTo(event
                                            .getSelection().getWidget());
                                    resolver.setSelectedComponent(event
                                            .getSelection());
                                }
                            }

                        });
        enableResizeHandling();
    }

    /**
     * The hooks pause monitoring for the length of a drag, refreshing the snapping resolver from
     * the current connection before it stops. The rpc and bus are set before the border elements
     * get their mousedown listeners.
     */
    private void enableResizeHandling() {
        resolver = new ResizingResolver() {
            @Override
            protected void afterResizingEnd() {
                instance.startMonitoring(eventBus);
            }

            @Override
            protected void beforeResizingStart() {
                SnappingResolver.get().refresh(getConnection());
                instance.stopMonitoring();
            }
        };
        resolver.setRpc(rpc);
        resolver.setEventBus(eventBus);
        resolver.register(instance.getBorderMap());
    }

    @OnStateChange({ "originalLeft", "originalRight", "originalTop",
            "originalBottom" })
    @SuppressWarnings("unused")
    // invoked by JavaScript
    private void updateOriginalPosition() {
        // Passed in the resolver's left, right, top, bottom order, which differs from the RPC's
        // left, top, right, bottom order.
        resolver.setPosition(getState().originalLeft, getState().originalRight,
                getState().originalTop, getState().originalBottom);
    }

    @OnStateChange({ "originalWidth", "originalHeight" })
    @SuppressWarnings("unused")
    // invoked by JavaScript
    private void updateOriginalSize() {
        resolver.setSize(getState().originalWidth, getState().originalHeight);
    }
}
