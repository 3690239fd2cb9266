/*
 * Hosts the component palette: a title panel holding a search field, two view-mode toggle buttons
 * and a stacked content area that shows either a PaletteGridViewer or a PaletteTreeViewer. Each
 * change of search text, each resize and each mode switch ends in filter, which forwards the
 * current text only to the viewer on top of the stack. setComponents pushes the same groups, and
 * setDelegate the same delegate, into both viewers, so a mode switch needs no reload. filterText
 * keeps the last text given to filter so it can be applied again after new groups arrive.
 */
package com.vaadin.designer.eclipse.views.palette;

import com.vaadin.designer.eclipse.util.TitlePanel;
import com.vaadin.designer.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.designer.eclipse.views.utils.ViewUtil;
import com.vaadin.designer.server.ComponentClassGroups;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * Component palette with a search field and switchable grid and list views.
 */
@SuppressWarnings("restriction")
public class ComponentPaletteView extends Composite implements PaletteViewer {
    public enum PaletteViewMode {
        GRID, LIST
    };

    /**
     * Groups from the last setComponents call; null until then, and read here only by
     * getComponents.
     */
    private ComponentClassGroups componentClassGroups;
    private Composite contentPanel;
    private Text searchField;
    private PaletteGridViewer gridViewer;
    private PaletteTreeViewer treeViewer;
    private StackLayout contentLayout;
    /**
     * Text most recently passed to filter, reapplied by setComponents; it starts empty so a
     * setComponents call before any typing still has a value to pass.
     */
    private String filterText = "";
    private Button listButton;
    private Button gridButton;

    /**
     * Mode last chosen through setViewMode; starts as GRID, matching the grid button that
     * initViewModeButtons leaves pressed.
     */
    private PaletteViewMode viewMode = PaletteViewMode.GRID;

