/*
 * Adapts a Vaadin tab sheet to the designer model and makes the visible tab follow the designer's
 * selection. While the tab sheet is attached, a handler is registered with the selection service,
 * which is looked up by the UI's context path. On detach the handler is removed again. When a
 * selection is about to change, the handler resolves the selected component through the UI; if
 * that component sits anywhere below this tab sheet, the handler selects the tab that contains it.
 */
package com.vaadin.designer.model.vaadin;

import com.vaadin.designer.model.DesignModel;
import com.vaadin.designer.server.ui.AbstractDesignerUI;
import com.vaadin.designer.services.SelectionService;
import com.vaadin.designer.services.ServiceFactory;
import com.vaadin.server.ClientConnector;
import com.vaadin.ui.Component;
import com.vaadin.ui.TabSheet;

@SourceClass(TabSheet.class)
public class TabSheetSource extends ComponentContainerSource {

    /**
     * Non-null only between attach and detach. Unregistering checks it to know whether a handler
     * exists.
     */
    private TabSelectionChangeHandler listener;

    public TabSheetSource(VaadinDesignComponentSourceFactory sourceFactory,
            final TabSheet component) {
        super(sourceFactory, component);
        // Registration waits for attach because getUI, and with it the context path for the
        // service lookup, is only available once the component is attached to a UI.
        component.addAttachListener(new ClientConnector.AttachListener() {
            @Override
            public void attach(ClientConnector.AttachEvent event) {
                registerSelectionListener(component);
            }
        });
        component.addDetachListener(new ClientConnector.DetachListener() {
            @Override
            public void detach(ClientConnector.DetachEvent event) {
                unregisterSelectionListener();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void registerSelectionListener(TabSheet tabSheet) {
        listener = new TabSelectionChangeHandler(tabSheet);
        getSelectionService().addSelectionListener(listener);
    }

    private void unregisterSelectionListener() {
        if (listener == null) {
            // not registered.
            return;
        }
        String context = getUI().getContextPath();
        // The handler is removed from the service only when a provider for this context still
        // exists. The field is cleared either way, so the next attach registers a fresh handler.
        if (ServiceFactory.isProviderAvailable(context)) {
            getSelectionService().removeSelectionListener(listener);
        }
        listener = null;
    }

    private SelectionService<?> getSelectionService() {
        return ServiceFactory.getService(
                getUI().getContextPath(), SelectionService.class);
    }

    private AbstractDesignerUI getUI() {
        // The cast requires the tab sheet to sit in an AbstractDesignerUI, whose context path keys
        // the ServiceFactory lookup.
        return (AbstractDesignerUI) getVaadinComponent().getUI();
    }

    class TabSelectionChangeHandler
            implements SelectionService.SelectionListener {

        private final TabSheet tabSheet;

        public TabSelectionChangeHandler(TabSheet tabSheet) {
            super();
            this.tabSheet = tabSheet;
        }

        @Override
        public void onSelectionChange(SelectionService.SelectionEvent event) {
        }

        @Override
        public void onSelectionAboutToChange(
                SelectionService.SelectionEvent event) {
            // A null selection or a null id is ignored. Otherwise the id is mapped to its
            // component through the UI.
            SelectionService.Selection<DesignModel.DesignComponentId> selection = event
                    .getSelection();
            if (selection != null && selection.get() != null) {
                final Component component = getUI()
                        .getComponent(selection.get());
                selectContainerTabForComponent(component);
            }
        }

        private void selectContainerTabForComponent(final Component component) {
            if (!isChildOfTabsheet(component)) {
                return;
            }
            access(new Runnable() {

                @Override
                public void run() {
                    TabSheet.Tab tab = getContainerTab(component);
                    if (tab != null) {
                        tabSheet.setSelectedTab(tab);
                    }
                }

            });
        }

        private boolean isChildOfTabsheet(Component component) {
            Component child = component;
            // Walks up the parents until it reaches one whose parent is this tab sheet; reaching
            // null means the component lies outside it. Example: for a button in a layout that is
            // a tab, the walk stops at the layout and returns true.
            while (child != null && child.getParent() != tabSheet) {
                child = child.getParent();
            }
            return child == null ? false : true;
        }

        private TabSheet.Tab getContainerTab(Component component) {
            Component child = component;
            TabSheet.Tab tab = null;
            // Asks the tab sheet for a tab at each ancestor, starting from the component and
            // moving upward. For the button in a tab layout, getTab(button) is null and
            // getTab(layout) gives the tab.
            while (child != null) {
                tab = tabSheet.getTab(child);
                if (tab != null) {
                    break;
                }
                child = child.getParent();
            }
            return tab;
        }

    }
}
