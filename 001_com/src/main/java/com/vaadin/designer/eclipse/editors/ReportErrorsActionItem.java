/*
 * Adds a toolbar push button that mails the logged errors through VisualDesignerPluginUtil. The
 * button starts disabled with an empty icon and tooltip. showItem, hideItem or setVisible switch
 * it between that state and an enabled send-errors icon. Both switches run on the UI thread:
 * directly when called from it, otherwise queued with asyncExec.
 */
package com.vaadin.designer.eclipse.editors;

import com.vaadin.designer.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.designer.eclipse.views.utils.ViewUtil;
import com.vaadin.designer.i18n.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Actions bar item for sending logged errors using mail
 */
@SuppressWarnings("restriction")
public class ReportErrorsActionItem extends EditorToolBarController.VaadinEditorActionItem {

    private ToolItem toolItem;
    /**
     * The two runnables hold no state, so one instance of each is reused for every call.
     */
    private final HideItemRunnable hideItemRunnable = new HideItemRunnable();
    private final ShowItemRunnable showItemRunnable = new ShowItemRunnable();

    public ReportErrorsActionItem(VaadinEditorPart editorPart) {
        super(editorPart);
    }

    @Override
    public void createItem(final ToolBar toolBar) {
        toolItem = new ToolItem(toolBar, SWT.PUSH);
        // This tooltip is replaced with an empty one at the end of createItem. Only
        // ShowItemRunnable shows the message.
        toolItem.setToolTipText(Messages.MailLoggedErrorsActionItem_Errors_happened);
        toolItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                VisualDesignerPluginUtil.sendErrorsMail();
            }
        });
        toolItem.setEnabled(false);
        hideToolItemImage();
        toolItem.setToolTipText("");
    }

    public void hideItem() {
        runSafely(hideItemRunnable);
    }

    public void setVisible(boolean visible) {
        if (visible) {
            showItem();
        } else {
            hideItem();
        }
    }

    public void showItem() {
        runSafely(showItemRunnable);
    }

    /**
     * Hiding swaps in the empty tool icon rather than removing the item, so a hidden button is a
     * disabled, blank one.
     */
    private void hideToolItemImage() {
        toolItem.setImage(ViewUtil.getToolIcon("icon empty"));
    }

    /**
     * Display.getCurrent returns null off a UI thread. In that case the widget work is queued on
     * the default display and runs later.
     */
    private void runSafely(Runnable runnable) {
        if (Display.getCurrent() == null) {
            Display.getDefault().asyncExec(runnable);
        } else {
            runnable.run();
        }
    }

    private final class HideItemRunnable implements Runnable {
        @Override
        public void run() {
            // A queued run can arrive after the toolbar is disposed, and touching a disposed
            // widget would throw.
            if (toolItem.isDisposed()) {
                return;
            }
            toolItem.setEnabled(false);
            hideToolItemImage();
            toolItem.setToolTipText("");
        }
    }

    private final class ShowItemRunnable implements Runnable {
        @Override
        public void run() {
            if (toolItem.isDisposed()) {
                return;
            }
            toolItem.setEnabled(true);
            toolItem.setImage(ViewUtil.getToolIcon("icon send errors"));
            toolItem.setToolTipText(Messages.MailLoggedErrorsActionItem_Errors_happened);
        }
    }
}
