/*
 * Editable absolute layout for the designer canvas. Its drag-and-drop hooks snap the dragged
 * image, fold the snap offset into the drop coordinates and add right and bottom distances, while
 * the outline methods mark nested container children. A child's position is read from its
 * wrapper's CSS top, left, bottom and right into an AbsoluteLayoutPosition, which can shift it by
 * a pixel delta and keep each side in its own unit. Unit-to-pixel ratios come from measuring a
 * temporary probe div inside the canvas, and UnitConverter applies them. Width and height set here
 * are mirrored in fields, so afterUpdate can give a layout with no defined size a placeholder
 * size.
 */
package com.vaadin.designer.client.layouts;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.Widget;
import com.vaadin.client.ComponentConnector;
import com.vaadin.client.Util;
import com.vaadin.client.ui.VAbsoluteLayout;
import com.vaadin.client.ui.VCustomComponent;
import com.vaadin.client.ui.dd.VDragEvent;
import com.vaadin.designer.client.extensions.VSizingIndicators;
import com.vaadin.designer.client.ui.HasChildrenOutlineSupport;
import com.vaadin.designer.client.ui.SnappingResolver;
import com.vaadin.designer.client.ui.VInfoBar;
import com.vaadin.designer.client.ui.components.root.VPaper;
import com.vaadin.designer.client.util.DndUtil;

