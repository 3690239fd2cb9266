package com.vaadin.designer.server.layouts;

import com.vaadin.designer.server.dd.VerticalSplitPanelDropHandler;
import com.vaadin.ui.AbstractSplitPanel;
import com.vaadin.ui.VerticalSplitPanel;

import fi.jasoft.dragdroplayouts.DDVerticalSplitPanel;
import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;

/**
 * A simple solution to restore Drag & Drop for layouts in the editor. The sole
 * purpose of this is to enable overriding default behaviour for all Drag &
 * Drop layouts in the editor.
 *
 * @see VerticalSplitPanel
 */
@AliasComponent(VerticalSplitPanel.class)
public class EditableVerticalSplitPanel extends DDVerticalSplitPanel implements
        LayoutUtils.EditableSplitPanelRpc.EditableSplitPanelDelegate {

    /**
     * Editor variant of VerticalSplitPanel. Dragged content is cloned, and splitter moves and
     * clicks from the client go through LayoutUtils.EditableSplitPanelRpc.
     */
    public EditableVerticalSplitPanel() {

        // clone for the editor to always leave content copied, not moved.
        setDragMode(LayoutDragMode.CLONE);

        setDropHandler(new VerticalSplitPanelDropHandler());
        // Setup RPC
        registerRpc(new LayoutUtils.EditableSplitPanelRpc(this));
    }

    /* Public on purpose so we can expose this to RPC side. */
    @Override
    public void fireEvent(AbstractSplitPanel.SplitterClickEvent event) {
        // Widened to public so the RPC delegate, a separate class, can fire splitter clicks
        // through this panel.
        super.fireEvent(event);
    }

    /* Return this panel as the source of splitter click events. */
    @Override
    public AbstractSplitPanel getSplitPanel() {
        return this;
    }
}
