/*
 * Provides the "Wrap with" popup submenu of the outline tree, holding one WrapAction for every
 * class in the "Layouts" group of the core components. The actions are created once, and the same
 * array is returned on each request, whatever the selection.
 */
package com.vaadin.designer.intellij.outline.actions;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.vaadin.designer.intellij.Messages;
import com.vaadin.designer.intellij.outline.widget.ComponentTree;
import com.vaadin.designer.model.vaadin.CoreComponents;
import com.vaadin.designer.server.ComponentClassGroups;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WrapActionGroup extends ActionGroup {

    private final ComponentTree componentTree;
    private final AnAction[] actions;

    public WrapActionGroup(ComponentTree componentTree) {
        super(Messages.OUTLINE_ACTION_WRAP_WITH, true);
        this.componentTree = componentTree;
        // This must follow the componentTree assignment, since each created WrapAction keeps that
        // tree to find the model.
        actions = createActions();
    }

    private AnAction[] createActions() {
        ComponentClassGroups componentClassGroups = new ComponentClassGroups(
                CoreComponents.getComponentClassNames(), Collections.emptyList());
        List<String> layoutClasses = componentClassGroups
                .getClasses("Layouts");

        ArrayList<AnAction> wrapActions = new ArrayList<>();
        for (String layoutClass : layoutClasses) {
            wrapActions.add(new WrapAction(componentTree, layoutClass));
        }

        return wrapActions.toArray(new AnAction[wrapActions.size()]);
    }

    @NotNull
    @Override
    public AnAction[] getChildren(@Nullable AnActionEvent anActionEvent) {
        // The event is not consulted, so a null event still yields the full list.
        return actions;
    }
}
