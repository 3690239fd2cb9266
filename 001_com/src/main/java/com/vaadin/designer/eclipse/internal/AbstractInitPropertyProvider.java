/*
 * Base for initial-property providers that looks up a component type in a project's Java model and
 * reports the return type signature of its no-argument getState method, so subclasses can see
 * which state class a component uses.
 */
package com.vaadin.designer.eclipse.internal;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

abstract class AbstractInitPropertyProvider implements
        InitialPropertyProvider
{

    protected static final String PRIMARY_STYLE_NAME = "primaryStyleName";

    private static final String GET_STATE = "getState"; //$NON-NLS-1$

    /**
     * Returns the JDT signature of the first zero-parameter getState declared on the named type
     * itself, or null when the type isn't found, has no such method, or the Java model throws; the
     * exception is only logged at INFO, so callers must read null as unknown.
     */
    protected String getStateReturnType( String componentType,
            IProject project )
    {
        IJavaProject javaProject = JavaCore.create( project );
        try {
            IType type = javaProject.findType( componentType );
            if ( type == null ){
                return null;
            }
            IMethod method = null;
            IMethod[] methods = type.getMethods();
            for (IMethod m : methods) {
                if (GET_STATE.equals(m.getElementName()) && m.getParameterTypes().length == 0) {
                    method = m;
                    break;
                }
            }
            if ( method == null ){
                return null;
            }
            else {
                return method.getReturnType();
            }
        }
        catch ( JavaModelException e ) {
            Logger.getLogger(AbstractInitPropertyProvider.class.getName())
                    .log( Level.INFO,
                            "Can't inspect java type " + componentType, e ); //$NON-NLS-1$
            return null;
        }
    }
}
