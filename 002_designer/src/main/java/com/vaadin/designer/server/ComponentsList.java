package com.vaadin.designer.server;

import com.vaadin.designer.model.Components;
import com.vaadin.designer.server.layouts.AliasComponent;
import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.ClassUtils;

/**
 * Contains list of component classes that can be put in the designer palette.
 *
 */
public class ComponentsList {
    private static final Logger LOGGER = Logger
            .getLogger(ComponentsList.class.getCanonicalName());

    /**
     * This queue is concurrent, so add-ons may be registered while palette lists are being built.
     * The check-then-add in registerAddonComponentClass is not atomic, though.
     */
    private final Queue<String> addOnComponents = new ConcurrentLinkedQueue<>();

    /**
     * Returns the editable class of a real class name. E.g., returns for
     * "com.vaadin.ui.VerticalLayout" the result "com.vaadin.designer.layouts.EditableVerticalLayout".
     *
     * @param clazz
     *            the component FQCN
     * @return the editable class or <code>null</code> if the class is
     *         UI-specific
     */
    public static Class<? extends Component> getEditableClassForRealClass(String clazz) {
        // Matching uses canonical names, which differ from getName for nested classes. Nested
        // classes given in binary form do not match.
        for (Class<? extends Component> componentClass : Components.CORE_COMPONENT_CLASSES) {
            Class realClass = componentClass;
            // handle alias components
            if (realClass.isAnnotationPresent(AliasComponent.class)) {
                realClass = ((AliasComponent) realClass
                        .getAnnotation(AliasComponent.class)).value();
            }
            if (realClass.getCanonicalName().equals(clazz)) {
                return componentClass;
            }
        }
        return null;
    }

    /**
     * Returns the real class of an editable class name. E.g., returns for
     * "com.vaadin.designer.layouts.EditableVerticalLayout" the result "com.vaadin.ui.VerticalLayout".
     *
     * @param clazz
     *            the editable component FQCN
     * @return the UI-specific class or <code>null</code> if the class is not
     *         editable (i.e. is UI-specific)
     */
    public static Class<? extends Component> getRealClassForEditableClass(String clazz) {
        String className = ClassUtils.getShortClassName(clazz);
        // Only names under the designer package whose simple name begins with "Editable" are
        // treated as editable. Anything else gives null without loading a class.
        if (clazz.startsWith("com.vaadin.designer")
                && className.startsWith("Editable")) {
            try {
                Class<? extends Component> nativeClass = (Class<? extends Component>) Class
                        .forName(clazz);
                if (!nativeClass.isAnnotationPresent(AliasComponent.class)) {
                    return nativeClass;
                } else {
                    // handle alias components
                    AliasComponent annotation = nativeClass
                            .getAnnotation(AliasComponent.class);
                    // An alias editable class resolves to the class named in its annotation, not
                    // to itself.
                    return annotation.value();
                }
            } catch (ClassNotFoundException e) {
                LOGGER.log(Level.SEVERE, "Missing class", e);
            }
        }
        return null;
    }

    /**
     * Searches a class for Components in core.
     *
     * @param clazz
     *            component class name to look up
     * @return <code>true</code> if the given class is register in core
     */
    public static boolean isComponentClassInCore(String clazz) {
        for (Class<?> componentClass : Components.CORE_COMPONENT_CLASSES) {
            // handle alias components
            if (componentClass.isAnnotationPresent(AliasComponent.class)) {
                componentClass = componentClass
                        .getAnnotation(AliasComponent.class).value();
            }
            if (componentClass.getCanonicalName().equals(clazz)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if a component class can host components and is in Core.
     *
     * @param clazz
     *            class to check
     * @return <code>true</code> if this is a Core container
     */
    public static boolean isComponentClassInCoreAndHasComponents(String clazz) {
        return isComponentClassInCoreAndSubclassOf(clazz, HasComponents.class);
    }

    /**
     * Checks if a component class is in Core and is assignable to the given
     * class.
     *
     * @param clazz
     *            class to check
     * @param superClass
     *            the class the checked class must be assignable to
     * @return <code>true</code> if this is a Core class assignable to
     *         superClass
     */
    public static boolean isComponentClassInCoreAndSubclassOf(String clazz,
            Class<?> superClass) {
        // Class.forName runs only for names already found among core classes, so add-on names
        // never load here.
        if (isComponentClassInCore(clazz)) {
            try {
                Class<?> foundClazz = Class.forName(clazz);
                return superClass.isAssignableFrom(foundClazz);
            } catch (ClassNotFoundException e) {
                LOGGER.log(Level.WARNING, "Class " + clazz
                        + " was not found in editor bundle", e);
                return false;
            }

        }
        return false;
    }

    /**
     * Returns fully qualified class names of all component classes registered in the system.
     *
     * @return list of all components
     */
    public List<String> getComponentClassNames() {
        List<String> componentFQCNs = new ArrayList<>();
        for (Class<? extends Component> componentClass : Components.CORE_COMPONENT_CLASSES) {
            String componentFQCN = componentClass.getName();
            // handle alias components
            if (componentClass.isAnnotationPresent(AliasComponent.class)) {
                componentFQCN = componentClass
                        .getAnnotation(AliasComponent.class).value().getName();
            }
            componentFQCNs.add(componentFQCN);
        }

        // Add-ons come after core classes, in registration order.
        for (String addOn : addOnComponents) {
            componentFQCNs.add(addOn);
        }
        return Collections.unmodifiableList(componentFQCNs);
    }

    /**
     * Get a list of component classes divided into core components and add-ons.
     *
     * @return the core and add-on component class names
     */
    public ComponentClassGroups getComponentGroups() {
        List<String> allClasses = new ArrayList<>(getComponentClassNames());
        // This removes every occurrence of each add-on name, so the first list holds only core
        // names.
        allClasses.removeAll(addOnComponents);
        return new ComponentClassGroups(allClasses,
                new ArrayList<>(addOnComponents));
    }

    /**
     * Registers an add-on component to the list.
     *
     * @param clazz class to add
     */
    public void registerAddonComponentClass(String clazz) {
        // Core classes and duplicates are ignored, so each add-on name is listed at most once.
        if (!isComponentClassInCore(clazz)
                && !addOnComponents.contains(clazz)) {
            LOGGER.info("Add-on component " + clazz + " found.");
            addOnComponents.add(clazz);
        }
    }

}
