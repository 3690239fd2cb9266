/*
 * Stand-in for WindowBuilder's PluginUtils, written from the Eclipse plug-in's calls: the shell to
 * open dialogs on.
 */
package org.eclipse.wb.internal.core.utils;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Helpers for plug-in code.
 */
public final class PluginUtils {
    private PluginUtils() {
    }

    /**
     * @return the shell of the active workbench window; without a running workbench, the active
     *         shell of the display
     */
    public static Shell getShell() {
        if (PlatformUI.isWorkbenchRunning()) {
            IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            if (window != null) {
                return window.getShell();
            }
        }
        return Display.getDefault().getActiveShell();
    }
}
