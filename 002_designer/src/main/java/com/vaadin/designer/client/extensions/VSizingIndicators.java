/*
 * Keeps one shared set of four click handles at the midpoints of the selected widget's edges
 * inside paperElement, and lets a click on a handle toggle an anchor on that side of the widget.
 * Each side's anchor lives in three fields: a value, a unit and the pixel measure taken when it
 * was set, and a null value means the side is unanchored. A toggle measures the widget's wrapper
 * (the target's parent) against the wrapper's parent. updatePosition then converts all four sides
 * to their recorded units and sends them to the server through rpc, and updateSizingIndicators
 * marks the anchored handles. paperElement, initAnchoringElements, setServerRpc and a
 * showRelativeTo call that sets target must all come before the first click.
 */
package com.vaadin.designer.client.extensions;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style.Display;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.EventListener;
import com.google.gwt.user.client.ui.Widget;
import com.google.web.bindery.event.shared.EventBus;
import com.google.web.bindery.event.shared.HandlerRegistration;
import com.vaadin.designer.client.events.AnimationEvent;
import com.vaadin.designer.client.events.AnimationEventListener;

public class VSizingIndicators {
    /**
     * The constructor is private, so every caller shares this instance and its anchor state.
     */
    private static final VSizingIndicators instance = new VSizingIndicators();

    public Element eHandle;
    /**
     * While false, updateSizingIndicators leaves the handle classes untouched.
     */
    public boolean movable = false;
    public Element nHandle;
    public Element sHandle;
    public Element wHandle;

    private Element target;
    /**
     * Per-side anchor state: the value is null when the side is unanchored, pixels stay -1 until a
     * side is measured, and the unit becomes null when an invalid value is stored.
     */
    Float originalBottom = null;
    int originalBottomPixels = -1;
    Unit originalBottomUnits = Unit.PX;
    Float originalLeft = null;
    int originalLeftPixels = -1;
    Unit originalLeftUnits = Unit.PX;
    Float originalRight = null;

    int originalRightPixels = -1;
    Unit originalRightUnits = Unit.PX;
    Float originalTop = null;
    int originalTopPixels = -1;
    Unit originalTopUnits = Unit.PX;
    Element paperElement;
    private HandlerRegistration animatorRegistration;

    private SizingIndicatorsServerRpc rpc;

    private Widget selectedWidget;

    private VSizingIndicators() {
    }

    public static VSizingIndicators getInstance() {
        return instance;
    }

    /**
     * Example of anchoring: container height 500, wrapper top 100 and target height 80 give a
     * bottom of 320px. A negative result (the widget overflows) is stored as pixels, but setBottom
     * clears the value, so the side stays unanchored. Unanchoring fixes the current height on the
     * server, and if top is also free it anchors top, because the nested call takes top's
     * anchoring branch and so cannot recurse back. In that case updatePosition and
     * updateSizingIndicators run twice.
     */
    public void applyBottomAnchor() {
        Element wrapper = target.getParentElement();
        if (originalBottom == null) {
            setBottomPixels(wrapper.getParentElement().getOffsetHeight() - (
                    wrapper.getOffsetTop() + target.getOffsetHeight()));
        } else {
            setBottomPixels(-1);
            fixHeight(target.getOffsetHeight());
            if (originalTop == null) {
                applyTopAnchor();
            }
        }
        updatePosition();
        updateSizingIndicators();
    }

    /**
     * Mirrors applyBottomAnchor on the horizontal axis. The left offset is simply the wrapper's
     * offsetLeft, and unanchoring fixes the width and anchors right if right is free.
     */
    public void applyLeftAnchor() {
        Element wrapper = target.getParentElement();
        if (originalLeft == null) {
            setLeftPixels(wrapper.getOffsetLeft());
        } else {
            setLeftPixels(-1);
            fixWidth(target.getOffsetWidth());
            if (originalRight == null) {
                applyRigthAnchor();
            }
        }
        updatePosition();
        updateSizingIndicators();
    }

    /**
     * The right distance is the container width minus the wrapper's left offset and the target
     * width, so 600 - (50 + 200) gives 350px.
     */
    public void applyRigthAnchor() {
        Element wrapper = target.getParentElement();
        if (originalRight == null) {
            setRightPixels(wrapper.getParentElement().getOffsetWidth() -
                    (wrapper.getOffsetLeft() + target.getOffsetWidth()));
        } else {
            setRightPixels(-1);
            fixWidth(target.getOffsetWidth());
            if (originalLeft == null) {
                applyLeftAnchor();
            }
        }
        updatePosition();
        updateSizingIndicators();
    }

