package com.vaadin.designer.eclipse.internal;

import java.util.Collections;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.Signature;

/**
 * {@link InitPropertyProvider} service. Checks if the given component with the
 * specified type is a derivative of the provided {@link #getComponentType()}.
 * If its state has the expected type no initial properties are given -
 * otherwise <code>primaryStyleName</code> is initialized to null.
 * 
 */
abstract class StateTypePrimaryStyleNameInitPropertyProvider extends AbstractInitPropertyProvider {

    @Override
    public boolean isApplicable(Class<?> clazz) {
        Class<?> componentType = getComponentType();
        return componentType.isAssignableFrom(clazz);
    }

    @Override
    public Map<String, Object> getInitialProperties(IProject project) {
        String returnType = getStateReturnType(getComponentType().getName(), project);
        // Either form is accepted because the state return type may come back resolved or
        // unresolved.
        boolean hasState = getShortSignature().equals(returnType) || getFullSignature().equals(returnType);
        if (hasState) {
            return Collections.emptyMap();
        }
        // singletonMap is used because it permits a null value, which marks primaryStyleName to be
        // initialized to null.
        return Collections.singletonMap("primaryStyleName", null);
    }

    /**
     * Gets the short (unresolved) signature of the component state type.
     * 
     * @return the state short signature to check
     */
    protected String getShortSignature() {
        String signature = getFullSignature();
        // For "Lpkg.FooState;" the qualifier is "Lpkg", leaving ".FooState;". Dropping the dot and
        // prefixing 'Q' gives "QFooState;".
        String prefix = Signature.getQualifier(signature);
        signature = signature.substring(prefix.length());
        if (signature.charAt(0) == '.') {
            signature = signature.substring(1);
        }
        return new StringBuilder(String.valueOf(Signature.C_UNRESOLVED)).append(signature).toString();
    }

    /**
     * Gets the type of the component that checks if it is applicable.
     * 
     * @return the type that needs to be check to be applicable
     */
    protected abstract Class<?> getComponentType();

    /**
     * Gets the full signature of the component state type.
     * 
     * @return the state full signature to check
     */
    protected abstract String getFullSignature();

}
