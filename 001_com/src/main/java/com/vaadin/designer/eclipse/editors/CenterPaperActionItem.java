/*
 * Adds a push button to the editor toolbar that asks the editor's controller to center the paper.
 */
package com.vaadin.designer.eclipse.editors;

import com.vaadin.designer.i18n.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class CenterPaperActionItem extends EditorToolBarController.VaadinEditorActionItem {

    public CenterPaperActionItem(VaadinEditorPart editorPart) {
        super(editorPart);
    }

    @Override
    public void createItem(ToolBar toolBar) {
        final ToolItem item = new ToolItem(toolBar, SWT.PUSH);
        item.setImage(getIcon(toolBar, "icon center page"));
        item.setToolTipText(Messages.Toolbar_page_center);
        item.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // The controller is looked up at click time, and changed is called with this item
                // after centering.
                getVaadinEditorPart().getController().centerPaper();
                changed(item);
            }

        });
    }

}
