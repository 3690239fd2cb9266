package com.vaadin.designer.model.vaadin;

import com.vaadin.designer.model.DesignInvalidChangeException;
import com.vaadin.designer.model.DesignModel;
import com.vaadin.designer.model.DesignModel.DesignComponentId;
import com.vaadin.designer.model.extension.Add;
import com.vaadin.designer.model.extension.ModelUtil;
import com.vaadin.designer.model.extension.SetExpandedRoot;
import com.vaadin.designer.services.SelectionService;
import com.vaadin.designer.services.SelectionService.Selection;
import com.vaadin.designer.services.ServiceFactory;
import com.vaadin.designer.services.model.ModelService;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * UI Utils related to the palette.
 *
 */
public class PaletteUtil {
    private final static Logger LOGGER = Logger.getLogger(PaletteUtil.class.getName());

    private PaletteUtil() {
    }

    /**
     * Adds a new component to the model. Adds the component to the hierarchy
     * depending on the selected item.
     *
     * @param serviceFactoryId
     *            The service factory id that determines the model service to
     *            use.
     * @param className
     *            The class name of the component to add
     * @param snippet
     *            The declaration XML of the component
     */
    public static void addNewComponent(final String serviceFactoryId, final String className,
            final String snippet) {
        try {
            DesignModel model = getModelService(serviceFactoryId).getModel();
            // The first component added to an empty model becomes the root instead of being nested
            // anywhere.
            if(!ModelUtil.isRootExiststing(model)) {
                // No root yet, so add to root
                SetExpandedRoot.invoke(model, className, snippet);
            } else {
                // Root is existing, so place layouts based on selection.
                DesignComponentId selection = getSelectedComponent(serviceFactoryId);
                // Without a selection, the component is added only to an empty root, so a root
                // that already has children is left unchanged and nothing happens.
                if (selection == null) {
                    // No selection: add only if the root has no child yet
                    DesignComponentId root = ModelUtil.getRoot(model);
                    final int childrenCount = ModelUtil.getChildrenCount(root);
                    if(childrenCount == 0) {
                        // An index of -1 passed to Add means the component is appended at the end.
                        Add.invoke(model, className, snippet, root, -1);
                    }
                } else if(ModelUtil.canAddMoreChildren(selection)) {
                    // Selected item can get child
                    Add.invoke(model, className, snippet, selection, -1);
                } else {
                    // Selected item can't get child, try sibling.
                    selection = ModelUtil.getParent(selection);
                    // If the selected component is full, the new component is added as its
                    // sibling; if the parent is missing or also full, nothing is added and nothing
                    // is reported.
                    if (selection != null && ModelUtil.canAddMoreChildren(selection)) {
                        // Parent found and can have more children
                        Add.invoke(model, className, snippet, selection, -1);
                    }
                }
            }
        } catch (DesignInvalidChangeException ex) {
            // Only rejected model changes are caught; other runtime exceptions propagate to the
            // palette caller.
            LOGGER.log(Level.WARNING,
                    "Can't add component on double click in palette.", ex); 
        }
    }

    /**
     * Gets the selected component id or null.
     * @param serviceFactoryId The service factory that gives the component id. 
     * @return The found selection as id, or null.
     */
    private static DesignComponentId getSelectedComponent(final String serviceFactoryId) {
        SelectionService<DesignComponentId> selectionService = getSelectionService(serviceFactoryId);
        Selection<DesignComponentId> selectedComponent = selectionService.getSelection();
        return selectedComponent == null ? null : selectedComponent.get();
    }

    /**
     * Gets the {@link ModelService} for {@link DesignModel}s from the
     * {@link ServiceFactory}.
     * @param serviceFactoryId The service factory to use.
     * @return The model service found.
     */
    private static ModelService<DesignModel> getModelService(final String serviceFactoryId) {
        return ServiceFactory.getService(serviceFactoryId, ModelService.class);
    }

    /**
     * Gets the {@link SelectionService} for {@link DesignComponentId}.
     * @param serviceFactoryId The service factory to use.
     * @return The selection service found.
     */
    private static SelectionService<DesignComponentId> getSelectionService(final String serviceFactoryId) {
        return ServiceFactory.getService(serviceFactoryId, SelectionService.class);
    }
}
