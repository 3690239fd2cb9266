/*
 * Resolves declarative component class names to editable substitutes. resolveComponentClass first
 * looks in CoreComponents.CORE_COMPONENT_CLASSES for a class whose real class has the requested
 * canonical name, and falls back to the default resolution only when nothing matches. The real
 * class of a listed class comes from its AliasComponent annotation, or is the class itself when it
 * has no such annotation.
 */
package com.vaadin.designer.model.vaadin;

import com.vaadin.designer.server.layouts.AliasComponent;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.Component;
import com.vaadin.ui.declarative.DesignContext;

/**
 * DesignComponentFactory that creates editable components based on the defined
 * real components. Editable components have been modified so that they can be
 * used in the designer.
 */
public class EditableDesignComponentFactory extends DesignComponentFactory {

    @Override
    protected Class<? extends Component> resolveComponentClass(
                    String qualifiedClassName, DesignContext context) {
        Class<? extends Component> editableClassForRealClass = getEditableClassForRealClass(qualifiedClassName);
        if (editableClassForRealClass != null) {
            return editableClassForRealClass;
        }
        return super.resolveComponentClass(qualifiedClassName, context);
    }

    /**
     * Linear scan that returns the first match, or null if there is none. For example, a listed
     * class annotated AliasComponent(X.class) is returned for X's canonical name, and an
     * unannotated listed class is returned for its own name.
     */
    public static Class<? extends Component> getEditableClassForRealClass(
            String className) {
        for (Class<? extends AbstractComponent> clazz : CoreComponents.CORE_COMPONENT_CLASSES) {
            Class<?> componentClass = getRealClassForEditableClass(clazz);
            if (componentClass.getCanonicalName().equals(className)) {
                return clazz;
            }
        }
        return null;
    }

    public static Class<? extends Component> getRealClassForEditableClass(
            Class<? extends Component> clazz) {
        if (clazz.isAnnotationPresent(AliasComponent.class)) {
            return clazz.getAnnotation(AliasComponent.class).value();
        }
        return clazz;
    }

}
