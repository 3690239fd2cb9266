/*
 * Answers questions about where a component class sits in the Vaadin type hierarchy, using the
 * project's Java model. Each check builds the class's supertype hierarchy through getHierarchy and
 * compares fully qualified names. A failed lookup is reported in the background and the check
 * answers false.
 */
package com.vaadin.designer.eclipse.internal;

import com.vaadin.designer.eclipse.ClassHierarchyReflectiveInfo;
import com.vaadin.designer.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.ui.SingleComponentContainer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IType;

public class ComponentHierarchyUtils {
    public static boolean isComponentContainer(IProject project, String componentClassName) {
        return isSubclassOf(project, componentClassName,
                ComponentContainer.class.getName());
    }

    /**
     * False unless both the hierarchy and its component type resolve; the final answer comes from
     * ClassHierarchyReflectiveInfo.isDesignClass.
     */
    public static boolean isDesign(IProject project, String componentClassName) {
        ClassHierarchyReflectiveInfo<?> hierarchy = getHierarchy(project, componentClassName);
        if (hierarchy == null) {
            return false;
        }
        IType type = hierarchy.getComponentType();
        if (type == null) {
            return false;
        }
        return ClassHierarchyReflectiveInfo.isDesignClass(type);
    }

    /**
     * True when the class derives from either ComponentContainer or SingleComponentContainer; each
     * test rebuilds the hierarchy, so this may build it twice.
     */
    public static boolean isLayout(IProject project, String componentClassName) {
        if (isComponentContainer(project, componentClassName)
                || isSingleComponentContainer(project, componentClassName)) {
            return true;
        }
        return false;
    }

    public static boolean isSingleComponentContainer(IProject project, String componentClassName) {
        return isSubclassOf(project, componentClassName,
                SingleComponentContainer.class.getName());
    }

    /**
     * Matches by exact name against every type the hierarchy lists, so parentClassName must be
     * fully qualified, e.g. com.vaadin.ui.ComponentContainer; a null hierarchy or component list
     * gives false.
     */
    public static boolean isSubclassOf(IProject project, String componentClassName,
            String parentClassName) {
        ClassHierarchyReflectiveInfo<?> hierarchy = getHierarchy(project, componentClassName);
        if (hierarchy == null || hierarchy.getComponents() == null) {
            return false;
        }
        for (IType component : hierarchy.getComponents()) {
            if (parentClassName.equals(component.getFullyQualifiedName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports the CoreException through VisualDesignerPluginUtil and returns null, so every caller
     * has to handle null.
     */
    private static ClassHierarchyReflectiveInfo<?> getHierarchy(IProject project,
            String className) {
        try {
            return ClassHierarchyReflectiveInfo.getClassHierarchy(
                    project, className, ClassHierarchyReflectiveInfo.RelationType.SUPER_TYPES);
        } catch (CoreException e) {
            VisualDesignerPluginUtil.handleBackgroundException(project, IStatus.ERROR,
                    "Unable to discover supertypes hierarchy", e);
        }
        return null;
    }
}
