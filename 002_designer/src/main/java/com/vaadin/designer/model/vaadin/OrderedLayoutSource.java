/*
 * Supplies the designer's model source for Vaadin ordered layouts, and picks the strategy that
 * decides how a child of the layout is expanded or shrunk. Each strategy reads sizes through the
 * design model. It either opens its own read operation or uses a read access that the caller
 * already holds. Changes go back to the model as Property operations invoked on it. Expanding
 * along the layout's own direction also sets the child's expand ratio, while the other axis
 * changes only the size.
 */
package com.vaadin.designer.model.vaadin;

import static com.vaadin.designer.ui.info.properties.Properties.EXPAND_RATIO;
import static com.vaadin.designer.ui.info.properties.Properties.HEIGHT;
import static com.vaadin.designer.ui.info.properties.Properties.WIDTH;

import com.vaadin.designer.model.DesignComponent;
import com.vaadin.designer.model.DesignExpandStrategy;
import com.vaadin.designer.model.DesignInvalidChangeException;
import com.vaadin.designer.model.DesignModel.DesignComponentId;
import com.vaadin.designer.model.DesignModel.DesignModelReadAccess;
import com.vaadin.designer.model.DesignModelOperation;
import com.vaadin.designer.model.DesignModelReadOperation;
import com.vaadin.designer.model.extension.CompositeOperation;
import com.vaadin.designer.model.extension.Property;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.HorizontalLayout;

import java.util.logging.Level;

import org.apache.commons.lang3.mutable.MutableObject;

/**
 * Implementation for {@link AbstractOrderedLayout}.
 * 
 */

@SourceClass(AbstractOrderedLayout.class)
public class OrderedLayoutSource extends ComponentContainerSource {

    /**
     * Wraps the given layout and passes the factory on to the container superclass.
     */
    public OrderedLayoutSource(
            VaadinDesignComponentSourceFactory componentSourceFactory,
            AbstractOrderedLayout layout) {
        super(componentSourceFactory, layout);
    }

    /**
     * Narrows the return type to the ordered layout, since the constructor only accepts an
     * AbstractOrderedLayout.
     */
    @Override
    protected AbstractOrderedLayout getVaadinComponent() {
        return (AbstractOrderedLayout) super.getVaadinComponent();
    }

    /**
     * Returns a new strategy on each call, chosen by the layout's runtime class. HorizontalLayout
     * gets the horizontal strategy and FormLayout the plain ordered one. Every other ordered
     * layout, such as a vertical one, gets the vertical strategy.
     */
    @Override
    public DesignExpandStrategy getDesignExpandStrategy() {
        AbstractOrderedLayout component = getVaadinComponent();
        if (component instanceof HorizontalLayout) {
            return new HorizontalLayoutExpandStrategy();
        } else if (component instanceof FormLayout) {
            return new OrderedLayoutExpandStrategy();
        } else {
            return new VerticalLayoutExpandStrategy();
        }
    }

