/*
 * Keeps one floating info bar on the designer paper that follows the selected component, with
 * horizontal and vertical expand toggles, an alignment icon and a size label. init builds the bar
 * and appends it to the paper, so it must run before showRelativeTo; setContentElement and
 * setServerRpc must also be called before the bar is positioned or clicked. showRelativeTo places
 * the bar just below the component, moving it above or leftward near the scroll area's edges, and
 * watches the element for resizes that re-run placement deferred. Button clicks go to the server
 * RPC, and presses elsewhere on the bar are forwarded to the component to start a drag.
 */
package com.vaadin.designer.client.ui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.core.client.Scheduler.ScheduledCommand;
import com.google.gwt.dom.client.DivElement;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.ImageElement;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.dom.client.SpanElement;
import com.google.gwt.dom.client.Style;
import com.google.gwt.dom.client.Style.Display;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.EventListener;
import com.google.gwt.user.client.ui.Widget;
import com.vaadin.client.ApplicationConnection;
import com.vaadin.client.ComponentConnector;
import com.vaadin.client.Util;
import com.vaadin.client.WidgetUtil.CssSize;
import com.vaadin.client.ui.layout.ElementResizeEvent;
import com.vaadin.client.ui.layout.ElementResizeListener;
import com.vaadin.designer.client.ui.components.root.VPaper;
import com.vaadin.designer.client.util.UnitValue;
import com.vaadin.shared.ui.AlignmentInfo;

public class VInfoBar {
    /**
     * Base for the two expand toggles: keeps only a local on/off flag, and the subclasses swap the
     * icon whenever the flag is set.
     */
    private static class ExpandInfoBarButton extends InfoBarButton {
        private boolean expandEnabled = false;

        public boolean isExpandEnabled() {
            return this.expandEnabled;
        }

        public void setExpandEnabled(boolean enable) {
            this.expandEnabled = enable;
        }

        /**
         * Flips the flag through setExpandEnabled, so a subclass override also updates the icon.
         */
        public void toggleExpandState() {
            setExpandEnabled(!isExpandEnabled());
        }
    }

    private static class HorizontalExpandInfoBarButton extends ExpandInfoBarButton {
        private HorizontalExpandInfoBarButton() {
        }

        /**
         * Picks the "on" or "off" horizontal icon to match the new state, so the icon and flag
         * stay in step.
         */
        public void setExpandEnabled(boolean enable) {
            super.setExpandEnabled(enable);
            if (enable) {
                setIconSrc(VInfoBar.EXPANDED_HORIZONTALLY_ICON_URL);
            } else {
                setIconSrc(VInfoBar.UNEXPANDED_HORIZONTALLY_ICON_URL);
            }
        }
    }

    /**
     * Wraps one image element that listens for its own clicks and forwards them to an optional
     * handler.
     */
    private static class InfoBarButton implements EventListener {
        interface ClickHandler {
            void onClick(Event event);
        }

        private ClickHandler clickHandler;
        private ImageElement icon;

        public InfoBarButton() {
            // The element is created here and later appended to the bar by initInfoBar via
            // getIconElement; until then it is not in the document.
            this.icon = (ImageElement) DOM.createImg().cast();
            // Sinking ONCLICK and registering this object as the element's listener is what routes
            // browser clicks to onBrowserEvent.
            Event.sinkEvents(this.icon, Event.ONCLICK);
            Event.setEventListener(this.icon, this);
        }

        public void onBrowserEvent(Event event) {
            // Clicks before a handler is set are ignored.
            if (event.getTypeInt() == Event.ONCLICK && this.clickHandler != null) {
                this.clickHandler.onClick(event);
            }
        }

        public void setClickHandler(ClickHandler handler) {
            this.clickHandler = handler;
        }

        public void setIconSrc(String src) {
            this.icon.setSrc(src);
        }

