/*
 * Stand-in for WindowBuilder's ResizableDialog, written from the Eclipse plug-in's property
 * dialogs: a JFace dialog that can be resized and remembers its bounds in the plug-in's dialog
 * settings.
 */
package org.eclipse.wb.internal.core.utils.ui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * A resizable {@link Dialog} whose size and place are kept per dialog class in the plug-in's
 * dialog settings.
 */
public abstract class ResizableDialog extends Dialog {
    private final AbstractUIPlugin m_plugin;

    /**
     * @param plugin
     *            the plug-in whose dialog settings keep the bounds; without one (no workbench
     *            running) the bounds are not kept
     */
    public ResizableDialog(Shell parentShell, AbstractUIPlugin plugin) {
        super(parentShell);
        m_plugin = plugin;
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected IDialogSettings getDialogBoundsSettings() {
        if (m_plugin == null) {
            return null;
        }
        IDialogSettings settings = m_plugin.getDialogSettings();
        String name = getClass().getName();
        IDialogSettings section = settings.getSection(name);
        if (section == null) {
            section = settings.addNewSection(name);
        }
        return section;
    }
}
