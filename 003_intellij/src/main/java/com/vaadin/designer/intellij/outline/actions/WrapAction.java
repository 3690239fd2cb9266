/*
 * Wraps the component selected in the outline tree in a new container of a given class by calling
 * Wrap.invoke on the design model that the tree's service factory id points to. The menu text is
 * the short class name, and a rejected change is only logged.
 */
package com.vaadin.designer.intellij.outline.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.diagnostic.Logger;
import com.vaadin.designer.intellij.outline.DesignComponentWrapper;
import com.vaadin.designer.intellij.outline.widget.ComponentTree;
import com.vaadin.designer.model.DesignInvalidChangeException;
import com.vaadin.designer.model.DesignModel;
import com.vaadin.designer.model.extension.Wrap;
import com.vaadin.designer.services.ServiceFactory;
import com.vaadin.designer.services.model.ModelService;

import org.apache.commons.lang3.ClassUtils;

public class WrapAction extends AnAction {

    private static final Logger LOGGER = Logger.getInstance(WrapAction.class);

    private final ComponentTree componentTree;
    private final String fullClassName;

    WrapAction(ComponentTree componentTree, String fullClassName) {
        // The menu text is the class name without its package; for example, a.b.FooLayout shows as
        // FooLayout.
        super(ClassUtils.getShortClassName(fullClassName));
        this.componentTree = componentTree;
        this.fullClassName = fullClassName;
    }

    public void actionPerformed(AnActionEvent event) {
        DesignModel designModel = getModelService().getModel();
        DesignComponentWrapper selectedComponent = (DesignComponentWrapper) event
                .getData(PlatformDataKeys.SELECTED_ITEM);

        // With no loaded model or no selected item, the click is ignored.
        if (designModel == null || selectedComponent == null) {
            return;
        }

        try {
            Wrap.invoke(designModel, selectedComponent.getDesignComponentId(),
                    fullClassName);
        } catch (DesignInvalidChangeException e) {
            LOGGER.error("Wrap operation for context menu failed for " + fullClassName, e);
        }
    }

    private ModelService<DesignModel> getModelService() {
        // The service is looked up on each click, so the action works on the model the service
        // holds at that moment.
        return ServiceFactory
                .getService(componentTree.getServiceFactoryId(), ModelService.class);
    }
}