    /**
     * The top offset is the wrapper's offsetTop. Unanchoring fixes the height and anchors bottom
     * when bottom is free, so one vertical anchor always remains.
     */
    public void applyTopAnchor() {
        Element wrapper = target.getParentElement();
        if (originalTop == null) {
            setTopPixels(wrapper.getOffsetTop());
        } else {
            setTopPixels(-1);
            fixHeight(target.getOffsetHeight());
            if (originalBottom == null) {
                applyBottomAnchor();
            }
        }
        updatePosition();
        updateSizingIndicators();
    }

    public void detach() {
        nHandle.removeFromParent();
        eHandle.removeFromParent();
        sHandle.removeFromParent();
        wHandle.removeFromParent();
    }

    /**
     * Each handle gets its own listener, and only click events are sunk. The north, east, south
     * and west handles map to the top, right, bottom and left anchors.
     */
    public void initAnchoringElements() {
        Element nElement = DOM.createDiv();
        nHandle = nElement;
        nHandle.addClassName("n-handle");
        this.paperElement.appendChild(nElement);

        Element sElement = DOM.createDiv();
        sHandle = sElement;
        sHandle.addClassName("s-handle");
        this.paperElement.appendChild(sElement);

        Element eElement = DOM.createDiv();
        eHandle = eElement;
        eHandle.addClassName("e-handle");
        this.paperElement.appendChild(eElement);

        Element wElement = DOM.createDiv();
        wHandle = wElement;
        wHandle.addClassName("w-handle");
        this.paperElement.appendChild(wElement);

        Event.sinkEvents(nHandle, Event.ONCLICK);
        Event.setEventListener(nHandle, new EventListener() {
            @Override
            public void onBrowserEvent(Event event) {
                int eventType = event.getTypeInt();
                if (Event.ONCLICK == eventType) {
                    applyTopAnchor();
                }
            }
        });

        Event.sinkEvents(eHandle, Event.ONCLICK);
        Event.setEventListener(eHandle, new EventListener() {
            @Override
            public void onBrowserEvent(Event event) {
                int eventType = event.getTypeInt();
                if (Event.ONCLICK == eventType) {
                    applyRigthAnchor();
                }
            }
        });
        Event.sinkEvents(sHandle, Event.ONCLICK);
        Event.setEventListener(sHandle, new EventListener() {
            @Override
            public void onBrowserEvent(Event event) {
                int eventType = event.getTypeInt();
                if (Event.ONCLICK == eventType) {
                    applyBottomAnchor();
                }
            }
        });
        Event.sinkEvents(wHandle, Event.ONCLICK);
        Event.setEventListener(wHandle, new EventListener() {
            @Override
            public void onBrowserEvent(Event event) {
                int eventType = event.getTypeInt();
                if (Event.ONCLICK == eventType) {
                    applyLeftAnchor();
                }
            }
        });
    }

    /**
     * Shows the handles when movable and hides them otherwise, which also enables or disables the
     * anchored-class updates.
     */
    public void setMovable(boolean movable) {
        this.movable = movable;
        setVisible(movable);
    }

    public void setServerRpc(SizingIndicatorsServerRpc serverRpc) {
        this.rpc = serverRpc;
    }

    public void setVisible(boolean visible) {
        if (visible) {
            nHandle.getStyle().clearDisplay();
            eHandle.getStyle().clearDisplay();
            sHandle.getStyle().clearDisplay();
            wHandle.getStyle().clearDisplay();
        } else {
            nHandle.getStyle().setDisplay(Display.NONE);
            eHandle.getStyle().setDisplay(Display.NONE);
            sHandle.getStyle().setDisplay(Display.NONE);
            wHandle.getStyle().setDisplay(Display.NONE);
        }
    }

