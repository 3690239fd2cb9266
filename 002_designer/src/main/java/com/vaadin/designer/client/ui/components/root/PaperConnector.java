/*
 * Client side of the Paper component. It builds a VPaper widget that shares this connector's event
 * bus, and starts an animator whose frames drive a size watchdog until the widget's inline size is
 * in pixels. A grabbing resolver turns grab drags into scrolling of the parent viewport. The
 * widget's class names are kept in step with the UI's primary style name and the class of the UI's
 * host element. Scroll moves are sent to the server, and server scroll state is applied back to
 * the wrapper. Every registration made in init is removed in onUnregister, so init must run before
 * it.
 */
package com.vaadin.designer.client.ui.components.root;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.user.client.ui.Widget;
import com.google.web.bindery.event.shared.EventBus;
import com.google.web.bindery.event.shared.HandlerRegistration;
import com.google.web.bindery.event.shared.SimpleEventBus;
import com.vaadin.client.ComponentConnector;
import com.vaadin.client.annotations.OnStateChange;
import com.vaadin.client.communication.StateChangeEvent;
import com.vaadin.client.ui.customcomponent.CustomComponentConnector;
import com.vaadin.client.ui.ui.UIConnector;
import com.vaadin.designer.client.events.AnimationEvent;
import com.vaadin.designer.client.events.AnimationEventListener;
import com.vaadin.designer.client.events.ScrollMoveEvent;
import com.vaadin.designer.client.events.ScrollMoveHandler;
import com.vaadin.designer.client.extensions.Animator;
import com.vaadin.designer.server.Paper;
import com.vaadin.shared.ui.Connect;

import java.util.logging.Level;
import java.util.logging.Logger;

@Connect(Paper.class)
public class PaperConnector extends CustomComponentConnector {

    /**
     * The logger is looked up on each call instead of being held in a static field.
     */
    private static final Logger getLogger() {
        return Logger.getLogger(PaperConnector.class.getName());
    }

    private static final long serialVersionUID = -1;

    private static final String PX = "px";

    private transient HandlerRegistration attachHandler;

    /**
     * One bus shared by the widget (passed to VPaper.createInstance), the animator, the
     * scroll-move forwarder and every size watchdog.
     */
    private final transient EventBus eventBus = new SimpleEventBus();

    /**
     * Posts AnimationEvents on eventBus; these drive SizeUpdateWatchdog. It is started in init and
     * stopped in onUnregister.
     */
    private final transient Animator animator = new Animator(eventBus);

    private transient GrabbingResolver grabbingResolver;

    /**
     * Handler of the latest watchdog that needed animation frames; each such runSizeUpdater call
     * overwrites it.
     */
    private transient HandlerRegistration myAnimatorRegistration;

    /**
     * Class names last copied from the UI's host element, kept so updateStyles can remove them
     * before adding the new ones.
     */
    private String myAppStyles;

    private transient HandlerRegistration myUiStateRegistration;

    /**
     * UI primary style name last added to the wrapper, kept for removal on the next update.
     */
    private String myUiStyles;

    private final PaperServerRpc rpcProxy = getRpcProxy(PaperServerRpc.class);

    private transient HandlerRegistration scrollMoveRegistration;

    /**
     * @return Event bus to register handlers to.
     */
    public EventBus getEventBus() {
        return eventBus;
    }

    @Override
    public PaperState getState() {
        return (PaperState) super.getState();
    }

    @Override
    public VPaper getWidget() {
        return (VPaper) super.getWidget();
    }

    /**
     * Each registration removed here is created in init, so these fields are null if init never
     * ran.
     */
    @Override
    public void onUnregister() {
        animator.stop();
        grabbingResolver.unregister();
        myUiStateRegistration.removeHandler();
        attachHandler.removeHandler();
        this.scrollMoveRegistration.removeHandler();
        super.onUnregister();
    }

    @Override
    protected Widget createWidget() {
        return VPaper.createInstance(eventBus);
    }

    @Override
    protected void init() {
        super.init();

        getWidget().setRpcHandler(rpcProxy);
        getWidget().setApplicationConnection(getConnection());

        // Started before runSizeUpdater at the end of init, because a watchdog that is not done at
        // once waits for animation events.
        animator.start();

        // Grab drags scroll the parent viewport against the drag: dragging 10px right moves
        // scrollLeft from 50 to 40. The cast expects an EditorViewportConnector parent.
        grabbingResolver = new GrabbingResolver(getWidget().wrapper) {

            @Override
            protected void onGrabMove(int deltaX, int deltaY) {
                // Scroll the parent containing viewport
                Element scrollable = ((EditorViewportConnector) PaperConnector.this.getParent())
                        .getWidget().getScrollableElement();
                scrollable.setScrollLeft(scrollable.getScrollLeft() - deltaX);
                scrollable.setScrollTop(scrollable.getScrollTop() - deltaY);
            }
        };
        grabbingResolver.grabChildren(true);
        grabbingResolver.register();
        // Styles are re-applied whenever the UI's primaryStyleName changes.
        myUiStateRegistration = getConnection()
                .getUIConnector()
                .addStateChangeHandler("primaryStyleName",
                        new StateChangeEvent.StateChangeHandler() {
                            @Override
                            public void onStateChanged(StateChangeEvent event) {
                                updateStyles();
                            }
                        });

        attachHandler = getWidget().addAttachHandler(new AttachEvent.Handler() {
            @Override
            public void onAttachOrDetach(AttachEvent event) {
                // Only attach triggers these steps, since both read the live DOM and the parent
                // viewport.
                if (event.isAttached()) {
                    // notify parent (viewport) about new scroll position
                    notifyParentOfNewScrollPosition();

                    updateStyles();
                }
            }
        });

        // Scroll moves the widget reports on the shared bus are sent to the server, which stores
        // the position.
        this.scrollMoveRegistration = eventBus.addHandler(
                ScrollMoveEvent.TYPE, new ScrollMoveHandler() {
                    @Override
                    public void onScrollMove(ScrollMoveEvent event) {
                        PaperConnector.this.rpcProxy.saveScrollPosition(
                                event.getScrollLeft(), event.getScrollTop());
                    }
                });

        // Empty strings have no "px" suffix, so the first watchdog fits both axes.
        runSizeUpdater("", "");
    }