        /**
         * Clearing the inline display brings back whatever the stylesheet gives the image, rather
         * than forcing a particular display value.
         */
        public void setVisible(boolean visible) {
            if (visible) {
                this.icon.getStyle().clearDisplay();
            } else {
                this.icon.getStyle().setDisplay(Display.NONE);
            }
        }

        protected final ImageElement getIconElement() {
            return this.icon;
        }

        /**
         * True when the event target is the icon or inside it; the bar's mouse listener uses this
         * to leave button clicks alone.
         */
        protected boolean isOverIcon(Event event) {
            return this.icon.isOrHasChild((Element) event.getEventTarget().cast());
        }
    }

    private final class UpdatePositionOnElementResize implements ElementResizeListener {
        private UpdatePositionOnElementResize() {
        }

        /**
         * Runs on each resize of the watched element; updatePosition defers the actual move.
         */
        public void onElementResize(ElementResizeEvent e) {
            VInfoBar.this.updatePosition();
        }
    }

    private static class VerticalExpandInfoBarButton extends ExpandInfoBarButton {
        private VerticalExpandInfoBarButton() {
        }

        /**
         * Same as the horizontal toggle but with the vertical icon pair.
         */
        public void setExpandEnabled(boolean enable) {
            super.setExpandEnabled(enable);
            if (enable) {
                setIconSrc(VInfoBar.EXPANDED_VERTICALLY_ICON_URL);
            } else {
                setIconSrc(VInfoBar.UNEXPANDED_VERTICALLY_ICON_URL);
            }
        }
    }

    /**
     * Icon paths are built from the module base URL once, when the class is initialised.
     */
    private static final String CANVAS_IMAGES_URL = (GWT.getModuleBaseURL() + "designer/img/canvas/");
    private static final String EXPANDED_HORIZONTALLY_ICON_URL = (CANVAS_IMAGES_URL + "expand-horiz-on.png");
    private static final String EXPANDED_VERTICALLY_ICON_URL = (CANVAS_IMAGES_URL + "expand-vert-on.png");
    /**
     * Lazily created shared instance returned by getInstance.
     */
    private static VInfoBar INSTANCE;
    private static final String UNEXPANDED_HORIZONTALLY_ICON_URL = (CANVAS_IMAGES_URL + "expand-horiz.png");
    private static final String UNEXPANDED_VERTICALLY_ICON_URL = (CANVAS_IMAGES_URL + "expand-vert.png");
    private ImageElement alignIcon;
    private ApplicationConnection client;
    /**
     * Widget whose child outlines are currently shown, so they can be hidden again when the bar is
     * hidden.
     */
    private Widget currentOutlinedWidget;
    private final HorizontalExpandInfoBarButton expandHorizontallyButton;
    private final VerticalExpandInfoBarButton expandVerticallyButton;
    private DivElement infoBar;
    private boolean infoBarVisible;
    /**
     * Element that currently carries the resize listener; compared in handleElementResizing to
     * avoid re-registering.
     */
    private Element lastWidgetElement;
    private final ElementResizeListener listener;
    private InfoBarExtensionServerRpc rpc;
    /**
     * Supplies the visible content size and the left shift used to keep the bar inside the scroll
     * area.
     */
    private ShiftedRectangle scrollableElement;
    /**
     * Component the bar was last placed against, including null; deferred updates and mouse moves
     * reposition against it.
     */
    private ComponentConnector selected;
    private SpanElement sizeInfo;

    /**
     * Created through GWT.create on first call, so deferred binding can substitute a subclass, and
     * reused afterwards.
     */
    public static VInfoBar getInstance() {
        if (INSTANCE == null) {
            INSTANCE = (VInfoBar) GWT.create(VInfoBar.class);
        }
        return INSTANCE;
    }

    /**
     * Matches exactly 100 percent, e.g. "100%" is full while "100px" or "99%" is not.
     */
    private static boolean isSizeFull(CssSize size) {
        return size.getValue() == 100.0f && size.getUnit() == Unit.PCT;
    }