    /**
     * Unlike the outline, invalid input does not hide the handles; they stay where they were and
     * target keeps the last valid element. Example at (50,20) with size 200x100: n (50,120), s
     * (150,120), e (100,220), w (100,20). Integer halving means a width of 201 still gives 100.
     */
    public void showRelativeTo(Widget selectedWidget) {
        this.selectedWidget = selectedWidget;
        if (selectedWidget == null ||
                !selectedWidget.isVisible() || !selectedWidget.isAttached() ||
                (nHandle.getParentElement() == null)) {
            return;
        }
        target = selectedWidget.getElement();
        int top = target.getAbsoluteTop() - paperElement.getAbsoluteTop();
        int left = target.getAbsoluteLeft() - paperElement.getAbsoluteLeft();

        int width = target.getOffsetWidth();
        int height = target.getOffsetHeight();

        nHandle.getStyle().setTop(top, Unit.PX);
        nHandle.getStyle().setLeft(left + width / 2, Unit.PX);

        sHandle.getStyle().setTop(top + height, Unit.PX);
        sHandle.getStyle().setLeft(left + width / 2, Unit.PX);

        eHandle.getStyle().setTop(top + height / 2, Unit.PX);
        eHandle.getStyle().setLeft(left + width, Unit.PX);

        wHandle.getStyle().setTop(top + height / 2, Unit.PX);
        wHandle.getStyle().setLeft(left, Unit.PX);
    }

    public void startMonitoring(EventBus eventBus) {
        animatorRegistration = eventBus
                .addHandler(AnimationEvent.TYPE, new AnimationEventListener() {
                    @Override
                    public void onAnimationFrame(AnimationEvent event) {
                        showRelativeTo(selectedWidget);
                    }
                });
    }

    /**
     * Expects a prior startMonitoring call, because the registration is used without a null check.
     */
    public void stopMonitoring() {
        animatorRegistration.removeHandler();
        animatorRegistration = null;
    }

    /**
     * An invalid pair (null value or unit, or a negative value) unanchors the side and sets the
     * unit to null, not back to PX, so updatePosition later sends an empty unit string.
     */
    void setBottom(Float bottom, Unit bottomUnits) {
        final boolean valid = isCssSizeValid(bottom, bottomUnits);
        originalBottom = valid ? bottom : null;
        originalBottomUnits = valid ? bottomUnits : null;
    }

    /**
     * Pixels are recorded even when negative, and only non-negative values anchor the side, always
     * in PX. The other three pixel setters follow the same pattern.
     */
    void setBottomPixels(int bottomPixels) {
        originalBottomPixels = bottomPixels;
        if (bottomPixels >= 0) {
            setBottom(new Float(bottomPixels), Unit.PX);
        } else {
            setBottom(null, null);
        }
    }

    void setLeft(Float left, Unit leftUnits) {

        final boolean valid = isCssSizeValid(left, leftUnits);
        originalLeft = valid ? left : null;
        originalLeftUnits = valid ? leftUnits : null;
    }

    void setLeftPixels(int leftPixels) {
        originalLeftPixels = leftPixels;
        if (leftPixels >= 0) {
            setLeft(new Float(leftPixels), Unit.PX);
        } else {
            setLeft(null, null);
        }
    }

    void setRight(Float right, Unit rightUnits) {

        final boolean valid = isCssSizeValid(right, rightUnits);
        originalRight = valid ? right : null;
        originalRightUnits = valid ? rightUnits : null;
    }

    void setRightPixels(int rightPixels) {
        originalRightPixels = rightPixels;
        if (rightPixels >= 0) {
            setRight(new Float(rightPixels), Unit.PX);
        } else {
            setRight(null, null);
        }
    }

    void setTop(Float top, Unit topUnits) {
        final boolean valid = isCssSizeValid(top, topUnits);
        originalTop = valid ? top : null;
        originalTopUnits = valid ? topUnits : null;
    }

    void setTopPixels(int topPixels) {
        originalTopPixels = topPixels;
        if (topPixels >= 0) {
            setTop(new Float(topPixels), Unit.PX);
        } else {
            setTop(null, null);
        }
    }

    /**
     * Anchored state is derived only from whether each original value is non-null.
     */
    void updateSizingIndicators() {
        if (movable && target != null) {
            if (originalTop != null) {
                nHandle.addClassName("anchored");
            } else {
                nHandle.removeClassName("anchored");
            }
            if (originalRight != null) {
                eHandle.addClassName("anchored");
            } else {
                eHandle.removeClassName("anchored");
            }
            if (originalBottom != null) {
                sHandle.addClassName("anchored");
            } else {
                sHandle.removeClassName("anchored");
            }
            if (originalLeft != null) {
                wHandle.addClassName("anchored");
            } else {
                wHandle.removeClassName("anchored");
            }
        }
    }