    @Override
    protected void updateComponentSize(String newWidth, String newHeight) {
        super.updateComponentSize(newWidth, newHeight);

        // For example, "100%" asks for fitting on that axis while "800px" does not.
        runSizeUpdater(newWidth, newHeight);

        notifyParentOfNewScrollPosition();
    }

    private void notifyParentOfNewScrollPosition() {
        // Only an EditorViewportConnector parent can take the position; any other parent is just
        // logged at SEVERE.
        if (getParent() instanceof EditorViewportConnector) {
            int scrollLeft = getState().scrollLeft;
            int scrollTop = getState().scrollTop;

            // Notify the viewport about the new scroll position
            VEditorViewport viewport = ((EditorViewportConnector) getParent())
                    .getWidget();
            viewport.initScrollPositionAndHandler(scrollLeft, scrollTop);
        } else {
            getLogger()
                    .log(Level.SEVERE,
                            "Unable to notify parent container of new scroll position. "
                                    + "Parent container must be of type EditorViewPortConnector but was "
                                    + getParent());
        }
    }

    @OnStateChange({"scrollLeft", "scrollTop"})
    private void onScrollPositionChange() {
        // check if a scroll position is set for the client widget
        if (getState().scrollLeft > 0 && getState().scrollTop > 0) {
            getWidget().wrapper.setScrollLeft(getState().scrollLeft);
            getWidget().wrapper.setScrollTop(getState().scrollTop);
        }
    }

    @OnStateChange("selectedComponent")
    private void onSelectionChange() {
        getWidget().selectComponent(
                (ComponentConnector) getState().selectedComponent, false);
    }

    /**
     * An axis needs fitting when its size string lacks "px". The watchdog checks once while it is
     * built, and subscribes to animation frames only if that first check fails.
     */
    private void runSizeUpdater(String width, String height) {
        SizeUpdateWatchdog watchdog = new SizeUpdateWatchdog(
                !width.endsWith(PX), !height.endsWith(PX));
        if (!watchdog.isSizeUpdated()) {
            myAnimatorRegistration = eventBus.addHandler(AnimationEvent.TYPE,
                    watchdog);
        }
    }

    /**
     * Old classes are removed first so repeated calls do not pile up stale names.
     */
    private void updateStyles() {
        if (myAppStyles != null) {
            getWidget().removeStyleName(myAppStyles);
        }
        if (myUiStyles != null) {
            // Only remove class name.
            getWidget().wrapper.removeClassName(myUiStyles);
        }

        UIConnector connector = getConnection().getUIConnector();
        // The app classes come from the element that holds the UI widget, not from the UI widget
        // itself.
        Element app = connector.getWidget().getElement().getParentElement();
        myAppStyles = app.getClassName();
        myUiStyles = connector.getState().primaryStyleName;

        getWidget().addStyleName(myAppStyles);
        getWidget().wrapper.addClassName(myUiStyles);
    }

    /**
     * Checks the widget's inline width and height on the watched axes each frame, calling
     * fitToScreen until they end in "px", then removes its own handler.
     */
    private class SizeUpdateWatchdog implements AnimationEventListener {
        private boolean isHorizontally;

        private boolean isSizeUpdated;

        private boolean isVertically;

        SizeUpdateWatchdog(boolean fitHorizontally, boolean fitVertically) {
            this.isHorizontally = fitHorizontally;
            this.isVertically = fitVertically;
            // Runs one check at once; the null event is fine because the event is never read.
            onAnimationFrame(null);
        }

        public void onAnimationFrame(AnimationEvent event) {
            // wait until the document has a size
            Element documentElement = Document.get().getDocumentElement();
            // Both offsets at zero means the document has no layout yet, so this frame is skipped.
            if (documentElement.getOffsetHeight() == 0
                    && documentElement.getOffsetWidth() == 0) {
                return;
            }
            Style style = getWidget().getElement().getStyle();
            String width = style.getWidth();
            String height = style.getHeight();
            // Starts true and each watched axis ANDs in its "px" check: watching both with width
            // "800px" and height "" gives false.
            isSizeUpdated = true;
            if (isHorizontally) {
                isSizeUpdated = width.endsWith(PX);
            }
            if (isVertically) {
                isSizeUpdated = isSizeUpdated && height.endsWith(PX);
            }
            if (isSizeUpdated) {
                // Null when no watchdog has been registered through runSizeUpdater yet.
                if (myAnimatorRegistration != null) {
                    myAnimatorRegistration.removeHandler();
                }
            } else if (getWidget().isAttached()) {
                getWidget().fitToScreen(isHorizontally, isVertically);
            }
        }

        boolean isSizeUpdated() {
            return isSizeUpdated;
        }
    }
}