import fi.jasoft.dragdroplayouts.client.ui.absolutelayout.VDDAbsoluteLayout;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class VEditableAbsoluteLayout extends VDDAbsoluteLayout implements
        HasChildrenOutlineSupport {

    /**
     * The four CSS offsets of one child; a null side means that offset is unset in the wrapper's
     * style. There are no setters, and addTopLeft returns a new instance instead of changing this
     * one. The converter holds the pixel ratios measured when the position was read, so shifts use
     * the layout's sizes at that moment.
     */
    public static class AbsoluteLayoutPosition {
        UnitConverter converter;
        private Length bottom;
        private Length left;
        private Length right;
        private Length top;

        public AbsoluteLayoutPosition(Length top, Length left, Length bottom,
                Length right, UnitConverter converter) {
            this.top = top;
            this.left = left;
            this.bottom = bottom;
            this.right = right;
            this.converter = converter;
        }

        /**
         * Parses each of the four style properties on its own; an empty property becomes null, so
         * a child placed only by top and left gets a null bottom and right.
         */
        private static AbsoluteLayoutPosition fromWrapperStyle(Style style,
                UnitConverter converter) {

            Length top = Length.fromString(style.getTop());
            Length left = Length.fromString(style.getLeft());

            Length right = Length.fromString(style.getRight());
            Length bottom = Length.fromString(style.getBottom());

            AbsoluteLayoutPosition result = new AbsoluteLayoutPosition(top,
                    left, bottom, right, converter);
            return result;
        }

        /**
         * Moves the position y pixels down and x pixels right, one axis at a time. If neither side
         * of an axis is set, the delta itself becomes a pixel top or left, so the result is
         * absolute rather than relative. Otherwise each side that is set is converted to pixels,
         * moved, and converted back to its own unit. Top and left grow by the delta while bottom
         * and right shrink by it, so both anchors describe the same move.
         */
        public AbsoluteLayoutPosition addTopLeft(int y, int x) {
            Length newTop = null;
            Length newBottom = null;
            Length newLeft = null;
            Length newRight = null;
            if (top == null && bottom == null) {
                newTop = new Length(y);
            } else {
                if (top != null) {
                    float topPx = converter.convertHeightLengthToPx(top);
                    // Example: top 10%, where one percent of height measures 4 px, gives 40 px;
                    // adding y = 8 gives 48 px, which is stored back as 12%.
                    float newTopPx = topPx + y;
                    newTop = converter.convertHeightPxToLength(newTopPx,
                            top.getUnit());
                }
                if (bottom != null) {
                    float bottomPx = converter.convertHeightLengthToPx(bottom);
                    // Bottom moves opposite to top: bottom 20px with y = 8 becomes 12px.
                    float newBottomPx = bottomPx + -y;
                    newBottom = converter.convertHeightPxToLength(newBottomPx,
                            bottom.getUnit());
                }
            }

            if (left == null && right == null) {
                newLeft = new Length(x);
            } else {
                if (left != null) {
                    float leftPx = converter.convertWidthLengthToPx(left);
                    float newLeftPx = leftPx + x;
                    newLeft = converter.convertWidthPxToLength(newLeftPx,
                            left.getUnit());
                }
                if (right != null) {
                    float rightPx = converter.convertWidthLengthToPx(right);
                    float newRightPx = rightPx + -x;
                    newRight = converter.convertWidthPxToLength(newRightPx,
                            right.getUnit());
                }
            }
            return new AbsoluteLayoutPosition(newTop, newLeft, newBottom,
                    newRight, converter);
        }

        @Override
        public String toString() {
            // Builds a CSS declaration string from the sides that are set, in top, left, bottom,
            // right order; for example, top:12.0px;left:5.0px; when bottom and right are null.
            StringBuilder sb = new StringBuilder();
            appendValue(sb, "top", top);
            appendValue(sb, "left", left);
            appendValue(sb, "bottom", bottom);
            appendValue(sb, "right", right);
            return sb.toString();
        }

        private void appendValue(StringBuilder sb, String name, Length value) {
            if (value == null) {
                return;
            }
            sb.append(name);
            sb.append(":");
            sb.append(value.toString());
            sb.append(";");
        }
    }

    /**
     * A CSS length as a float plus a GWT unit; the one-argument constructor means pixels.
     */
    private static class Length {
        private float length;
        private com.google.gwt.dom.client.Style.Unit unit;

        public Length(float length) {
            this.length = length;
            unit = Unit.PX;
        }

        public Length(float length, Unit unit) {
            this.length = length;
            this.unit = unit;
        }

        /**
         * Returns null for null or empty input, so absent sides stay unset. Otherwise the first
         * unit in Unit.values() whose type string ends the text decides the unit, and the text
         * before it is parsed; for example, 12.5px gives 12.5 px. Text that ends in no known unit
         * falls through to 0 px. A numeric part that Float.parseFloat rejects throws
         * NumberFormatException.
         */
        public static Length fromString(String cssSpecification) {
            if (cssSpecification == null || "".equals(cssSpecification)) {
                return null;
            }
            Unit specifiedUnit = Unit.PX;
            float specifiedLength = 0;
            for (Unit u : Unit.values()) {
                String unit = u.getType();
                if (cssSpecification.endsWith(unit)) {
                    specifiedUnit = u;
                    int index = cssSpecification.indexOf(unit);
                    String cssSpecificationLength = cssSpecification.substring(
                            0, index);
                    specifiedLength = Float.parseFloat(cssSpecificationLength);
                    break;
                }
            }
            return new Length(specifiedLength, specifiedUnit);
        }

        public float getLength() {
            return length;
        }

        public com.google.gwt.dom.client.Style.Unit getUnit() {
            return unit;
        }

        @Override
        public String toString() {
            return getLength() + getUnit().getType();
        }
    }

    /**
     * Converts between lengths and pixels using per-unit ratios, kept separately for the
     * horizontal and vertical axes because units such as percent resolve against different
     * dimensions. Each map holds the number of pixels in one unit.
     */
    private static class UnitConverter {
        Map<Unit, Float> heights;
        Map<Unit, Float> widths;

        public UnitConverter(Map<Unit, Float> widths, Map<Unit, Float> heights) {
            this.widths = widths;
            this.heights = heights;
        }

        public float convertHeightLengthToPx(Length length) {
            return doConvertLengthToPixels(length, heights);
        }

        public Length convertHeightPxToLength(float pixels, Unit unit) {
            return doConvertPxToLength(pixels, heights, unit);
        }

        public float convertWidthLengthToPx(Length length) {
            return doConvertLengthToPixels(length, widths);
        }

        public Length convertWidthPxToLength(float pixels, Unit unit) {
            return doConvertPxToLength(pixels, widths, unit);
        }

        private float doConvertLengthToPixels(Length length,
                Map<Unit, Float> ratiosMap) {
            // Pixels skip the map, so a px length converts exactly. Any other unit needs an entry
            // in the map, because unboxing a missing entry throws.
            if (length.getUnit().equals(Unit.PX)) {
                return length.getLength();
            }
            return length.getLength() * ratiosMap.get(length.getUnit());
        }

        private Length doConvertPxToLength(float pixels,
                Map<Unit, Float> ratiosMap, Unit unit) {
            // Unlike the forward conversion, px is also looked up here, so even pixel results are
            // divided by the measured px ratio.
            float pixelsPerUnit = ratiosMap.get(unit);
            float units = pixels / pixelsPerUnit;
            return new Length(units, unit);
        }

    }

    /**
     * Wrappers attached through add, kept in step by add and remove.
     */
    private HashSet<VAbsoluteLayout.AbsoluteWrapper> renderedWrappers = new HashSet<VAbsoluteLayout.AbsoluteWrapper>();
    /**
     * Last width and height passed to setWidth and setHeight; an empty string counts as undefined
     * in afterUpdate.
     */
    private String width = "";
    private String height = "";

    @Override
    public void add(Widget child) {
        if (child instanceof VAbsoluteLayout.AbsoluteWrapper) {
            this.renderedWrappers.add((VAbsoluteLayout.AbsoluteWrapper) child);
        }
        super.add(child);
    }

    /**
     * Gives a layout with no defined size a 100 px by 30 px placeholder so it does not collapse.
     * The recorded value is reset to empty right after, because setWidth and setHeight record the
     * placeholder, and it must not count as a defined size on the next update.
     */
    public void afterUpdate(boolean hasWidth, boolean hasHeight) {
        if (isUndefinedWidth(hasWidth)) {
            setWidth("100px");
            width = "";
        }
        if (isUndefinedHeight(hasHeight)) {
            setHeight("30px");
            height = "";
        }
    }

    public Element getCanvasElement() {
        return canvas;
    }

    /**
     * Reads the child's wrapper style and measures unit ratios afresh on each call, so the
     * converter matches the canvas's current size.
     */
    public AbsoluteLayoutPosition getWidgetPosition(Widget widget) {
        VAbsoluteLayout.AbsoluteWrapper childWrapper = getChildWrapper(widget);
        Element childWrapperElement = childWrapper.getElement();
        Style style = childWrapperElement.getStyle();
        Map<Unit, Float>[] unitsInPixels = measureUnitsInPixels();
        return AbsoluteLayoutPosition.fromWrapperStyle(style,
                new UnitConverter(unitsInPixels[0], unitsInPixels[1]));
    }

    /**
     * Only wrappers around containers are affected: the child must implement HasWidgets and must
     * not be a VCustomComponent. Widgets are looked up from the canvas's DOM children, and
     * anything that is not an absolute wrapper is skipped.
     */
    @Override
    public void hideChildOutlines() {
        for (int i = 0; i < canvas.getChildCount(); i++) {
            Widget w = Util.findWidget(canvas.getChild(i).<Element> cast(),
                    null);
            if (w instanceof VAbsoluteLayout.AbsoluteWrapper) {
                VAbsoluteLayout.AbsoluteWrapper wrapper = (VAbsoluteLayout.AbsoluteWrapper) w;
                if (wrapper.getWidget() instanceof HasWidgets
                        && !(wrapper.getWidget() instanceof VCustomComponent)) {
                    wrapper.removeStyleName("outlined");
                }
            }
        }
    }

    /**
     * Uses the same filter as hideChildOutlines, then descends into children that support outlines
     * themselves, so the whole nested tree is cleared.
     */
    @Override
    public void hideChildOutlinesRecursive() {
        for (int i = 0; i < canvas.getChildCount(); i++) {
            Widget w = Util.findWidget(canvas.getChild(i).<Element> cast(),
                    null);
            if (w instanceof VAbsoluteLayout.AbsoluteWrapper) {
                VAbsoluteLayout.AbsoluteWrapper wrapper = (VAbsoluteLayout.AbsoluteWrapper) w;
                if (wrapper.getWidget() instanceof HasWidgets
                        && !(wrapper.getWidget() instanceof VCustomComponent)) {
                    wrapper.removeStyleName("outlined");
                    if (wrapper.getWidget() instanceof HasChildrenOutlineSupport) {
                        ((HasChildrenOutlineSupport) wrapper.getWidget())
                                .hideChildOutlinesRecursive();
                    }
                }
            }
        }
    }

    /**
     * Returns the measured per-unit pixel ratios as two strings, widths first and then heights,
     * each value followed by a pipe, one entry for each Unit.values() entry in that order. The
     * order holds because the maps are LinkedHashMaps filled in Unit.values() order, and the loop
     * takes exactly that many values from each iterator.
     */
    public String[] measureUnitInPixels() {
        Element e = DOM.createDiv();
        canvas.appendChild(e);
        StringBuilder widthUnitBuilder = new StringBuilder();
        StringBuilder heightUnitBuilder = new StringBuilder();
        Map<Unit, Float>[] measurments = measureUnitsInPixels();
        Iterator<Float> widths = measurments[0].values().iterator();
        Iterator<Float> heights = measurments[1].values().iterator();

        for (int i = 0; i < Style.Unit.values().length; i++) {
            widthUnitBuilder.append(widths.next());
            widthUnitBuilder.append("|");
            heightUnitBuilder.append(heights.next());
            heightUnitBuilder.append("|");
        }
        return new String[] { widthUnitBuilder.toString(),
                heightUnitBuilder.toString() };
    }

    @Override
    public boolean remove(Widget w) {
        if (w instanceof VAbsoluteLayout.AbsoluteWrapper) {
            this.renderedWrappers.remove(w);
        }
        return super.remove(w);
    }

    @Override
    public void setHeight(String height) {
        this.height = height;
        super.setHeight(height);
    }

    @Override
    public void setWidth(String width) {
        this.width = width;
        super.setWidth(width);
    }

    /**
     * Mirror of hideChildOutlines: adds the outlined style to wrappers around container children
     * only.
     */
    @Override
    public void showChildOutlines() {
        for (int i = 0; i < canvas.getChildCount(); i++) {
            Widget w = Util.findWidget(canvas.getChild(i).<Element> cast(),
                    null);
            if (w instanceof VAbsoluteLayout.AbsoluteWrapper) {
                VAbsoluteLayout.AbsoluteWrapper wrapper = (VAbsoluteLayout.AbsoluteWrapper) w;
                if (wrapper.getWidget() instanceof HasWidgets
                        && !(wrapper.getWidget() instanceof VCustomComponent)) {
                    wrapper.addStyleName("outlined");
                }
            }
        }

    }

    /**
     * Adds outlines with the same filter, then recurses into children that support outlines, so
     * the whole nested tree is marked.
     */
    @Override
    public void showChildOutlinesRecursive() {
        for (int i = 0; i < canvas.getChildCount(); i++) {
            Widget w = Util.findWidget(canvas.getChild(i).<Element> cast(),
                    null);
            if (w instanceof VAbsoluteLayout.AbsoluteWrapper) {
                VAbsoluteLayout.AbsoluteWrapper wrapper = (VAbsoluteLayout.AbsoluteWrapper) w;
                if (wrapper.getWidget() instanceof HasWidgets
                        && !(wrapper.getWidget() instanceof VCustomComponent)) {
                    wrapper.addStyleName("outlined");
                    if (wrapper.getWidget() instanceof HasChildrenOutlineSupport) {
                        ((HasChildrenOutlineSupport) wrapper.getWidget())
                                .showChildOutlinesRecursive();
                    }
                }
            }
        }
    }

    /**
     * Restores the info bar and sizing indicators hidden on enter, snaps the drag image, and
     * shifts the drop details by the distance the snap moved it. It then selects the dropped
     * component and calls the inherited hook with the adjusted details.
     */
    @Override
    protected boolean postDropHook(VDragEvent drag) {
        VInfoBar.getInstance().setInfoBarVisible(true);
        VSizingIndicators.getInstance().setVisible(true);

        Element dragImage = drag.getDragImage();

        // Adjust the last details to match the snap position of the
        // dragImage:

        Map<String, Object> dropDetails = drag.getDropDetails();

        if (dragImage != null) {
            // Save the drag image position
            Style style = dragImage.getStyle();
            // Top and left are read as integers by dropping the last two characters, which assumes
            // a whole number with a px suffix; any other form makes parseInt throw.
            String top = style.getTop();
            int t = Integer.parseInt(top.substring(0, top.length() - 2));
            String left = style.getLeft();
            int l = Integer.parseInt(left.substring(0, left.length() - 2));

            final ComponentConnector c = (ComponentConnector) drag
                    .getTransferable().getData("component");
            // Check for snapping positions
            if (c != null) {
                // Snapping may move the image, so its position is read again afterwards. When the
                // transferable carries no component there is no snap, and the delta stays zero.
                SnappingResolver.get().snap(dragImage);
                DndUtil.selectDeferred(c);
            }

            // Update the drop details

            top = style.getTop();
            int t2 = Integer.parseInt(top.substring(0, top.length() - 2));
            left = style.getLeft();
            int l2 = Integer.parseInt(left.substring(0, left.length() - 2));

            // Example: left is 120px before the snap and 124px after, and relativeLeft is 100, so
            // relativeLeft 104 is stored.
            int x = (Integer) dropDetails.get("relativeLeft") + (l2 - l);
            int y = (Integer) dropDetails.get("relativeTop") + (t2 - t);
            dropDetails.put("relativeLeft", x);
            dropDetails.put("relativeTop", y);

        }
        return super.postDropHook(drag);
    }

    /**
     * While a drag is over this layout, the info bar and sizing indicators are hidden and this
     * layout's own connector is selected.
     */
    protected void postEnterHook(VDragEvent drag) {
        VInfoBar.getInstance().setInfoBarVisible(false);
        VSizingIndicators.getInstance().setVisible(false);
        VPaper.getInstance().selectComponent(Util.findConnectorFor(this),
                false);

    }

    /**
     * After the inherited leave handling, hides both snapping guide lines once the drag leaves.
     */
    @Override
    protected void postLeaveHook(VDragEvent drag) {
        super.postLeaveHook(drag);
        SnappingResolver.get().hideHoriz();
        SnappingResolver.get().hideVert();
    }

    /**
     * Runs on each move over the layout. A dragged container gets the drag-shadow class, and any
     * drag that carries a component is snapped, which may move the drag image.
     */
    protected void postOverHook(VDragEvent drag) {
        final ComponentConnector c = (ComponentConnector) drag.getTransferable()
                .getData("component");

        // Apply the drag shadow only in containers
        if (c != null) {
            if (c.getWidget() instanceof HasWidgets) {
                drag.getDragImage().addClassName(
                        "v-ddabsolutelayout-drag-shadow");
            }
            SnappingResolver.get().snap(drag.getDragImage());
        }
    }

    /**
     * A null drag returns before the inherited update. Otherwise, after the inherited details are
     * filled in, adds the distances from the component's right and bottom edges to the canvas's
     * right and bottom edges. Example: a canvas 500 px wide, relativeLeft 100 and compWidth 150
     * give relativeRight 250. Each distance is added only when the component size is known, and
     * relativeLeft or relativeTop must then be present, or unboxing throws.
     */
    @Override
    protected void updateDragDetails(VDragEvent drag) {
        if (drag == null) {
            return;
        }
        super.updateDragDetails(drag);
        Integer width = (Integer) drag.getDropDetails().get("compWidth");
        if (width != null) {
            int right = canvas.getOffsetWidth()
                    - (Integer) drag.getDropDetails().get("relativeLeft")
                    - width;
            drag.getDropDetails().put("relativeRight", right);
        }

        Integer height = (Integer) drag.getDropDetails().get("compHeight");
        if (height != null) {
            int bottom = canvas.getOffsetHeight()
                    - (Integer) drag.getDropDetails().get("relativeTop")
                    - height;
            drag.getDropDetails().put("relativeBottom", bottom);
        }
    }

    /**
     * True only when no height was recorded and the caller reports no height either.
     */
    private boolean isUndefinedHeight(boolean hasHeight) {
        if (height.equals("") && !hasHeight) {
            return true;
        }
        return false;
    }

    private boolean isUndefinedWidth(boolean hasWidth) {
        if (width.equals("") && !hasWidth) {
            return true;
        }
        return false;
    }

    /**
     * Measures how many pixels one of each unit covers: a probe div in the canvas is sized to 10
     * of that unit and its offset size is divided by 10. Index 0 holds widths and index 1 heights.
     * Offset sizes are whole pixels, so the ratios are precise to a tenth of a pixel; if 10em
     * renders as 163px, the ratio is 16.3.
     */
    @SuppressWarnings("unchecked")
    private Map<Unit, Float>[] measureUnitsInPixels() {
        Element e = DOM.createDiv();
        canvas.appendChild(e);
        Unit[] units = Unit.values();
        final Map<Unit, Float>[] result = new Map[2];
        Map<Unit, Float> widths = new LinkedHashMap<Unit, Float>(units.length);
        Map<Unit, Float> heights = new LinkedHashMap<Unit, Float>(units.length);
        for (int i = 0; i < units.length; i++) {
            Unit unit = units[i];
            e.getStyle().setWidth(10, unit);
            e.getStyle().setHeight(10, unit);
            float width = e.getOffsetWidth() / 10f;
            float height = e.getOffsetHeight() / 10f;
            widths.put(unit, width);
            heights.put(unit, height);
        }
        // The probe is removed so that measuring leaves the canvas as it was.
        canvas.removeChild(e);
        result[0] = widths;
        result[1] = heights;
        return result;
    }
}
