/*
 * Adapts a Vaadin split panel, which holds at most two components, to the designer model. Each add
 * first changes the panel's components inside access, removing the default undefined size, and
 * then attaches the child to the model list. The child goes either at the end of the list or at
 * the requested position. Positional adds accept only index 0 (first slot) or 1 (second slot), and
 * placing a child into an occupied slot moves the previous occupant to the other slot.
 */
package com.vaadin.designer.model.vaadin;

import com.vaadin.designer.model.impl.DefaultDesignComponentSource;
import com.vaadin.ui.AbstractSplitPanel;
import com.vaadin.ui.Component;

import java.util.Objects;

@SourceClass(AbstractSplitPanel.class)
public class SplitPanelSource extends ComponentContainerSource {

    public SplitPanelSource(VaadinDesignComponentSourceFactory sourceFactory,
            AbstractSplitPanel splitPanel) {
        super(sourceFactory, splitPanel);
    }

    @Override
    protected AbstractSplitPanel getVaadinComponent() {
        return (AbstractSplitPanel) super.getVaadinComponent();
    }

    @Override
    public void addChild(DefaultDesignComponentSource child) {
        if (!(child instanceof VaadinComponentSource)) {
            throw new IllegalArgumentException(
                    "Child must be a ComponentSource");
        }
        final VaadinComponentSource childSource = (VaadinComponentSource) child;

        access(new Runnable() {
            @Override
            public void run() {
                // The inherited default size handler drops the default undefined size before the
                // panel receives a component.
                defaultSizeHandler.removeDefaultUndefinedSize();

                // addComponent lets the split panel choose the slot, and the model child is then
                // appended at the end of the list.
                getVaadinComponent()
                        .addComponent(childSource.getVaadinComponent());
            }
        });

        attachChild(Objects.requireNonNull(child, "Child cannot be null"));
    }

    @Override
    public void addChild(DefaultDesignComponentSource child, final int index) {
        if (!(child instanceof VaadinComponentSource)) {
            throw new IllegalArgumentException(
                    "Child must be a ComponentSource");
        }

        if (!isValidIndex(index)) {
            throw new IllegalArgumentException(
                    "Index can only be 0 or 1 for a split panel");
        }

        final VaadinComponentSource childSource = (VaadinComponentSource) child;

        access(new Runnable() {
            @Override
            public void run() {
                AbstractSplitPanel splitPanel = getVaadinComponent();
                // Example: with A first and B second, adding C at index 0 gives C first and A
                // second, so B is no longer in the panel. Index 1 mirrors this by moving the old
                // second component to the first slot.
                if (index == 0) {
                    Component original = splitPanel.getFirstComponent();
                    splitPanel.setFirstComponent(
                            childSource.getVaadinComponent());
                    if (original != null) {
                        splitPanel.setSecondComponent(original);
                    }
                } else if (index == 1) {
                    Component original = splitPanel.getSecondComponent();
                    getVaadinComponent().setSecondComponent(
                            childSource.getVaadinComponent());
                    if (original != null) {
                        splitPanel.setFirstComponent(original);
                    }
                }
            }
        });
        // When the index lies past the current list, as with index 1 on an empty panel (0 < 1),
        // the child is appended. Otherwise it is inserted at the index, for example index 0 on a
        // one-child list.
        if (getChildrenCount() < index) {
            attachChild(Objects.requireNonNull(child, "Child cannot be null"));
        } else {
            attachChild(Objects.requireNonNull(child, "Child cannot be null"),
                    index);
        }
    }

    public boolean isValidIndex(int index) {

        if (index != 0 && index != 1) {
            return false;
        }
        return true;
    }

    @Override
    public boolean canHaveChildComponents() {
        return true;
    }

    @Override
    public boolean canAddChildComponent() {
        // Allows an add while fewer than two children are recorded, which matches a maximum of 2.
        if (getChildrenCount() < 2) {
            return true;
        }
        return false;
    }

    public int getMaximumChildComponents() {
        return 2;
    }

}