    /**
     * Treats a negative pixel value, such as -1px, as an undefined size.
     */
    private static boolean isSizeUndefined(CssSize size) {
        return size.getValue() < 0.0f && size.getUnit() == Unit.PX;
    }

    public VInfoBar() {
        // Starts visible, but init turns this off, so the bar stays hidden until
        // setInfoBarVisible(true).
        this.infoBarVisible = true;
        this.listener = new UpdatePositionOnElementResize();
        this.expandHorizontallyButton = new HorizontalExpandInfoBarButton();
        this.expandVerticallyButton = new VerticalExpandInfoBarButton();
    }

    /**
     * Only stores the flag; the bar's display changes on the next showRelativeTo.
     */
    public void setInfoBarVisible(boolean visible) {
        this.infoBarVisible = visible;
    }

    public void setServerRpc(InfoBarExtensionServerRpc serverRpc) {
        this.rpc = serverRpc;
    }

    /**
     * Shows and places the bar against the container's widget, or hides it when the bar is
     * disabled, the container is null, or its widget is hidden or detached.
     */
    public void showRelativeTo(ComponentConnector container) {
        if (this.infoBarVisible && container != null && container.getWidget().isVisible() && container.getWidget().isAttached()) {
            // The bar is made visible before its offset height and width are read, because a
            // display:none element measures as zero.
            this.infoBar.getStyle().setDisplay(Display.INLINE);
            showChildOutlines(container.getWidget());
            Element el = container.getWidget().getElement();
            Element paper = VPaper.getInstance().getElement();
            int barHeight = this.infoBar.getOffsetHeight();
            // Paper-relative position 2 px below the element, e.g. element bottom 300 and paper
            // top 100 give 202.
            int top = (el.getAbsoluteBottom() - paper.getAbsoluteTop()) + 2;
            Style style = this.infoBar.getStyle();
            style.setTop((double) adjustVerticalPosition(el, barHeight, top), Unit.PX);
            int barWidth = this.infoBar.getOffsetWidth();
            // Likewise 2 px in from the element's left edge, relative to the paper, before edge
            // adjustment.
            int left = (el.getAbsoluteLeft() - paper.getAbsoluteLeft()) + 2;
            style.setLeft((double) adjustHorizontalPosition(el, barWidth, left), Unit.PX);
            handleElementResizing(container);
            updateInfoBarButtons(container);
        } else {
            this.infoBar.getStyle().setDisplay(Display.NONE);
            hideChildOutlines();
        }
        // Stored even when null or hidden, so later deferred updates and mouse moves use the
        // latest request.
        this.selected = container;
    }

    public void showWidgetSize(UnitValue width, UnitValue height) {
        // Renders as "width × height" using each UnitValue's string form.
        this.sizeInfo.setInnerHTML(width + " \u00d7 " + height);
    }

    void init(ApplicationConnection client) {
        this.client = client;
        initInfoBar();
        // Hidden until enabled, and the size text starts with both dimensions undefined.
        setInfoBarVisible(false);
        showWidgetSize(UnitValue.UNDEFINED, UnitValue.UNDEFINED);
    }

    /**
     * A null alignment hides the icon; otherwise the icon source is built from the compass code of
     * getAlignmentString.
     */
    void setAlignment(AlignmentInfo alignment) {
        if (alignment == null) {
            this.alignIcon.getStyle().setDisplay(Display.NONE);
            return;
        }
        this.alignIcon.getStyle().clearDisplay();
        String alignString = getAlignmentString(alignment);
        if (alignString == null) {
            this.alignIcon.getStyle().setDisplay(Display.NONE);
            return;
        }
        // For top-left alignment the file name becomes align-nw.png under the static files base.
        this.alignIcon.setAttribute("src", GWT.getModuleBaseForStaticFiles() + "designer/img/alignment/align-" + alignString + ".png");
        this.alignIcon.getStyle().setDisplay(Display.INLINE);
    }

