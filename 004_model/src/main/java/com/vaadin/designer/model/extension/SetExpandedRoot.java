package com.vaadin.designer.model.extension;

import com.vaadin.designer.model.DesignInvalidChangeException;
import com.vaadin.designer.model.DesignModel;

/**
 * Add and set the width and height of the added component 100%.
 */
public class SetExpandedRoot extends Add {

    /**
     * A null parent and index -1 add the component without any parent.
     */
    public SetExpandedRoot(String className, String snippet) {
        super(className, snippet, null, -1);
    }

    /**
     * Add component as it is created from some snippet without any parent and set the width and height of the added
     * component 100%.
     */
    public static DesignModel.DesignComponentId invoke(
            DesignModel model,
            String className,
            String snippet) throws DesignInvalidChangeException {
        return Access.invoke(model, new SetExpandedRoot(className, snippet)).getComponentId();
    }

    @Override
    public void execute(DesignModel.DesignModelAccess access) {
        super.execute(access);
        // Only containers are sized to fill; leaf components keep their default size.
        if (component.canHaveChildComponents()) {
            // only set the width and height for components that can have children
            Access.setProperty(access, component, "width", "100.0%");
            Access.setProperty(access, component, "height", "100.0%");
        }
    }
}