    /**
     * Width is the main axis of a horizontal layout, so horizontal expansion also sets the expand
     * ratio, while vertical expansion touches only the height.
     */
    private static class HorizontalLayoutExpandStrategy
            extends OrderedLayoutExpandStrategy {

        private HorizontalLayoutExpandStrategy() {
        }

        @Override
        public void expandHorizontally(
                DesignComponentId componentId) {
            // Expansion needs a parent with a set width. A null parent width or -1px (an undefined
            // size in Vaadin) makes the call do nothing, matching isHorizontalExpandEnabled in the
            // base strategy.
            String parentWidth = getWidth(getParentId(componentId));
            if (parentWidth == null || parentWidth.equals("-1px")) {
                return;
            }
            // Width and ratio are written together, here width 100.0% with ratio 1.0.
            setWidthAndExpandRatio("100.0%", 1.0f, componentId);
        }

        @Override
        public void unexpandHorizontally(
                DesignComponentId componentId) {
            // Only a width that is exactly the string 100.0% is reverted; for example, 100% or
            // 50.0% fails the equality check and stays as is.
            String width = getWidth(componentId);
            if (!"100.0%".equals(width)) {
                return;
            }
            // Restores an undefined width and a zero ratio, the inverse of expandHorizontally.
            setWidthAndExpandRatio("-1px", 0.0f, componentId);
        }

        @Override
        public void expandVertically(DesignComponentId componentId) {
            // The same parent check as above, applied to the parent's height.
            String parentHeight = getHeight(getParentId(componentId));
            if (parentHeight == null || parentHeight.equals("-1px")) {
                return;
            }
            // The cross axis has no ratio, so only the height changes.
            setHeight("100.0%", componentId);
        }

        @Override
        public void unexpandVertically(DesignComponentId componentId) {
            // Reverts only an exact 100.0% height; any other height is left alone.
            String height = getHeight(componentId);
            if (!"100.0%".equals(height)) {
                return;
            }
            setHeight("-1px", componentId);
        }

        /**
         * Opens its own read operation on the component's model. The answer is carried out of the
         * anonymous operation in a MutableObject, because the inner class can only capture
         * effectively final locals.
         */
        @Override
        public boolean isHorizontallyExpanded(
                DesignComponentId componentId) {
            final MutableObject<Boolean> expanded = new MutableObject<>();
            componentId.getModel().invoke(new DesignModelReadOperation() {

                @Override
                public void execute(DesignModelReadAccess model) {
                    DesignComponent component = model.getComponent(componentId);
                    String width = component.getPropertyValue(WIDTH.getName())
                            .toString();
                    // The cast unboxes the property value, so the ratio property is expected to
                    // hold a Float.
                    float expandRatio = (float) component
                            .getPropertyValue(EXPAND_RATIO.getName());
                    // Both conditions must hold: width 100.0% with ratio 0.5 gives false, and
                    // width 100.0% with ratio 1.0 gives true.
                    expanded.setValue(
                            expandRatio == 1.0f && "100.0%".equals(width));
                }
            });
            return expanded.getValue();
        }

        /**
         * Same test as the overload above, for callers already inside a read operation; it reuses
         * their read access instead of invoking a new operation.
         */
        @Override
        public boolean isHorizontallyExpanded(DesignComponentId componentId,
                DesignModelReadAccess readAccess) {
            String width = getWidth(componentId, readAccess);
            float expandRatio = (float) getPropertyValue(componentId,
                    readAccess, EXPAND_RATIO.getName());
            if (expandRatio == 1.0f && "100.0%".equals(width)) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * In a horizontal layout, vertical expansion is judged by height alone, with no ratio
         * involved.
         */
        @Override
        public boolean isVerticallyExpanded(
                DesignComponentId componentId) {
            final MutableObject<Boolean> expanded = new MutableObject<>();
            componentId.getModel().invoke(new DesignModelReadOperation() {

                @Override
                public void execute(DesignModelReadAccess model) {
                    DesignComponent component = model.getComponent(componentId);
                    String height = component
                            .getPropertyValue(HEIGHT.getName()).toString();
                    expanded.setValue("100.0%".equals(height));
                }
            });
            return expanded.getValue();
        }

        @Override
        public boolean isVerticallyExpanded(DesignComponentId componentId,
                DesignModelReadAccess readAccess) {
            String height = getHeight(componentId, readAccess);
            return "100.0%".equals(height);
        }

        /**
         * Invokes both Property changes on the model as one CompositeOperation. A
         * DesignInvalidChangeException is logged at SEVERE and not rethrown, so callers always
         * return normally.
         */
        private void setWidthAndExpandRatio(String width, float ratio,
                DesignComponentId componentId) {
            try {
                CompositeOperation compositeOperation = new CompositeOperation(
                        new DesignModelOperation[] {
                                new Property(componentId, WIDTH.getName(),
                                        width),
                                new Property(componentId,
                                        EXPAND_RATIO.getName(), ratio) });
                componentId.getModel().invoke(compositeOperation);
            } catch (DesignInvalidChangeException e) {
                GridLayoutSource.LOGGER.log(Level.SEVERE,
                        "Failed to set width and column expand ratio", e);
            }
        }

    };

    /**
     * Mirror of the horizontal strategy: height is the main axis, so vertical expansion also sets
     * the expand ratio, while horizontal expansion touches only the width.
     */
    private static class VerticalLayoutExpandStrategy
            extends OrderedLayoutExpandStrategy {

        private VerticalLayoutExpandStrategy() {
        }

        @Override
        public void expandHorizontally(
                DesignComponentId componentId) {
            // Does nothing when the parent's width is null or -1px.
            String parentWidth = getWidth(getParentId(componentId));
            if (parentWidth == null || parentWidth.equals("-1px")) {
                return;
            }
            // Only the width changes, because the cross axis carries no ratio.
            setWidth("100.0%", componentId);
        }

        @Override
        public void unexpandHorizontally(
                DesignComponentId componentId) {
            // Reverts only an exact 100.0% width.
            String width = getWidth(componentId);
            if (!"100.0%".equals(width)) {
                return;
            }
            setWidth("-1px", componentId);
        }

        @Override
        public void expandVertically(DesignComponentId componentId) {
            // Does nothing when the parent's height is null or -1px.
            String parentHeight = getHeight(getParentId(componentId));
            if (parentHeight == null || parentHeight.equals("-1px")) {
                return;
            }
            // Height and ratio go into one composite change, here height 100.0% with ratio 1.0.
            setHeightAndExpandRatio("100.0%", 1.0f, componentId);
        }

        @Override
        public void unexpandVertically(DesignComponentId componentId) {
            // An exact 100.0% height is reverted to -1px with ratio 0.0; any other height is left
            // alone.
            String height = getHeight(componentId);
            if (!"100.0%".equals(height)) {
                return;
            }
            setHeightAndExpandRatio("-1px", 0.0f, componentId);
        }

        /**
         * Runs its own read operation and reports true for a width of exactly 100.0%, whatever the
         * ratio.
         */
        @Override
        public boolean isHorizontallyExpanded(
                DesignComponentId componentId) {
            final MutableObject<Boolean> expanded = new MutableObject<>();
            componentId.getModel().invoke(new DesignModelReadOperation() {

                @Override
                public void execute(DesignModelReadAccess model) {
                    DesignComponent component = model.getComponent(componentId);
                    String width = component.getPropertyValue(WIDTH.getName())
                            .toString();
                    expanded.setValue("100.0%".equals(width));
                }
            });
            return expanded.getValue();
        }

        @Override
        public boolean isHorizontallyExpanded(DesignComponentId componentId,
                DesignModelReadAccess readAccess) {
            String width = getWidth(componentId, readAccess);
            return "100.0%".equals(width);
        }

        @Override
        public boolean isVerticallyExpanded(
                DesignComponentId componentId) {
            final MutableObject<Boolean> expanded = new MutableObject<>();
            componentId.getModel().invoke(new DesignModelReadOperation() {

                @Override
                public void execute(DesignModelReadAccess model) {
                    DesignComponent component = model.getComponent(componentId);
                    String height = component
                            .getPropertyValue(HEIGHT.getName()).toString();
                    // The cast unboxes the property value, so the ratio is expected to be a Float;
                    // for example, height 100.0% with ratio 0.0 gives false.
                    float expandRatio = (float) component
                            .getPropertyValue(EXPAND_RATIO.getName());
                    expanded.setValue(
                            expandRatio == 1.0f && "100.0%".equals(height));
                }
            });
            return expanded.getValue();
        }

        /**
         * Read-access variant, for callers already inside a read operation; it needs both height
         * 100.0% and ratio 1.0.
         */
        @Override
        public boolean isVerticallyExpanded(DesignComponentId componentId,
                DesignModelReadAccess readAccess) {
            String height = getHeight(componentId, readAccess);
            float expandRatio = (float) getPropertyValue(componentId,
                    readAccess, EXPAND_RATIO.getName());
            if (expandRatio == 1.0f && "100.0%".equals(height)) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Mirrors setWidthAndExpandRatio on the height axis, with the same log-and-continue
         * handling of a rejected change.
         */
        private void setHeightAndExpandRatio(String height, float ratio,
                DesignComponentId componentId) {

            try {
                CompositeOperation compositeOperation = new CompositeOperation(
                        new DesignModelOperation[] {
                                new Property(componentId, HEIGHT.getName(),
                                        height),
                                new Property(componentId,
                                        EXPAND_RATIO.getName(), ratio) });
                componentId.getModel().invoke(compositeOperation);
            } catch (DesignInvalidChangeException e) {
                GridLayoutSource.LOGGER.log(Level.SEVERE,
                        "Failed to set height and expand ratio", e);
            }
        }

    };

    /**
     * Base strategy for both subclasses, and the one FormLayout uses directly. It adds the enable
     * checks and the parent lookups; expanding and shrinking come from DefaultDesignExpandStrategy
     * unless a subclass overrides them.
     */
    private static class OrderedLayoutExpandStrategy
            extends DefaultDesignExpandStrategy {

        private OrderedLayoutExpandStrategy() {
        }

        @Override
        public boolean isHorizontalExpandEnabled(
                DesignComponentId componentId) {
            // Expansion is enabled only when the parent has a set width; for example, 400px
            // enables it, while null or -1px disables it.
            String width = getWidth(getParentId(componentId));
            if (width == null || "-1px".equals(width)) {
                return false;
            } else {
                return true;
            }
        }

        @Override
        public boolean isHorizontalExpandEnabled(DesignComponentId componentId,
                DesignModelReadAccess readAccess) {
            // The parent is looked up with the caller's read access, so no new operation is
            // opened.
            DesignComponentId parentId = getParentId(componentId, readAccess);
            String width = getWidth(parentId, readAccess);
            if (width == null || "-1px".equals(width)) {
                return false;
            } else {
                return true;
            }
        }

        @Override
        public boolean isVerticalExpandEnabled(
                DesignComponentId componentId) {
            // Same rule as the width check, applied to the parent's height.
            String height = getHeight(getParentId(componentId));
            if (height == null || "-1px".equals(height)) {
                return false;
            } else {
                return true;
            }
        }

        @Override
        public boolean isVerticalExpandEnabled(DesignComponentId componentId,
                DesignModelReadAccess readAccess) {
            DesignComponentId parentId = getParentId(componentId, readAccess);
            String height = getHeight(parentId, readAccess);
            if (height == null || "-1px".equals(height)) {
                return false;
            } else {
                return true;
            }
        }

        /**
         * Finds the parent inside its own read operation and passes the id out through a
         * MutableObject.
         */
        protected DesignComponentId getParentId(
                DesignComponentId componentId) {
            final MutableObject<DesignComponentId> parent = new MutableObject<>();
            componentId.getModel().invoke(new DesignModelReadOperation() {

                @Override
                public void execute(DesignModelReadAccess model) {
                    DesignComponent parentComponent = model
                            .getComponent(componentId).getParent();
                    parent.setValue(parentComponent.getId());
                }
            });
            return parent.getValue();
        }

        /**
         * Variant for callers that already hold read access; it invokes no new operation.
         */
        protected DesignComponentId getParentId(
                DesignComponentId componentId,
                DesignModelReadAccess readAccess) {
            DesignComponent designComponent = readAccess
                    .getComponent(componentId);
            return designComponent.getParent().getId();
        }

    };

}
