package com.vaadin.designer.eclipse;

import com.vaadin.ui.AbstractComponent;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IAnnotation;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * The types related to one class of a project's class path: its supertypes or its subtypes, as
 * the Java model of the project tells them.
 *
 * @param <T>
 *            the class whose hierarchy this is, where it is known at compile time
 */
public class ClassHierarchyReflectiveInfo<T> {

    /**
     * Which relatives of the class are collected.
     */
    public enum RelationType {
        /** All classes and interfaces the class extends or implements. */
        SUPER_TYPES,
        /** All classes and interfaces that extend or implement the class. */
        SUB_TYPES
    }

    private static final Logger LOGGER = Logger.getLogger(ClassHierarchyReflectiveInfo.class
            .getName());

    private static final String DESIGN_ROOT = "DesignRoot";
    private static final String DESIGN_ROOT_FQN = "com.vaadin.annotations." + DESIGN_ROOT;

    private final IType componentType;
    private final IType[] components;

    private ClassHierarchyReflectiveInfo(IType componentType, IType[] components) {
        this.componentType = componentType;
        this.components = components;
    }

    /**
     * Collects the relatives of a class of the project.
     *
     * @param className
     *            the fully qualified (binary or source) name of the class
     * @return the hierarchy; not valid when the project has no such class
     */
    public static <T> ClassHierarchyReflectiveInfo<T> getClassHierarchy(IProject project,
            String className, RelationType relationType) throws CoreException {
        IJavaProject javaProject = JavaCore.create(project);
        IType type = null;
        // A project without a Java model, or a null name, gives an invalid hierarchy rather than
        // an exception.
        if (javaProject.exists() && className != null) {
            // JDT looks up nested types by source name, so a binary name such as "a.Outer$Inner"
            // is searched as "a.Outer.Inner".
            type = javaProject.findType(className.replace('$', '.'));
        }
        if (type == null) {
            return new ClassHierarchyReflectiveInfo<T>(null, new IType[0]);
        }
        IType[] related;
        if (relationType == RelationType.SUPER_TYPES) {
            // Supertypes are resolved from the type alone; subtypes below are searched only in
            // this project and its class path.
            ITypeHierarchy hierarchy = type.newSupertypeHierarchy(new NullProgressMonitor());
            related = hierarchy.getAllSupertypes(type);
        } else {
            ITypeHierarchy hierarchy = type.newTypeHierarchy(javaProject,
                    new NullProgressMonitor());
            related = hierarchy.getAllSubtypes(type);
        }
        return new ClassHierarchyReflectiveInfo<T>(type, related);
    }

    /**
     * Collects the component classes of the project's class path that a design can hold: the
     * public, concrete, named classes that extend {@link AbstractComponent}.
     */
    public static ClassHierarchyReflectiveInfo<AbstractComponent> getComponentHierarchy(
            IProject project) throws CoreException {
        ClassHierarchyReflectiveInfo<AbstractComponent> all = getClassHierarchy(project,
                AbstractComponent.class.getName(), RelationType.SUB_TYPES);
        if (!all.isValid()) {
            return all;
        }
        List<IType> concrete = new ArrayList<IType>();
        // Reads the field directly, so the array is not cloned here.
        for (IType type : all.components) {
            int flags = type.getFlags();
            // Keeps only types a design can name and create: no interfaces, abstract, non-public,
            // anonymous or local classes.
            if (type.isClass() && Flags.isPublic(flags) && !Flags.isAbstract(flags)
                    && !type.isAnonymous() && !type.isLocal()) {
                concrete.add(type);
            }
        }
        // AbstractComponent itself stays the component type, so the filtered result is still valid
        // even when no class passes.
        return new ClassHierarchyReflectiveInfo<AbstractComponent>(all.componentType,
                concrete.toArray(new IType[concrete.size()]));
    }

    /**
     * @return {@code true} if the type is the Java class of a design (annotated
     *         {@code @DesignRoot})
     */
    public static boolean isDesignClass(IType type) {
        try {
            for (IAnnotation annotation : type.getAnnotations()) {
                String name = annotation.getElementName();
                // The element name is as written in the source: simple when imported, fully
                // qualified otherwise, so both forms are checked.
                if (DESIGN_ROOT.equals(name) || DESIGN_ROOT_FQN.equals(name)) {
                    return true;
                }
            }
        } catch (JavaModelException e) {
            // A type whose annotations can't be read counts as no design class.
            LOGGER.log(Level.WARNING, "Can't read the annotations of " + type.getElementName(), e);
        }
        return false;
    }

    /**
     * @return {@code true} if the class was found in the project
     */
    public boolean isValid() {
        return componentType != null;
    }

    /**
     * @return the class itself, or {@code null} when it was not found
     */
    public IType getComponentType() {
        return componentType;
    }

    /**
     * @return the related types; none when the class was not found
     */
    public IType[] getComponents() {
        // A copy, so callers can't change the array this object holds.
        return components.clone();
    }

    /**
     * @param includeComponentType
     *            whether the class itself counts
     * @return {@code true} if the class (where it counts) or one of the related types has the
     *         given fully qualified name
     */
    public boolean containsClass(String className, boolean includeComponentType) {
        // The class name must not be null. Names are compared in '.' form, so a nested type
        // matches "Outer.Inner", not "Outer$Inner".
        if (includeComponentType && componentType != null
                && className.equals(componentType.getFullyQualifiedName('.'))) {
            return true;
        }
        for (IType type : components) {
            if (className.equals(type.getFullyQualifiedName('.'))) {
                return true;
            }
        }
        return false;
    }
}