    /**
     * Returns -1 for an unanchored side or when there is no target, which is also the value sent
     * to the server. Otherwise it measures the current bottom distance the same way
     * applyBottomAnchor does.
     */
    private Float calculateBottomInOriginalUnits() {
        Float result;
        if (target == null || originalBottom == null) {
            result = -1F;
        } else {
            final Element wrapper = target.getParentElement();
            float px = wrapper.getParentElement().getOffsetHeight() -
                    (wrapper.getOffsetTop() + target.getOffsetHeight());
            result = calculateInOriginalUnits(target, px, originalBottom,
                    originalBottomUnits, originalBottomPixels);
        }
        return result;
    }

    /**
     * Pixel anchors, or anchors recorded at 0px, take the current pixels directly. Other units are
     * scaled by the ratio of current to recorded pixels; for example, 10% recorded at 200px is now
     * 300px, so 300/200 * 10 = 15. The result is rounded to two decimals, so 12.3456 becomes
     * 12.35. The caller must pass a non-null originalValue, because it is unboxed at once.
     */
    private Float calculateInOriginalUnits(Element currentElement,
                                           float pixels, Float originalValue, Unit originalUnits,
                                           int originalPixels) {
        double result = originalValue;
        if (originalPixels == 0 || originalUnits == Unit.PX) {
            result = pixels;
        } else {
            if (pixels != originalPixels) {
                result = (pixels / originalPixels) *
                        (originalValue >= 0 ? originalValue : originalPixels);
            }
        }
        // Round to 2 decimals;
        result = Math.round(result * 100) / 100D;
        return (float) result;
    }

    /**
     * The left offset is read from the wrapper's offsetLeft, matching the measure that
     * applyLeftAnchor records.
     */
    private Float calculateLeftInOriginalUnits() {
        Float result;
        if (target == null || originalLeft == null) {
            result = -1F;
        } else {
            float px = target.getParentElement().getOffsetLeft();
            result = calculateInOriginalUnits(target, px, originalLeft,
                    originalLeftUnits, originalLeftPixels);
        }
        return result;
    }

    private Float calculateRightInOriginalUnits() {
        Float result;
        if (target == null || originalRight == null) {
            result = -1F;
        } else {
            final Element wrapper = target.getParentElement();
            float px = wrapper.getParentElement().getOffsetWidth() -
                    (wrapper.getOffsetLeft() + target.getOffsetWidth());
            result = calculateInOriginalUnits(target, px, originalRight,
                    originalRightUnits, originalRightPixels);
        }
        return result;
    }

    private Float calculateTopInOriginalUnits() {
        Float result;
        if (target == null || originalTop == null) {
            result = -1F;
        } else {
            float px = target.getParentElement().getOffsetTop();
            result = calculateInOriginalUnits(target, px, originalTop,
                    originalTopUnits, originalTopPixels);
        }
        return result;
    }

    /**
     * The height is always fixed in pixels, whatever unit the component used before.
     */
    private void fixHeight(int height) {
        rpc.updateActiveComponentHeight(height, Unit.PX.getType());
    }

    private void fixWidth(int width) {
        rpc.updateActiveComponentWidth(width, Unit.PX.getType());
    }

    /**
     * False for a null value, a null unit or a negative value.
     */
    private boolean isCssSizeValid(Float value, Unit unit) {
        boolean result = !(unit == null || value == null || value < 0);
        return result;
    }

    /**
     * All four sides go to the server in one call, unanchored ones as -1 with the empty string
     * when their unit is null.
     */
    private void updatePosition() {
        String leftUnitStr = originalLeftUnits != null ?
                originalLeftUnits.getType() : "";
        String topUnitStr = originalTopUnits != null ?
                originalTopUnits.getType() : "";
        String rightUnitStr = originalRightUnits != null ?
                originalRightUnits.getType() : "";
        String bottomUnitStr = originalBottomUnits != null ?
                originalBottomUnits.getType() : "";
        Float left = calculateLeftInOriginalUnits();
        Float top = calculateTopInOriginalUnits();
        Float right = calculateRightInOriginalUnits();
        Float bottom = calculateBottomInOriginalUnits();
        rpc.setPosition(left, leftUnitStr,
                top, topUnitStr,
                right, rightUnitStr,
                bottom, bottomUnitStr);
    }
}
