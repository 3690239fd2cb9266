/*
 * Creates components for declarative designs with the default factory, and when a class cannot be
 * created or resolved, falls back to a GenericAddon that carries the requested class name. The
 * fallback is not used for classes in the com.vaadin.ui package, whose DesignException is
 * rethrown. Instantiation and class resolution follow the same rule, so a resolved class and a
 * created instance agree.
 */
package com.vaadin.designer.model.vaadin;

import com.vaadin.designer.server.components.GenericAddon;
import com.vaadin.ui.Component;
import com.vaadin.ui.declarative.Design;
import com.vaadin.ui.declarative.DesignContext;
import com.vaadin.ui.declarative.DesignException;

import org.apache.commons.lang3.ClassUtils;

public class DesignComponentFactory extends Design.DefaultComponentFactory {

    @Override
    public Component createComponent(String fullyQualifiedClassName, DesignContext context) {
        try {
            return super.createComponent(fullyQualifiedClassName, context);
        } catch (DesignException e) {
            if (isVaadinCorePackage(fullyQualifiedClassName)) {
                throw e;
            } else {
                return new GenericAddon(fullyQualifiedClassName);
            }
        }
    }

    @Override
    protected Class<? extends Component> resolveComponentClass(String qualifiedClassName, DesignContext context) {
        try {
            return super.resolveComponentClass(qualifiedClassName, context);
        } catch (DesignException e) {
            if (isVaadinCorePackage(qualifiedClassName)) {
                throw e;
            } else {
                return GenericAddon.class;
            }
        }
    }

    /**
     * Package names must match exactly, so a subpackage such as com.vaadin.ui.themes is not
     * treated as core and gets the addon fallback.
     */
    private boolean isVaadinCorePackage(String qualifiedClassName) {
        String packageName = ClassUtils.getPackageCanonicalName(qualifiedClassName);

        return packageName.equals("com.vaadin.ui");
    }

}
