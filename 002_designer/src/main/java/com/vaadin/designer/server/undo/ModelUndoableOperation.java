/*
 * Makes a design model operation replayable. Undo and redo fetch the current model from the model
 * service registered under the provider id and pass it, with the stored operation, to Undo.invoke
 * or Redo.invoke. A DesignInvalidChangeException is logged at SEVERE level and not rethrown. The
 * label is always empty text.
 */
package com.vaadin.designer.server.undo;

import com.vaadin.designer.model.DesignInvalidChangeException;
import com.vaadin.designer.model.DesignModel;
import com.vaadin.designer.model.DesignModelOperation;
import com.vaadin.designer.model.extension.Redo;
import com.vaadin.designer.model.extension.Undo;
import com.vaadin.designer.services.ServiceFactory;
import com.vaadin.designer.services.model.ModelService;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ModelUndoableOperation extends AbstractUndoableOperation {

    private static final Logger LOGGER = Logger.getLogger(
            ModelUndoableOperation.class.getSimpleName());
    private final DesignModelOperation designModelOperation;
    private final String vaadinServiceFactoryProviderId;

    public ModelUndoableOperation(String vaadinServiceFactoryProviderId, 
            DesignModelOperation designModelOperation) {
        this.vaadinServiceFactoryProviderId = vaadinServiceFactoryProviderId;
        this.designModelOperation = designModelOperation;
    }

    @Override
    protected void executeRedo() {
        try {
            Redo.invoke(getModelService().getModel(), designModelOperation);
        } catch (DesignInvalidChangeException e) {
            LOGGER.log(Level.SEVERE, new StringBuilder("Exception when executing redo for ")
                    .append(designModelOperation).toString(), e);
        }
    }

    @Override
    protected void executeUndo() {
        try {
            Undo.invoke(getModelService().getModel(), designModelOperation);
        } catch (DesignInvalidChangeException e) {
            LOGGER.log(Level.SEVERE, new StringBuilder("Exception when executing undo for ")
                    .append(designModelOperation).toString(), e);
        }
    }
    
    private ModelService<DesignModel> getModelService() {
        return ServiceFactory.getService(vaadinServiceFactoryProviderId,
                                         ModelService.class);
    }

    /**
     * Overrides the base getter with a constant empty string; this class never calls setLabel, so
     * no other label is ever shown.
     */
    @Override
    public String getLabel() {
        return "";
    }
}
