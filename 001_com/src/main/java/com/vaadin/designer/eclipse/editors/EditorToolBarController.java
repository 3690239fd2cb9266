/*
 * Builds the editor toolbar and keeps it in step with the editor part. The constructor creates
 * each action item in turn, adds separators and fills between groups, and attaches one shared
 * listener that re-lays out the toolbar whenever an item reports a change. The controller then
 * listens to the editor part, to the plugin's error buffer and, once the part has a controller, to
 * external browser connections. With these it syncs the mode radio buttons, shows or hides the
 * error report item, and adds or removes a connection indicator. dispose() undoes these
 * registrations.
 */
package com.vaadin.designer.eclipse.editors;

import com.vaadin.designer.eclipse.util.ErrorBufferListener;
import com.vaadin.designer.eclipse.util.ToolBarController;
import com.vaadin.designer.eclipse.util.ToolBarExtension;
import com.vaadin.designer.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.designer.eclipse.views.utils.ViewUtil;
import com.vaadin.designer.i18n.Messages;
import com.vaadin.designer.model.EditorController;
import com.vaadin.designer.server.ExternalConnectionListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class EditorToolBarController extends ToolBarController
        implements VaadinEditorListener, ExternalConnectionListener, ErrorBufferListener {

    /**
     * Held weakly, so get() can return null once the editor part is collected; dispose(),
     * onConnectionCountChanged and onEditorModelChanged check for that.
     */
    private final WeakReference<VaadinEditorPart> editorPart;
    /**
     * Created on the first positive connection count. Its tool item is disposed when the count
     * drops to zero, and a disposed item is replaced on the next positive count.
     */
    private ConnectionsIndicatorItem connectionsIndicator;
    /**
     * Visible only while the plugin's error buffer holds errors; errorAdded and bufferEmptied
     * toggle it.
     */
    private final ReportErrorsActionItem sendErrorsEmail;

    public EditorToolBarController(final VaadinEditorPart editorPart, final ToolBarExtension toolBarExtension) {
        super(toolBarExtension);
        this.editorPart = new WeakReference<>(editorPart);

        // Shared by every item, since a change can alter an item's size. The layout is posted with
        // asyncExec so it runs on the UI thread after the current event, and it is skipped if the
        // extension was disposed in the meantime.
        final VaadinEditorActionItem.ChangedListener redrawListener = new VaadinEditorActionItem.ChangedListener() {
            public @Override void changed(final Item item) {
                Display.getDefault().asyncExec(new Runnable() {
                    @Override public void run() {
                        final ToolBarExtension ext = getToolbarExtension();
                        if (ext != null && !ext.isDisposed()) {
                            ext.layout(true);
                        }
                    }
                });
            }
        };

        // Left side instances...
        VaadinEditorActionItem item = new CenterPaperActionItem(editorPart);
        item.addChangeListener(redrawListener);
        this.addItem(item);

        item = new PageSizeActionItem(editorPart);
        item.addChangeListener(redrawListener);
        this.addItem(item);

        // Separators and fills go straight onto the extension between the addItem calls that form
        // each group.
        toolBarExtension.addSeparator();
        item = new RotateOption(editorPart);
        item.addChangeListener(redrawListener);
        this.addItem(item);

        item = new DesignSettingsActionItem(editorPart);
        item.addChangeListener(redrawListener);
        this.addItem(item);

        toolBarExtension.addSeparator();
        item = new ThemeActionItem(editorPart);
        item.addChangeListener(redrawListener);
        this.addItem(item);

        // Right side instances...
        toolBarExtension.addFill();
        sendErrorsEmail = new ReportErrorsActionItem(editorPart);
        sendErrorsEmail.addChangeListener(redrawListener);
        this.addItem(sendErrorsEmail);
        // The initial visibility reflects the error buffer at construction time. Later changes
        // arrive through the ErrorBufferListener callbacks registered at the end of the
        // constructor.
        sendErrorsEmail.setVisible(!VisualDesignerPluginUtil.isErrorBufferEmpty());

        toolBarExtension.addFill();
        // Unlike the other items, feedbackButtons and modeButtons are kept in fields declared
        // further down; onEditorModeChanged needs modeButtons.
        feedbackButtons = new GiveFeedbackActionItem(editorPart);
        feedbackButtons.addChangeListener(redrawListener);
        this.addItem(feedbackButtons);

        toolBarExtension.addFill();
        modeButtons = new PreviewRadioButtons(editorPart);
        modeButtons.addChangeListener(redrawListener);
        this.addItem(modeButtons);

        toolBarExtension.addFill();
        item = new BrowserPreviewActionItem(editorPart);
        item.addChangeListener(redrawListener);
        this.addItem(item);

        // Registration comes last, after every item exists, so the callbacks find modeButtons and
        // sendErrorsEmail already set. External connection listening is added later, in
        // onEditorModelChanged.
        editorPart.addVaadinEditorListener(this);
        VisualDesignerPluginUtil.addErrorBufferListener(this);
    }

    @Override
    public void bufferEmptied() {
        sendErrorsEmail.hideItem();
    }

    private GiveFeedbackActionItem feedbackButtons;

    private PreviewRadioButtons modeButtons;

    /**
     * If the weak reference is already empty, all removals are skipped, including the error buffer
     * listener.
     */
    public void dispose() {
        final VaadinEditorPart part = editorPart.get();
        if (part != null) {
            part.removeVaadinEditorListener(this);
            VisualDesignerPluginUtil.removeErrorBufferListener(this);
            if (part.getController() != null) {
                part.getController().removeExternalConnectionListener(this);
            }
        }
    }

    @Override
    public void errorAdded()  {
        sendErrorsEmail.showItem();
    }

    @Override
    public void onConnectionCountChanged()  {
        // The update touches SWT widgets, so it is posted to the UI thread. The part and its
        // controller are read again inside the runnable, because either may be gone by the time it
        // runs.
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run()  {
                final VaadinEditorPart vaadinEditorPart = editorPart.get();
                if (vaadinEditorPart == null) {
                    return;
                }
                EditorController controller = vaadinEditorPart.getController();
                if (controller == null) {
                    return;
                }
                int count = controller.getExternalConnectionCount();
                // Example: counts 2 then 3 create the indicator once and then only update the
                // tooltip to "3 external browsers connected". A later 0 disposes the tool item,
                // and a following 1 finds it disposed and creates a new one.
                if (count > 0) {
                    if (connectionsIndicator == null || connectionsIndicator.getToolItem().isDisposed()) {
                        connectionsIndicator = new ConnectionsIndicatorItem(editorPart.get());
                        addItem(connectionsIndicator);
                        // Layout after adding so the new item is given room on the toolbar.
                        getToolbarExtension().layout();
                    }
                    connectionsIndicator.getToolItem().setToolTipText(count + " external browsers connected");

                } else if (connectionsIndicator != null) {
                    // A count of zero arriving before any indicator was created has nothing to
                    // dispose.
                    connectionsIndicator.getToolItem().dispose();
                    // The toolbar may be torn down before this runnable executes.
                    if (!getToolbarExtension().isDisposed()) {
                        getToolbarExtension().layout();
                    }
                }
            }
        });
    }

    @Override
    public void onEditorModeChanged(VaadinEditorListener.EditorMode mode) {
        // Forwards the mode so the radio group also follows mode changes that did not come from
        // clicking its buttons.
        modeButtons.onEditorModeChanged(mode);
    }

    @Override
    public void onEditorModelChanged(EditorModelChangeEvent event) {
        // Connection listening starts here instead of in the constructor, because getController()
        // can return null. Each model change registers again with whatever controller the part has
        // at that point.
        VaadinEditorPart vaadinEditorPart = editorPart.get();
        if (vaadinEditorPart != null) {
            EditorController controller = vaadinEditorPart.getController();
            if (controller != null) {
                controller.addExternalConnectionListener(this);
            }
        }
    }

    /**
     * Base for toolbar items. It holds the editor part weakly and passes change notifications to
     * its listeners; subclasses call changed(item) after an action alters what the toolbar shows.
     */
    public abstract static class VaadinEditorActionItem implements ToolBarActionItem {
        private final List<ChangedListener> changeListeners = new ArrayList<>();

        private final WeakReference<VaadinEditorPart> editorPart;

        public VaadinEditorActionItem(VaadinEditorPart editorPart) {
            this.editorPart = new WeakReference<>(editorPart);
        }

        public void addChangeListener(ChangedListener list) {
            changeListeners.add(list);
        }

        public VaadinEditorPart getVaadinEditorPart() {
            return editorPart.get();
        }

        public void removeChangeListener(ChangedListener list) {
            changeListeners.remove(list);
        }

        /**
         * Listeners run synchronously, in the order they were added, on the caller's thread.
         */
        protected void changed(Item item) {
            for (ChangedListener list : changeListeners) {
                list.changed(item);
            }
        }

        /**
         * Returns the plain icon, or an inverted copy when the toolbar parent's background counts
         * as dark, so the icon stays visible on dark backgrounds.
         */
        protected Image getIcon(ToolBar tb, String icon) {
            Image tmp = ViewUtil.getToolIcon(icon);
            if (ViewUtil.isDark(tb.getParent().getBackground())) {
                return ViewUtil.invertImage(tmp);
            }
            return tmp;
        }

        interface ChangedListener {
            void changed(Item item);
        }
    }

    /**
     * Swaps paper width and height, for example 800x600 becomes 600x800, then notifies listeners
     * so the toolbar re-lays out.
     */
    private class RotateOption extends VaadinEditorActionItem {

        public RotateOption(VaadinEditorPart editorPart) {
            super(editorPart);
        }

        @Override
        public void createItem(final ToolBar toolBar) {
            final ToolItem item = new ToolItem(toolBar, SWT.PUSH);
            item.setImage(getIcon(toolBar, "icon page orientation"));
            item.setToolTipText(Messages.Toolbar_page_rotate);
            item.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent event) {
                    final EditorController controller = getVaadinEditorPart().getController();
                    int w = controller.getPaperWidth();
                    int h = controller.getPaperHeight();

                    // The arguments are reversed on purpose: the old height becomes the new width.
                    getVaadinEditorPart().getController().setPaperSize(h, w);
                    changed(item);
                }
            });
        }
    }

    /**
     * Three radio items for edit, source and preview. Clicks switch the part's mode, and
     * onEditorModeChanged sets the selection when the mode changes from elsewhere.
     */
    private static class PreviewRadioButtons extends VaadinEditorActionItem implements VaadinEditorListener, SelectionListener {
        private ToolItem edit;
        private ToolItem source;
        private ToolItem preview;

        public PreviewRadioButtons(VaadinEditorPart editorPart) {
            super(editorPart);
        }

        @Override
        public void createItem(final ToolBar toolBar) {
            edit = new ToolItem(toolBar, SWT.RADIO | SWT.BORDER);
            edit.setImage(getIcon(toolBar, "icon pen"));
            edit.setToolTipText("Edit mode");
            // Edit mode is selected when the items are first created.
            edit.setSelection(true);
            edit.addSelectionListener(this);

            source = new ToolItem(toolBar, SWT.RADIO | SWT.BORDER);
            source.setImage(getIcon(toolBar, "icon code"));
            source.setToolTipText("Source mode");
            source.addSelectionListener(this);

            preview = new ToolItem(toolBar, SWT.RADIO | SWT.BORDER);
            preview.setImage(getIcon(toolBar, "icon eye"));
            preview.setToolTipText("Preview mode");
            preview.addSelectionListener(this);
        }
        @Override
        public void onEditorModeChanged(EditorMode mode) {
            // SWT does not deselect the other radio items when setSelection is called from code,
            // so all three are cleared first. For any mode outside the three cases, none stays
            // selected.
            edit.setSelection(false);
            preview.setSelection(false);
            source.setSelection(false);

            switch(mode) {
            case EDIT:
                edit.setSelection(true);
                break;
            case PREVIEW:
                preview.setSelection(true);
                break;
            case SOURCE:
                source.setSelection(true);
                break;
            default:
                break;
            }
        }

        @Override
        public void onEditorModelChanged(EditorModelChangeEvent event) {
            // Not needed to check for this event
        }

        @Override
        public void widgetDefaultSelected(SelectionEvent event) {
            // Not used
        }

        /**
         * In an SWT radio group, a click fires selection events for both the item losing selection
         * and the one gaining it. isActivated accepts only the event's own widget while it is
         * selected, so the deselection event switches no mode.
         */
        @Override
        public void widgetSelected(SelectionEvent event) {
            if (isActivated(edit, event)) {
                getVaadinEditorPart().activateEditMode();
                changed(edit);
            } else if (isActivated(source, event)) {
                getVaadinEditorPart().activateSourceMode();
                changed(source);
            } else if (isActivated(preview, event)) {
                getVaadinEditorPart().activatePreviewMode();
                changed(preview);
            }
        }

        private boolean isActivated(ToolItem item, SelectionEvent event) {
            if(event.widget.equals(item) && item.getSelection()) {
                return true;
            }
            return false;
        }
    }

    /**
     * Warning icon whose tooltip the controller sets to the connection count; it has no selection
     * handling.
     */
    private class ConnectionsIndicatorItem extends VaadinEditorActionItem {
        private ToolItem item;

        public ConnectionsIndicatorItem(VaadinEditorPart editorPart) {
            super(editorPart);
        }

        @Override
        public void createItem(final ToolBar toolBar) {
            item = new ToolItem(toolBar, SWT.PUSH);
            item.setImage(ViewUtil.getToolIcon("icon warning"));
        }

        public ToolItem getToolItem() {
            return item;
        }
    }
}
