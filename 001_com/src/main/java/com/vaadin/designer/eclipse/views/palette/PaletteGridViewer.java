/*
 * Shows palette components as icon groups in an expand bar, one expandable item per non-empty
 * palette group, and swaps the content area to a flat, sorted grid of every component while a
 * search is active. setComponents rebuilds the per-group controls and discards the flat search
 * grid, which filter builds again on the next non-empty search. All groups share one mouse
 * listener and one mouse-track listener and get drag support: double clicks call the delegate's
 * addComponent, drags carry the delegate's snippet, and hovering shows the component's name in a
 * status label.
 */
package com.vaadin.designer.eclipse.views.palette;

import com.vaadin.designer.eclipse.util.ExpandBarExtension;
import com.vaadin.designer.eclipse.util.TitlePanel;
import com.vaadin.designer.eclipse.views.utils.ViewUtil;
import com.vaadin.designer.model.Components;
import com.vaadin.designer.model.EditorController;
import com.vaadin.designer.server.ComponentClassGroup;
import com.vaadin.designer.server.ComponentClassGroups;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Widget;

public class PaletteGridViewer implements PaletteViewer {
    /**
     * Groups from the last setComponents call; getItemsNames, and so filter with non-empty text,
     * need it to be set first.
     */
    private ComponentClassGroups componentClassGroups;
    private ComponentStatus componentStatus;
    private ExpandBarExtension expandBarExtension;
    private final IProject project;
    private TitlePanel rootPanel;
    private Composite contentPanel;
    private ComponentActionDelegate delegate;
    /**
     * Scrollable holder of the flat search grid; null until the first non-empty search and again
     * after each setComponents call.
     */
    private ScrolledComposite scrolledFilterProvider;
    private StackLayout contentLayout;

    /**
     * One instance of each listener serves every group, so the handlers identify the component
     * from the event widget's data rather than from the group.
     */
    private final MouseListener mouseListener = new MouseAdapterExtension();
    private final MouseTrackListener mouseTrackListener = new MouseTrackAdapterExtension();

    public PaletteGridViewer(IProject project, Composite parent) {
        this.project = project;
        rootPanel = new TitlePanel(parent, SWT.NONE);
        rootPanel.setBackground(parent.getBackground());

        contentPanel = new Composite(rootPanel, SWT.NONE);
        contentPanel.setBackground(rootPanel.getBackground());
        contentPanel.setLayoutData(rootPanel.getContentLayoutData());

        contentLayout = new StackLayout();
        contentPanel.setLayout(contentLayout);

        expandBarExtension = new ExpandBarExtension(contentPanel);
        contentLayout.topControl = expandBarExtension;

        componentStatus = new ComponentStatus(rootPanel);
    }

    @Override
    public void filter(String text) {
        // Empty or null text restores the group view, and the layout runs only when the search
        // grid was the one showing.
        if (StringUtils.isEmpty(text)) {
            if (contentLayout.topControl == scrolledFilterProvider) {
                contentLayout.topControl = expandBarExtension;
                contentPanel.layout();
            }
        } else {
            AbstractPaletteGroup filterProvider;
            // The flat filter group is built lazily on first search and holds the component list
            // as it was then; setComponents discards it so the next search rebuilds it.
            if (scrolledFilterProvider == null) {
                scrolledFilterProvider = new ScrolledComposite(contentPanel, SWT.V_SCROLL);
                filterProvider = createComponentsGroup(scrolledFilterProvider, getItemsNames(), false);
                scrolledFilterProvider.setContent(filterProvider);
            } else {
                filterProvider = (AbstractPaletteGroup) scrolledFilterProvider.getContent();
            }
            if (contentLayout.topControl == expandBarExtension) {
                contentLayout.topControl = scrolledFilterProvider;
                contentPanel.layout();
            }
            filterProvider.filter(text);
            // ScrolledComposite does not size its content by default, so the grid is given the
            // content panel's width and the height it computes for that width; at 240 pixels wide
            // it reports the height of the rows that fit, and the vertical scroll bar covers any
            // overflow.
            filterProvider.setSize(filterProvider.computeSize(contentPanel.getSize().x, SWT.DEFAULT));
        }
    }

    /**
     * @return the componentClassGroups
     */
    @Override
    public ComponentClassGroups getComponents() {
        return componentClassGroups;
    }

    @Override
    public Control getControl() {
        return rootPanel;
    }

    /**
     * Concatenates the classes of every group in getGroups order and sorts the strings; a class
     * listed in two groups appears twice, e.g. groups [B, A] and [A] give [A, A, B].
     */
    public List<String> getItemsNames() {
        List<String> componentNames = new ArrayList<String>();
        for (ComponentClassGroup group : componentClassGroups.getGroups()) {
            componentNames.addAll(group.getClasses());
        }
        Collections.sort(componentNames);
        return componentNames;
    }

    @Override
    public void setComponents(ComponentClassGroups componentClassGroups) {
        this.componentClassGroups = componentClassGroups;
        // The flat search grid holds the old names, so it is disposed, but only after the stack is
        // switched back to the expand bar so the layout never keeps a disposed top control.
        if (scrolledFilterProvider != null) {
            if (contentLayout.topControl == scrolledFilterProvider) {
                contentLayout.topControl = expandBarExtension;
                contentPanel.layout();
            }
            scrolledFilterProvider.dispose();
            scrolledFilterProvider = null;
        }
        // Groups are visited in PALETTE_GROUP_NAMES order; an empty group loses its expand item
        // and a non-empty one is rebuilt from scratch.
        for (String groupName : Components.PALETTE_GROUP_NAMES) {
            List<String> classes = componentClassGroups.getClasses(groupName);
            if (classes.size() == 0) {
                expandBarExtension.removeItem(groupName);
            } else {
                createGroup(groupName, classes);
            }
        }
    }

