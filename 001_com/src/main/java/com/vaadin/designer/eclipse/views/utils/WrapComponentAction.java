package com.vaadin.designer.eclipse.views.utils;

import com.vaadin.designer.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.designer.i18n.Messages;
import com.vaadin.designer.model.ComponentModel;
import com.vaadin.designer.model.EditorController;
import com.vaadin.designer.model.InvalidHierarchyChangeException;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.ClassUtils;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;

/**
 * A dynamic menu action that creates a menu of containers the selected
 * component can be wrapped with.
 */
public class WrapComponentAction extends Action implements IMenuCreator {

    /**
     * Container class names, given in the order their menu items appear.
     */
    private final List<String> containers;
    private final ComponentModel selection;

    private Menu subMenu;

    /**
     * Creates a new wrap component action that wraps the given sub menu items
     * in containers with provided class FQNs.
     * 
     * @param selection
     *            the component to wrap
     * @param containerFqns
     *            the FQNs of the containers to wrap
     */
    public WrapComponentAction(ComponentModel selection,
            List<String> containerFqns) {
        // The drop-down style makes JFace ask getMenuCreator for the submenu.
        super(Messages.Views_context_menu_wrap_with, SWT.DROP_DOWN);
        // The read-only view still reflects later changes made by whoever owns the passed list.
        this.containers = Collections.unmodifiableList(containerFqns);
        this.selection = selection;
    }

    @Override
    public void dispose() {
        // Disposing also disposes the submenu's items; clearing the field lets a second dispose do
        // nothing.
        if (subMenu != null) {
            subMenu.dispose();
            subMenu = null;
        }
    }

    @Override
    public Menu getMenu(Control parent) {
        // No menu is given for toolbar-style hosts; only the nested menu form is supported.
        return null;
    }

    @Override
    public Menu getMenu(Menu parent) {
        // Each call creates a fresh submenu, and only the latest one is kept for dispose.
        subMenu = new Menu(parent);

        for (String fqn : this.containers) {

            // Caption is the simple class name, while the full name is kept as the action id for
            // the wrap call.
            final ActionContributionItem i = new ActionContributionItem(
                    new WrapAction(ClassUtils.getShortClassName(fqn), fqn));

            // An index of -1 appends each item at the end, keeping list order.
            i.fill(subMenu, -1);
        }

        return subMenu;
    }

    @Override
    public IMenuCreator getMenuCreator() {
        return this;
    }

    /**
     * A menu action that wraps the selected component into a container.
     */
    private class WrapAction extends Action {

        WrapAction(String caption, String fqn) {
            super(caption);
            // The id stores the container's full class name, which run passes to the controller.
            this.setId(fqn);
        }

        @Override
        public void run() {
            final EditorController controller = selection.getController();
            try {
                controller.wrapComponentWith(selection, this.getId());
            } catch (InvalidHierarchyChangeException e) {
                // A rejected hierarchy change is reported in a dialog, and the model is left to
                // the controller.
                VisualDesignerPluginUtil.displayError(
                        "Failed to wrap component", e,
                        Display.getDefault().getActiveShell());
            }
        }

    }

}
