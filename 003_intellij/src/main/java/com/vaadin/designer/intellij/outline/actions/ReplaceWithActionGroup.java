/*
 * Builds the "Replace with" popup submenu of the outline tree. For a selected component that can
 * have children, it offers one ReplaceWithAction per class in the "Layouts" group of the core
 * components, except the selected component's own type. The list is rebuilt on every request from
 * the current selection.
 */
package com.vaadin.designer.intellij.outline.actions;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.vaadin.designer.intellij.Messages;
import com.vaadin.designer.intellij.outline.DesignComponentWrapper;
import com.vaadin.designer.intellij.outline.widget.ComponentTree;
import com.vaadin.designer.model.extension.ModelUtil;
import com.vaadin.designer.model.vaadin.CoreComponents;
import com.vaadin.designer.server.ComponentClassGroups;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.ClassUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReplaceWithActionGroup extends ActionGroup {

    private final ComponentTree componentTree;

    public ReplaceWithActionGroup(ComponentTree componentTree) {
        // The true argument makes this group a popup submenu.
        super(Messages.OUTLINE_ACTION_REPLACE_WITH, true);
        this.componentTree = componentTree;
    }

    @Override
    public boolean hideIfNoVisibleChildren() {
        // Together with the empty arrays returned below, this hides the whole submenu when nothing
        // can be offered.
        return true;
    }

    @NotNull
    @Override
    public AnAction[] getChildren(@Nullable AnActionEvent event) {
        if (event == null) {
            return EMPTY_ARRAY;
        }

        // Only single selection
        DesignComponentWrapper selectedComponent = (DesignComponentWrapper) event
                .getData(PlatformDataKeys.SELECTED_ITEM);
        // Components that cannot hold children get no entries, so the submenu is hidden for them.
        if (selectedComponent == null || !ModelUtil
                .canHaveChildren(selectedComponent.getDesignComponentId())) {
            return EMPTY_ARRAY;
        }

        ComponentClassGroups componentClassGroups = new ComponentClassGroups(
                CoreComponents.getComponentClassNames(), Collections.emptyList());
        List<String> layoutClasses = componentClassGroups
                .getClasses("Layouts");

        List<AnAction> actions = new ArrayList<>();
        for (String layoutClass : layoutClasses) {
            String shortClassName = ClassUtils.getShortClassName(layoutClass);
            // Short names are compared, so a layout such as a.b.FooLayout is skipped when the
            // selected component's simple name is FooLayout.
            if (!shortClassName.equals(selectedComponent.getSimpleName())) {
                actions.add(new ReplaceWithAction(componentTree, shortClassName,
                        layoutClass));
            }
        }

        return actions.toArray(new AnAction[actions.size()]);
    }
}
