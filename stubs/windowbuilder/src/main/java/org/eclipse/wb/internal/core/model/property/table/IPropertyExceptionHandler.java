/*
 * Stand-in for WindowBuilder's IPropertyExceptionHandler, written from the Eclipse plug-in's
 * properties view: receives what fails while a value is edited in the property table.
 */
package org.eclipse.wb.internal.core.model.property.table;

/**
 * Handles an exception thrown while a property is edited.
 */
public interface IPropertyExceptionHandler {
    void handle(Throwable e);
}
