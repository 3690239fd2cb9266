/*
 * Adds a primaryStyleName initial property with a null value for Grid and its subclasses. The
 * project is opened as a JDT Java project and GridState is looked up by name. The entry is
 * returned only if the type is found and getField yields null for that name. Otherwise, or if the
 * type cannot be inspected, an empty map is returned.
 */
package com.vaadin.designer.eclipse.internal;

import com.vaadin.ui.Grid;

import java.util.Collections;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

class GridInitPropertyProvider implements InitialPropertyProvider {

    private static final String GRID_STATE = "com.vaadin.shared.ui.grid.GridState";

    @Override
    public boolean isApplicable(Class<?> clazz) {
        return Grid.class.isAssignableFrom(clazz);
    }

    @Override
    public Map<String, Object> getInitialProperties(IProject project) {
        IJavaProject javaProject = JavaCore.create(project);
        try {
            IType type = javaProject.findType(GRID_STATE);
            // findType returns null when GridState is not on the project's classpath.
            if (type != null && type.getField("primaryStyleName") == null) {
                return Collections.singletonMap(
                        "primaryStyleName", null);
            }
        } catch (JavaModelException e) {
            // Inspection errors are logged at INFO under AbstractInitPropertyProvider's logger,
            // then the method falls through to the empty map.
            Logger.getLogger(AbstractInitPropertyProvider.class.getName()).log(
                    Level.INFO, "Can't inspect java type " + GRID_STATE, e);
        }
        return Collections.emptyMap();
    }
}
