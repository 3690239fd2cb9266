/*
 * Stand-in for WindowBuilder's RunnableEx, written from the Eclipse plug-in's calls: a runnable
 * that may throw.
 */
package org.eclipse.wb.internal.core.utils.execution;

/**
 * A piece of code that may throw any exception.
 */
public interface RunnableEx {
    void run() throws Exception;
}
