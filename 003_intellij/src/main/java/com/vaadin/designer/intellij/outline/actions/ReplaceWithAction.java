/*
 * Replaces the component selected in the outline tree with a given container class by running a
 * ReplaceWith operation on the design model found through the tree's service factory id. After the
 * operation it compares the result's child count with its cap, and when some children did not fit
 * it posts an information dialog to the user. A rejected change is only logged, and no dialog is
 * shown.
 */
package com.vaadin.designer.intellij.outline.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.vaadin.designer.intellij.Messages;
import com.vaadin.designer.intellij.outline.DesignComponentWrapper;
import com.vaadin.designer.intellij.outline.widget.ComponentTree;
import com.vaadin.designer.model.DesignInvalidChangeException;
import com.vaadin.designer.model.DesignModel;
import com.vaadin.designer.model.extension.ReplaceWith;
import com.vaadin.designer.services.ServiceFactory;
import com.vaadin.designer.services.model.ModelService;

public class ReplaceWithAction extends AnAction {

    private static final Logger LOGGER = Logger.getInstance(ReplaceWithAction.class);

    private final ComponentTree componentTree;
    /**
     * Fully qualified class handed to ReplaceWith; the menu text comes separately from the name
     * argument.
     */
    private final String fullClassName;

    ReplaceWithAction(ComponentTree componentTree, String name, String fullClassName) {
        super(name);
        this.componentTree = componentTree;
        this.fullClassName = fullClassName;
    }

    @Override
    public void actionPerformed(AnActionEvent event) {
        // Both the model and the selection are read at click time; without either one, the action
        // does nothing.
        DesignModel designModel = getModelService().getModel();
        DesignComponentWrapper selectedComponent = (DesignComponentWrapper) event
                .getData(PlatformDataKeys.SELECTED_ITEM);

        if (designModel == null || selectedComponent == null) {
            return;
        }

        try {
            ReplaceWith operation = new ReplaceWith(fullClassName,
                    selectedComponent.getDesignComponentId());
            designModel.invoke(operation);
            // Reached only when invoke did not throw, so the result belongs to a completed
            // replacement.
            warnUserIfChildrenDropped(event.getProject(), operation.getResult());
        } catch (DesignInvalidChangeException e) {
            LOGGER.error("ReplaceWith operation for context menu failed for "
                    + fullClassName, e);
        }
    }

    private void warnUserIfChildrenDropped(final Project project,
                                           final ReplaceWith.Result result) {
        final String containerId = result.getClassName();
        final int cap = result.getCap();
        final int childrenCount = result.getChildrenCount();
        // Children beyond the cap count as dropped: with 5 children and a cap of 3 this gives 2
        // and the dialog appears; with 3 or fewer children it is zero or negative and nothing is
        // shown.
        final int droppedChildrenCount = childrenCount - cap;

        if (droppedChildrenCount > 0) {
            // The dialog is posted with invokeLater, so it opens after the current action handling
            // returns instead of blocking it.
            ApplicationManager.getApplication().invokeLater(new Runnable() {
                @Override
                public void run() {
                    com.intellij.openapi.ui.Messages.showInfoMessage(project, com.vaadin.designer.intellij.Messages
                                    .outlineActionReplaceWithDroppedChildren(
                                            containerId, cap, droppedChildrenCount),
                            com.vaadin.designer.intellij.Messages.PLUGIN_TITLE);
                }
            });
        }
    }

    private ModelService<DesignModel> getModelService() {
        return ServiceFactory
                .getService(componentTree.getServiceFactoryId(), ModelService.class);
    }

}
