/*
 * Adds a clickable "Give feedback" label to the toolbar. Releasing the mouse over it opens a mail
 * whose subject carries the plugin version and whose body includes system information for the
 * editor's project.
 */
package com.vaadin.designer.eclipse.editors;

import com.vaadin.designer.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.designer.eclipse.views.utils.ViewUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.wb.draw2d.IColorConstants;

public class GiveFeedbackActionItem extends EditorToolBarController.VaadinEditorActionItem {

    public GiveFeedbackActionItem(VaadinEditorPart editorPart) {
        super(editorPart);
    }

    @Override
    public void createItem(final ToolBar toolBar) {
        // A SEPARATOR tool item can host a control. Its 150-pixel width also sets the label's
        // width.
        ToolItem button = new ToolItem(toolBar, SWT.SEPARATOR);
        button.setWidth(150);

        CLabel label = new CLabel(toolBar, SWT.TRANSPARENT);
        // The label is 50 pixels high, with 3-pixel top and bottom margins.
        label.setBounds(0, 0, button.getWidth(), 50);
        label.setText("Give feedback");
        label.setBottomMargin(3);
        label.setTopMargin(3);
        label.setRedraw(true);

        // The text colour follows the toolbar background so it stays readable on dark and light
        // themes.
        if (ViewUtil.isDark(toolBar.getBackground())) {
            label.setForeground(IColorConstants.white);
        } else {
            label.setForeground(IColorConstants.darkGray);
        }
        label.setCursor(button.getDisplay().getSystemCursor(SWT.CURSOR_HAND));

        button.setControl(label);

        label.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseUp(MouseEvent event) {
                String subject = new StringBuilder("[FEEDBACK] Vaadin Designer ").append(VisualDesignerPluginUtil.getPluginVersion()).toString();
                String to = "feedback@mail.example";
                StringBuilder message = new StringBuilder();
                message.append("Hi, I have some feedback regarding Vaadin Designer!").append(System.lineSeparator()).append(System.lineSeparator());
                // Reads the project through the weakly held editor part at click time.
                message.append(VisualDesignerPluginUtil.getSystemInfo(getVaadinEditorPart().getProject())).append(System.lineSeparator()).append(System.lineSeparator());

                VisualDesignerPluginUtil.sendMail(subject, to, message.toString());
            }
        });
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    protected void changed(Item item) {
        super.changed(item);
    }
}
