/*
 * Stand-in for WindowBuilder's ITypedProperty, written from the Eclipse plug-in's properties view:
 * a property that tells the type of its value (the enum editor lists that enum's constants).
 */
package org.eclipse.wb.internal.core.model.property;

/**
 * A {@link Property} that knows the type of its value.
 */
public interface ITypedProperty {
    /**
     * @return the type of the value, or {@code null} when unknown
     */
    Class<?> getType();
}