    @Override
    public void setDelegate(ComponentActionDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * listGroup selects the text-list layout, otherwise icons; either way the group gets the
     * shared mouse listeners and drag support.
     */
    private AbstractPaletteGroup createComponentsGroup(Composite parent, List<String> classNames, boolean listGroup) {
        AbstractPaletteGroup group;
        if (listGroup) {
            group = new PaletteListGroup(project, parent, classNames);
        } else {
            group = new PaletteGridGroup(project, parent, classNames);
        }
        registerMouseListener(group);
        registerDragSupport(group);
        return group;
    }

    private void createGroup(String groupName, List<String> classes) {
        // The control of a reused expand item is disposed before the new composite is attached, so
        // repeated setComponents calls don't pile up controls.
        ExpandItem item = expandBarExtension.getItem(groupName);
        Control oldComposite = null;
        if (item != null) {
            oldComposite = item.getControl();
            if (oldComposite != null) {
                oldComposite.dispose();
            }
        }
        Composite composite = createGroupComposite(expandBarExtension.getExpandBar(), groupName, classes);
        expandBarExtension.setItem(groupName, composite, true);
    }

    private Composite createGroupComposite(Composite parent, String groupName, List<String> classes) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setBackground(parent.getBackground());
        composite.setLayout(new FillLayout(SWT.VERTICAL));
        // Only the group named "Project components" is shown as a text list; every other group is
        // an icon grid.
        createComponentsGroup(composite, classes, "Project components".equals(groupName));
        return composite;
    }

    /**
     * Both lookups read data stored on the widget under fixed keys and return null when none was
     * stored.
     */
    private String getComponentClassName(Widget control) {
        return (String) control.getData("componentClassName");
    }

    private String getComponentDisplayName(Widget control) {
        return (String) control.getData("componentName");
    }

    private void registerDragSupport(AbstractPaletteGroup group) {
        final TextTransfer tf = TextTransfer.getInstance();
        // All three operations are offered, but dragSetData reports DROP_COPY in every case it
        // handles.
        int operations = DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_LINK;
        DragSourceAdapter dragSourceAdapter = new DragSourceAdapterExtension(tf);
        group.addDragSupport(operations, new Transfer[] { tf, PlainTextTransfer.getInstance() }, dragSourceAdapter);
    }

    private void registerMouseListener(AbstractPaletteGroup group) {
        group.addMouseListener(mouseListener);
        group.addMouseTrackListener(mouseTrackListener);
    }

    /**
     * Wraps the status label in rootPanel that shows the hovered component's display name.
     */
    private static class ComponentStatus {
        private Label label;

        public ComponentStatus(Composite parent) {
            label = new Label(parent, SWT.TRANSPARENT);
            label.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_BLACK));
        }

        public void setComponentName(String name) {
            // Null clears the label; pack and the parent's layout then resize the label to fit the
            // new text.
            if (name == null) {
                name = "";
            }
            label.setText(name);
            label.pack();
            label.getParent().layout();
        }
    }

    private final class DragSourceAdapterExtension extends DragSourceAdapter {
        private final TextTransfer tf;

        private DragSourceAdapterExtension(TextTransfer tf) {
            this.tf = tf;
        }

        @Override
        public void dragSetData(DragSourceEvent event) {
            // Data is filled only for the two text transfer types; a delegate must be set before
            // any drag, since it is called here without a null check.
            super.dragSetData(event);
            if (tf.isSupportedType(event.dataType)
                    || PlainTextTransfer.getInstance().isSupportedType(event.dataType)) {
                String data = getComponentClassName(((DragSource) event.getSource()).getControl());
                event.data = delegate.getSnippet(data);
                event.detail = DND.DROP_COPY;
            }
        }

        @Override
        public void dragStart(DragSourceEvent event) {
            super.dragStart(event);
            // The drag image is this project's icon for the dragged component class.
            String data = getComponentClassName(((DragSource) event.getSource()).getControl());
            // The dragged component's snippet is also published to the editor controller for drops
            // that don't read the transfer data.
            EditorController.setCurrentHTML5DraggedComponent(delegate.getSnippet(data));
            event.image = ViewUtil.getComponentIcon(project, data);
        }
    }

    private final class MouseAdapterExtension extends MouseAdapter {
        @Override
        public void mouseDoubleClick(MouseEvent e) {
            // Double clicks that arrive before setDelegate are ignored.
            if (delegate != null) {
                String className = getComponentClassName(e.widget);
                delegate.addComponent(className);
            }
        }
    }

    private final class MouseTrackAdapterExtension extends MouseTrackAdapter {
        @Override
        public void mouseEnter(MouseEvent e) {
            // Entering an item shows its display name, and leaving any item clears the label.
            componentStatus.setComponentName(getComponentDisplayName(e.widget));
        }

        @Override
        public void mouseExit(MouseEvent e) {
            componentStatus.setComponentName(null);
        }

    }
}
