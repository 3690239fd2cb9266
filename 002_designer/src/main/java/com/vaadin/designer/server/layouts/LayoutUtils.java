/*
 * Routes split panel client RPC to an editable split panel through a delegate. Splitter moves are
 * written straight into its shared state, and splitter clicks are fired again as server-side click
 * events.
 */
package com.vaadin.designer.server.layouts;

import com.vaadin.shared.MouseEventDetails;
import com.vaadin.shared.ui.splitpanel.AbstractSplitPanelRpc;
import com.vaadin.shared.ui.splitpanel.AbstractSplitPanelState;
import com.vaadin.ui.AbstractSplitPanel;

public class LayoutUtils {

    public static class EditableSplitPanelRpc implements AbstractSplitPanelRpc {
        private EditableSplitPanelDelegate delegate;

        public EditableSplitPanelRpc(EditableSplitPanelDelegate delegate) {
            this.delegate = delegate;
        }

        /**
         * Implemented by the editable split panels, which return themselves as the click event
         * source.
         */
        public interface EditableSplitPanelDelegate {
            public AbstractSplitPanelState getState();

            public void fireEvent(AbstractSplitPanel.SplitterClickEvent event);

            public AbstractSplitPanel getSplitPanel();
        }

        @Override
        public void setSplitterPosition(float position) {
            // Write the position straight into the shared state
            delegate.getState().splitterState.position = position;
        }

        /**
         * The event source is the delegate's panel, so listeners on that panel receive the click.
         */
        @Override
        public void splitterClick(MouseEventDetails mouseDetails) {
            // Pass on event
            delegate.fireEvent(new AbstractSplitPanel.SplitterClickEvent(delegate.getSplitPanel(),
                    mouseDetails));
        }

    }
}