    void setContentElement(ShiftedRectangle el) {
        this.scrollableElement = el;
    }

    /**
     * Visibility and state are set together; setExpandEnabled also updates the icon image.
     */
    void setHorizontalExpand(boolean supported, boolean expanded) {
        this.expandHorizontallyButton.setVisible(supported);
        this.expandHorizontallyButton.setExpandEnabled(expanded);
    }

    void setVerticalExpand(boolean supported, boolean expanded) {
        this.expandVerticallyButton.setVisible(supported);
        this.expandVerticallyButton.setExpandEnabled(expanded);
    }

    /**
     * Deferring lets the current layout pass finish before the bar measures and places itself
     * against the selected component.
     */
    void updatePosition() {
        Scheduler.get().scheduleDeferred(new ScheduledCommand() {
            public void execute() {
                VInfoBar.this.showRelativeTo(VInfoBar.this.selected);
            }
        });
    }

    /**
     * Takes a paper-relative left value in the parameter named top and returns the left to use for
     * a bar of the given width.
     */
    private int adjustHorizontalPosition(Element el, int infoBarWidth, int top) {
        int clientWidth = this.scrollableElement.getContentElement().getOffsetWidth() - Util.getNativeScrollbarSize();
        Element paper = VPaper.getInstance().getElement();
        // When the bar would reach past the visible width, its right edge is put at the element's
        // left edge: element left 900, paper left 0, width 120 gives 780.
        if (el.getAbsoluteLeft() + infoBarWidth >= clientWidth) {
            return el.getAbsoluteLeft() - paper.getAbsoluteLeft() - infoBarWidth;
        }
        // The element starts left of the shifted visible area, so by default the bar is
        // right-aligned with the element's right edge.
        if (el.getAbsoluteLeft() < this.scrollableElement.getLeftShift()) {
            top = el.getAbsoluteRight() - paper.getAbsoluteLeft() - infoBarWidth;
            // If the whole element lies left of the shift, the bar starts at the element's right
            // edge instead.
            if (el.getAbsoluteRight() < this.scrollableElement.getLeftShift()) {
                top = el.getAbsoluteRight() - paper.getAbsoluteLeft();
            } else if (el.getAbsoluteRight() < this.scrollableElement.getLeftShift() + infoBarWidth) {
                top = this.scrollableElement.getLeftShift() - paper.getAbsoluteLeft();
            }
        }
        return top;
    }

    /**
     * Moves the bar above the element when its bottom reaches the visible content height, e.g.
     * element top 500, paper top 100, bar 20 give 378.
     */
    private int adjustVerticalPosition(Element el, int infoBarHeight, int top) {
        int clientHeight = this.scrollableElement.getContentElement().getOffsetHeight() - Util.getNativeScrollbarSize();
        Element paper = VPaper.getInstance().getElement();
        if (el.getAbsoluteBottom() >= clientHeight) {
            return (el.getAbsoluteTop() - paper.getAbsoluteTop()) - infoBarHeight - 2;
        }
        return top;
    }

    /**
     * Builds a two-letter code: n, s or m for the vertical part, then w, e or c for the horizontal
     * part, e.g. bottom-right gives "se".
     */
    private String getAlignmentString(AlignmentInfo alignment) {
        if (alignment == null) {
            return null;
        }
        String ns;
        if (alignment.isTop()) {
            ns = "n";
        } else if (alignment.isBottom()) {
            ns = "s";
        } else {
            ns = "m";
        }
        if (alignment.isLeft()) {
            ns = ns + "w";
        } else if (alignment.isRight()) {
            ns = ns + "e";
        } else {
            ns = ns + "c";
        }
        return ns;
    }

