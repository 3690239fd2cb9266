/*
 * Records how a child sits inside its parent container, such as its alignment, absolute position,
 * index and expand ratio, or its role as panel content, so that the child can later be added to a
 * container with the same settings. getLayoutParameters picks the variant from the parent's type
 * and reads the values when it is constructed, so the child must still be in that parent at that
 * point. addComponent replays the values afterwards. The base variant keeps nothing and does a
 * plain add.
 */
package com.vaadin.designer.server;

import com.vaadin.ui.AbsoluteLayout;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.Layout;
import com.vaadin.ui.Panel;

class LayoutParameters {
    LayoutParameters(HasComponents parent, Component child) {
    }

    public static LayoutParameters getLayoutParameters(HasComponents parent,
            Component child) {
        // The order of checks matters: AbstractOrderedLayout is also a Layout.AlignmentHandler, so
        // it is tested first to keep index and expand ratio as well as alignment.
        if (parent instanceof Panel && child instanceof ComponentContainer) {
            return new PanelLayoutParameters((Panel) parent,
                    (ComponentContainer) child);
        } else if (parent instanceof AbsoluteLayout) {
            return new AbsoluteLayoutParameters((AbsoluteLayout) parent, child);
        } else if (parent instanceof AbstractOrderedLayout) {
            return new OrderedLayoutParameters((AbstractOrderedLayout) parent,
                    child);
        } else if (parent instanceof Layout.AlignmentHandler) {
            return new AlignmentHandlerLayoutParameters(
                    (ComponentContainer) parent, child);
        }

        // The fallback covers, for example, a Panel whose child is not a ComponentContainer, or
        // any other HasComponents parent.
        return new LayoutParameters(parent, child);
    }

    public void addComponent(ComponentContainer parent, Component child) {
        parent.addComponent(child);
    }

    private static class AlignmentHandlerLayoutParameters
            extends LayoutParameters {

        /**
         * Alignment bitmask of the child in its original parent; it stays 0 when that parent does
         * not handle alignment.
         */
        private int alignment;

        public AlignmentHandlerLayoutParameters(ComponentContainer parent,
                Component child) {
            super(parent, child);
            if (parent instanceof Layout.AlignmentHandler) {
                alignment = ((Layout.AlignmentHandler) parent)
                        .getComponentAlignment(child).getBitMask();
            }
        }

        @Override
        public void addComponent(ComponentContainer parent, Component child) {
            parent.addComponent(child);
            // Alignment is set after the add because setComponentAlignment acts on a child that is
            // already in the layout.
            setAlignment(parent, child);
        }

        protected void setAlignment(ComponentContainer parent,
                Component child) {

            if (parent instanceof Layout.AlignmentHandler) {
                Layout.AlignmentHandler layout = (Layout.AlignmentHandler) parent;
                // Rebuilding from the stored bitmask restores the alignment that was read in the
                // constructor.
                layout.setComponentAlignment(child, new Alignment(alignment));
            }
        }
    }

    private static class AbsoluteLayoutParameters extends LayoutParameters {
        /**
         * Null when the original parent held no position for the child.
         */
        String positionString;

        public AbsoluteLayoutParameters(AbsoluteLayout parent, Component child) {
            super(parent, child);
            AbsoluteLayout.ComponentPosition position = parent.getPosition(child);
            if (position != null) {
                positionString = position.getCSSString();
            }
        }

        @Override
        public void addComponent(ComponentContainer parent, Component child) {
            // If the new parent is not an AbsoluteLayout, the stored position is dropped and a
            // plain add is done.
            if (parent instanceof AbsoluteLayout) {
                ((AbsoluteLayout) parent).addComponent(child, positionString);
            } else {
                parent.addComponent(child);
            }
        }
    }

    private static class OrderedLayoutParameters
            extends AlignmentHandlerLayoutParameters {
        private float expandRatio;
        private int index;

        public OrderedLayoutParameters(AbstractOrderedLayout parent,
                Component child) {
            super(parent, child);
            expandRatio = parent.getExpandRatio(child);
            // Index and expand ratio come from the original parent and are reapplied in
            // addComponent.
            index = parent.getComponentIndex(child);
        }

        @Override
        public void addComponent(ComponentContainer parent, Component child) {
            if (parent instanceof AbstractOrderedLayout) {
                AbstractOrderedLayout layout = (AbstractOrderedLayout) parent;
                // The child is inserted at its old index before the expand ratio is set, because
                // the ratio is applied to a child that is already in the layout.
                layout.addComponent(child, index);
                layout.setExpandRatio(child, expandRatio);
            } else {
                parent.addComponent(child);
            }
            // Runs in both branches; setAlignment itself checks whether the parent handles
            // alignment.
            setAlignment(parent, child);
        }
    }

    private static class PanelLayoutParameters extends LayoutParameters {
        public PanelLayoutParameters(Panel parent,
                ComponentContainer content) {
            super(parent, content);
        }

        @Override
        public void addComponent(ComponentContainer parent, Component child) {
            // The child becomes the panel's content through setContent instead of being added as
            // one more component.
            if (parent instanceof Panel && child instanceof ComponentContainer) {
                ((Panel) parent).setContent(child);
            } else {
                parent.addComponent(child);
            }
        }
    }

}
