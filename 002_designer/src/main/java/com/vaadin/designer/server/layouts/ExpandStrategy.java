/*
 * Sets a component's width or height to 100% to expand it, or to -1px to undo that, through the
 * editor controller. It also fills the info bar state with whether expanding is offered. Expanding
 * in either direction is offered only when the component's parent implements HasExpandStrategy. A
 * veto from the controller is logged as a warning and leaves the property unchanged.
 */
package com.vaadin.designer.server.layouts;

import com.vaadin.designer.client.ui.InfoBarExtensionState;
import com.vaadin.designer.model.EditorController;
import com.vaadin.designer.model.EditorModelVetoException;
import com.vaadin.designer.model.VaadinComponentProperties;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.Component;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ExpandStrategy {

    public static interface HasExpandStrategy {
        public ExpandStrategy getExpandStrategy();
    }

    /**
     * A negative pixel size counts as undefined, as with the -1px written by the unexpand methods.
     * A negative size in any other unit, such as -1%, does not count.
     */
    public static boolean isSizeUndefined(float size, Sizeable.Unit unit) {
        if (size < 0 && unit == Sizeable.Unit.PIXELS) {
            return true;
        }
        return false;
    }

    private static final Logger getLogger() {
        return Logger.getLogger(ExpandStrategy.class.getCanonicalName());
    }

    public void expandHorizontally(Component activeComponent,
            EditorController controller) {

        try {
            // The property value is the string "100%", so the controller parses and applies it
            // like any other edit.
            controller.setComponentProperty(activeComponent,
                    VaadinComponentProperties.WIDTH, "100%");
        } catch (EditorModelVetoException e) {
            getLogger().log(Level.WARNING, "Failed to expand horizontally", e);
        }
    }

    public void expandVertically(Component activeComponent,
            EditorController controller) {
        try {
            controller.setComponentProperty(activeComponent,
                    VaadinComponentProperties.HEIGHT, "100%");
        } catch (EditorModelVetoException e) {
            getLogger().log(Level.WARNING, "Failed to expand vertically", e);
        }
    }

    public boolean isHorizontalExpandEnabled(Component activeComponent) {
        // Same test as isVerticalExpandEnabled; only the parent type matters, not the component's
        // own size.
        if (activeComponent.getParent() instanceof HasExpandStrategy) {
            return true;
        }
        return false;
    }

    public boolean isVerticalExpandEnabled(Component activeComponent) {
        if (activeComponent.getParent() instanceof HasExpandStrategy) {
            return true;
        }
        return false;
    }

    public void unexpandActiveComponentHorizontally(Component activeComponent,
            EditorController controller) {
        try {
            // "-1px" is the value isSizeUndefined treats as undefined.
            controller.setComponentProperty(activeComponent,
                    VaadinComponentProperties.WIDTH, "-1px");
        } catch (EditorModelVetoException e) {
            getLogger().log(Level.WARNING, "Failed to unexpand horizontally", e);
        }

    }

    public void unexpandVertically(Component activeComponent,
            EditorController controller) {
        try {
            controller.setComponentProperty(activeComponent,
                    VaadinComponentProperties.HEIGHT, "-1px");
        } catch (EditorModelVetoException e) {
            getLogger().log(Level.WARNING, "Failed to unexpand vertically", e);
        }
    }

    public void updateExpand(Component activeComponent,
            InfoBarExtensionState state) {
        // The expanded flags are reset to false without reading the component's current size. Only
        // the enabled flags depend on the component.
        state.expandHorizontally = false;
        state.expandHorizontallyEnabled = isHorizontalExpandEnabled(
                activeComponent);
        state.expandVertically = false;
        state.expandVerticallyEnabled = isVerticalExpandEnabled(
                activeComponent);
    }
}