    /**
     * Opens a new popup under the alignment icon on each click; a chosen value is sent to the
     * server as the alignment's bit mask.
     */
    private void handleAlignEvent() {
        AlignPopup popup = new AlignPopup();
        popup.showRelatively(this.alignIcon);
        popup.addValueChangeHandler(new ValueChangeHandler<AlignmentInfo>() {
            public void onValueChange(ValueChangeEvent<AlignmentInfo> event) {
                VInfoBar.this.rpc.alignActiveComponent(((AlignmentInfo) event.getValue()).getBitMask());
            }
        });
    }

    /**
     * Moves the resize listener from the previous element to the new one only when the selected
     * element changes, so each element is watched at most once.
     */
    private void handleElementResizing(ComponentConnector cc) {
        Element el = cc.getWidget().getElement();
        if (!el.equals(this.lastWidgetElement)) {
            cc.getLayoutManager().removeElementResizeListener(this.lastWidgetElement, this.listener);
            this.lastWidgetElement = el;
            cc.getLayoutManager().addElementResizeListener(this.lastWidgetElement, this.listener);
        }
    }

    /**
     * The outlined widget is cleared only after its outlines are hidden.
     */
    private void hideChildOutlines() {
        if (this.currentOutlinedWidget instanceof HasChildrenOutlineSupport) {
            ((HasChildrenOutlineSupport) this.currentOutlinedWidget).hideChildOutlines();
            this.currentOutlinedWidget = null;
        }
    }

    private void initInfoBar() {
        // The bar is a child of the paper, which is why every position is computed relative to the
        // paper's absolute corner.
        this.infoBar = (DivElement) DOM.createDiv().cast();
        Element paper = VPaper.getInstance().getElement();
        paper.appendChild(this.infoBar);
        // Starts hidden; showRelativeTo sets it to inline when a component is shown.
        this.infoBar.getStyle().setDisplay(Display.NONE);
        this.infoBar.addClassName("v-infobar");
        // Both toggles start with their "off" icons; state comes later from setHorizontalExpand,
        // setVerticalExpand or updateInfoBarButtons.
        this.expandHorizontallyButton.setIconSrc(UNEXPANDED_HORIZONTALLY_ICON_URL);
        this.infoBar.appendChild(this.expandHorizontallyButton.getIconElement());
        this.expandVerticallyButton.setIconSrc(UNEXPANDED_VERTICALLY_ICON_URL);
        this.infoBar.appendChild(this.expandVerticallyButton.getIconElement());
        this.alignIcon = (ImageElement) DOM.createImg().cast();
        this.infoBar.appendChild(this.alignIcon);
        this.sizeInfo = (SpanElement) DOM.createSpan().cast();
        this.infoBar.appendChild(this.sizeInfo);
        this.expandHorizontallyButton.setClickHandler(new InfoBarButton.ClickHandler() {
            public void onClick(Event event) {
                // The RPC is chosen from the state before the click, and the local state is
                // flipped right after without waiting for the server.
                if (VInfoBar.this.expandHorizontallyButton.isExpandEnabled()) {
                    VInfoBar.this.rpc.unexpandActiveComponentHorizontally();
                } else {
                    VInfoBar.this.rpc.expandActiveComponentHorizontally();
                }
                VInfoBar.this.expandHorizontallyButton.toggleExpandState();
            }
        });
        this.expandVerticallyButton.setClickHandler(new InfoBarButton.ClickHandler() {
            public void onClick(Event event) {
                if (VInfoBar.this.expandVerticallyButton.isExpandEnabled()) {
                    VInfoBar.this.rpc.unexpandActiveComponentVertically();
                } else {
                    VInfoBar.this.rpc.expandActiveComponentVertically();
                }
                VInfoBar.this.expandVerticallyButton.toggleExpandState();
            }
        });
        Event.sinkEvents(this.alignIcon, Event.ONCLICK);
        Event.setEventListener(this.alignIcon, new EventListener() {
            public void onBrowserEvent(Event event) {
                if (event.getTypeInt() == Event.ONCLICK) {
                    VInfoBar.this.handleAlignEvent();
                }
            }
        });
        // Mouse down starts a drag through the selected component; mouse move keeps the bar placed
        // against it.
        Event.sinkEvents(this.infoBar, Event.ONMOUSEDOWN | Event.ONMOUSEMOVE);
        Event.setEventListener(this.infoBar, new EventListener() {
            public void onBrowserEvent(Event e) {
                if (e.getTypeInt() == Event.ONMOUSEDOWN && !isOverInfoBarButton(e)) {
                    if (VInfoBar.this.selected != null) {
                        // Pass the press on to the selected component so it can be dragged from the info bar
                        e.preventDefault();
                        e.stopPropagation();
                        // A copy is dispatched rather than the original event, whose propagation
                        // was just stopped, and snapping is then refreshed and started for the
                        // drag.
                        VInfoBar.this.selected.getWidget().getElement().dispatchEvent(cloneEvent(e));
                        SnappingResolver.get().refresh(VInfoBar.this.client);
                        SnappingResolver.get().snappingStart();
                    }
                } else if (e.getTypeInt() == Event.ONMOUSEMOVE && !isOverInfoBarButton(e)) {
                    // Repositions on every move over the bar outside the buttons, re-reading the
                    // selected element's current position.
                    VInfoBar.this.showRelativeTo(VInfoBar.this.selected);
                }
            }

            // Covers both expand icons and the alignment icon, so their clicks are not turned into
            // drags.
            private boolean isOverInfoBarButton(Event event) {
                Element target = (Element) event.getEventTarget().cast();
                if (VInfoBar.this.expandHorizontallyButton.isOverIcon(event) || VInfoBar.this.expandVerticallyButton.isOverIcon(event) || VInfoBar.this.alignIcon.isOrHasChild(target)) {
                    return true;
                }
                return false;
            }

            private NativeEvent cloneEvent(Event e) {
                // Copies the screen and client coordinates, modifier keys and button into a new
                // mousedown with detail 0.
                return Document.get().createMouseDownEvent(0, e.getScreenX(), e.getScreenY(), e.getClientX(), e.getClientY(), e.getCtrlKey(), e.getAltKey(), e.getShiftKey(), e.getMetaKey(), e.getButton());
            }
        });
    }

