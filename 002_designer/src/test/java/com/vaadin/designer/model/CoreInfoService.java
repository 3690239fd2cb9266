package com.vaadin.designer.model;

import com.vaadin.designer.model.vaadin.CoreComponents;
import com.vaadin.designer.ui.info.ComponentInfo;
import com.vaadin.designer.ui.info.ComponentInfoService;
import com.vaadin.designer.ui.info.DefaultComponentInfo;
import com.vaadin.ui.Component;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.ui.SingleComponentContainer;

/**
 * The component information the Eclipse plug-in gives for a project with only
 * the core components.
 */
public class CoreInfoService implements ComponentInfoService {

    /**
     * Every class gets a new DefaultComponentInfo; the type itself is not looked at.
     */
    @Override
    public <T extends Component> ComponentInfo<T> getInfo(Class<T> type) {
        return new DefaultComponentInfo<T>();
    }

    @Override
    public <T extends Component> ComponentInfo<T> getInfo(Component component) {
        return new DefaultComponentInfo<T>();
    }

    /**
     * Which classes count is left to CoreComponents; projectComponentReachesTheEditorPage
     * overrides this to let a project class through.
     */
    @Override
    public boolean isComponentClass(String className) {
        return CoreComponents.isComponentClassInCore(className);
    }

    /**
     * A class counts as a container only if it is a core component and a subclass of the given
     * interface.
     */
    @Override
    public boolean isComponentContainer(String className) {
        return CoreComponents.isComponentClassInCoreAndSubclassOf(className,
                ComponentContainer.class);
    }

    @Override
    public boolean isSingleComponentContainer(String className) {
        return CoreComponents.isComponentClassInCoreAndSubclassOf(className,
                SingleComponentContainer.class);
    }
}