    public ComponentPaletteView(final IProject project, Composite parent) {
        super(parent, 16);
        setLayout(new FillLayout(SWT.VERTICAL));

        final TitlePanel titlePanel = new TitlePanel(this);
        titlePanel.getGridLayout().verticalSpacing = 2;

        Composite searchFieldContainer = new Composite(titlePanel, SWT.NONE);
        // Three columns keep the search field and the two toggle buttons from initViewModeButtons
        // in one row, in the order they are created.
        GridLayout gridLayout = new GridLayout(3, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        searchFieldContainer.setLayout(gridLayout);
        searchFieldContainer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        int searchFieldStyle = SWT.SEARCH | SWT.ICON_CANCEL | SWT.ICON_SEARCH;
        if (isYosemiteAndLuna()) {
            searchFieldStyle |= SWT.CENTER;
        }
        searchField = new Text(searchFieldContainer, searchFieldStyle);
        Image image = ViewUtil.getSingleColorImage(getBackground());
        searchField.setBackgroundImage(image);
        searchField.setMessage("Search components");
        searchField.setLayoutData(titlePanel.getTitleLayoutData());
        if (VisualDesignerPluginUtil.isMac()) {
            ViewUtil.addSelectOnFocusToText(searchField);
        }
        // Every edit refilters, and setFilterText reaches filter through this listener as well.
        searchField.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                filter(searchField.getText());
            }
        });

        initViewModeButtons(searchFieldContainer);

        // Refilters on resize because the grid viewer sizes its search results to the content
        // panel's current width; without this the results would keep the size computed for the old
        // width.
        addControlListener(new ControlAdapter() {
            @Override
            public void controlResized(ControlEvent e) {
                filter(searchField.getText());
            }
        });

        contentPanel = new Composite(titlePanel, SWT.NONE);
        contentPanel.setLayoutData(titlePanel.getContentLayoutData());

        // Shows one viewer at a time; topControl stays unset until setViewMode is called, and in
        // that state filter sends text to the grid viewer.
        contentLayout = new StackLayout();
        contentPanel.setLayout(contentLayout);

        gridViewer = new PaletteGridViewer(project, contentPanel);
        treeViewer = new PaletteTreeViewer(project, contentPanel);

    }

    /**
     * True only when VisualDesignerPluginUtil.isYosemite() holds and the Eclipse bundle version
     * string starts with "4.4", so "4.4.2" qualifies and "4.5.0" does not.
     */
    private static boolean isYosemiteAndLuna() {
        if (VisualDesignerPluginUtil.isYosemite()
                && VisualDesignerPluginUtil.getEclipseBundleVersion().startsWith("4.4")) {
            return true;
        }
        return false;
    }

    /* (non-Javadoc)
     * @see com.vaadin.designer.eclipse.views.palette.PaletteViewer#filter(java.lang.String)
     */
    @Override
    public void filter(String text) {
        // The target is chosen by the visible control, not by viewMode, so the hidden viewer keeps
        // its old filter until a mode switch runs filter again.
        filterText = text;
        if (contentLayout.topControl == treeViewer.getControl()) {
            treeViewer.filter(text);
        } else {
            gridViewer.filter(text);
        }
    }

    /**
     * @return the componentClassGroups
     */
    @Override
    public ComponentClassGroups getComponents() {
        return componentClassGroups;
    }

    /* (non-Javadoc)
     * @see com.vaadin.designer.eclipse.views.palette.PaletteViewer#getControl()
     */
    @Override
    public Control getControl() {
        return this;
    }

    /**
     * @return the filterText
     */
    public String getFilterText() {
        return filterText;
    }

    /**
     * @return the viewMode
     */
    public PaletteViewMode getViewMode() {
        return viewMode;
    }

    /* (non-Javadoc)
     * @see com.vaadin.designer.eclipse.views.palette.PaletteViewer#setComponents(com.vaadin.designer.server.ComponentClassGroups)
     */
    @Override
    public void setComponents(ComponentClassGroups componentClassGroups) {
        this.componentClassGroups = componentClassGroups;
        // Both viewers get the groups even though only one is visible, so a later mode switch
        // shows current data.
        gridViewer.setComponents(componentClassGroups);
        treeViewer.setComponents(componentClassGroups);
        // The grid viewer drops its search results with the old groups, so the search is run again.
        filter(filterText);
    }

    /* (non-Javadoc)
     * @see com.vaadin.designer.eclipse.views.palette.PaletteViewer#setDelegate(com.vaadin.designer.eclipse.views.palette.ComponentActionDelegate)
     */
    @Override
    public void setDelegate(ComponentActionDelegate delegate) {
        gridViewer.setDelegate(delegate);
        treeViewer.setDelegate(delegate);
    }

    /**
     * @param filterText
     *            the filterText to set
     */
    public void setFilterText(String filterText) {
        // Setting the field's text fires its modify listener, which calls filter; filterText is
        // updated there, not here.
        searchField.setText(filterText);
    }

    /**
     * @param viewMode
     *            the viewMode to set
     */
    public void setViewMode(PaletteViewMode viewMode) {
        this.viewMode = viewMode;
        // Both toggles are set explicitly because an SWT toggle flips its own selection when
        // clicked; clicking the already pressed grid button would otherwise leave neither button
        // pressed.
        switch (viewMode) {
        case GRID:
            gridButton.setSelection(true);
            listButton.setSelection(false);
            contentLayout.topControl = gridViewer.getControl();
            break;
        case LIST:
            gridButton.setSelection(false);
            listButton.setSelection(true);
            contentLayout.topControl = treeViewer.getControl();
            break;
        default:
            break;
        }
        // layout() makes the StackLayout show the new top control, and the following filter call
        // applies the search text to the viewer that just became visible.
        contentPanel.layout();
        filter(searchField.getText());
    }

    private void initViewModeButtons(Composite parent) {
        // Init. button controlling the view mode
        listButton = new Button(parent, SWT.TOGGLE | SWT.FLAT);
        listButton.setImage(ViewUtil.getToolIcon("icon list"));
        listButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                setViewMode(PaletteViewMode.LIST);
            }
        });

        // Init. button controlling the view mode
        gridButton = new Button(parent, SWT.TOGGLE | SWT.FLAT);
        gridButton.setImage(ViewUtil.getToolIcon("icon grid"));
        gridButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                setViewMode(PaletteViewMode.GRID);
            }
        });

        // Only the grid button starts pressed, matching the GRID default of viewMode; the stack's
        // top control is not set here.
        gridButton.setSelection(true);
    }
}