    /**
     * Only widgets that support child outlines are recorded, so hideChildOutlines later affects
     * just those.
     */
    private void showChildOutlines(Widget w) {
        if (w instanceof HasChildrenOutlineSupport) {
            ((HasChildrenOutlineSupport) w).showChildOutlines();
            this.currentOutlinedWidget = w;
        }
    }

    /**
     * Only a toggle currently in the expanded state is rechecked; it is hidden when the parent
     * size is missing or undefined, otherwise shown and kept expanded only while the component
     * size is exactly 100%.
     */
    private void updateInfoBarButton(String componentSize, String parentSize, ExpandInfoBarButton button) {
        CssSize parentCssSize = CssSize.fromString(parentSize);
        if (!button.isExpandEnabled()) {
            return;
        }
        if (parentCssSize == null || isSizeUndefined(parentCssSize)) {
            button.setVisible(false);
            return;
        }
        // A null or non-full component size turns the toggle off, e.g. "200px" against a parent of
        // "100%".
        CssSize componentCssSize = CssSize.fromString(componentSize);
        button.setVisible(true);
        button.setExpandEnabled(componentCssSize != null && isSizeFull(componentCssSize));
    }

    private void updateInfoBarButtons(ComponentConnector component) {
        // The parent is cast to ComponentConnector because its shared state supplies the width and
        // height strings.
        ComponentConnector parent = (ComponentConnector) component.getParent();
        updateInfoBarButton(component.getState().width, parent.getState().width, this.expandHorizontallyButton);
        updateInfoBarButton(component.getState().height, parent.getState().height, this.expandVerticallyButton);
    }
}
