/*
 * Builds a toolbar popup that holds the editor's layout settings: rulers, drag guidelines,
 * snapping to objects or grid, snapping distance and grid type with its size scales. It also keeps
 * those widgets in step with the editor's EditorProperties. The constructor must build the widgets
 * first, then seed the grid scales, then attach listeners, and only then register for editor and
 * popup events. Widget edits write to the properties right away, except snapping distance, which
 * is written when the popup closes. Model changes read the values back through revealValues. A
 * grid is stored as a comma-separated string such as "RegularGrid,20" or "ColumnGrid,20,60", and
 * null means no grid.
 */
package com.vaadin.designer.eclipse.editors;

import com.vaadin.designer.eclipse.util.DefaultPopupToolItem;
import com.vaadin.designer.i18n.Messages;
import com.vaadin.designer.model.EditorProperties;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.ToolBar;

/**
 * Its only job is to create a SettingsPopup when the toolbar asks for its item.
 */
public class DesignSettingsActionItem extends EditorToolBarController.VaadinEditorActionItem {

    /**
     * Visual representation of the action.
     * 
     * 
     */
    private class SettingsPopup extends DefaultPopupToolItem implements VaadinEditorListener, IPropertyChangeListener {

        /**
         * These labels are the combo's elements and also the values that bind, parseGrid and
         * showGridModifiers compare against, so renaming one changes what those comparisons match.
         */
        private static final String     COLUMN_GRID = "Column Grid";

        private static final String     NO_GRID = "Disabled";

        private static final String     REGULAR_GRID = "Regular Grid";

        private Composite               body;

        private Scale                   columnWidth;

        private Scale                   gridSize;

        private ComboViewer             gridType;

        private Scale                   gutterWidth;

        private Label                   lblColumnWidth;

        private Label                   lblGridSize;

        private Label                   lblGutterWidth;

        /**
         * This is a cached reference, assigned only in onEditorModelChanged and null until then.
         * The grid, scale and snapping-distance code reads this field, while the checkbox
         * listeners fetch the properties from the controller on each click.
         */
        private EditorProperties        properties;

        /**
         * The RowData objects are kept so that showGridModifiers can flip their exclude flag. That
         * drops hidden controls out of the RowLayout instead of leaving empty space.
         */
        private RowData                 rdColumnWidth;

        private RowData                 rdGridSize;

        private RowData                 rdGutterWidth;

        private RowData                 rdLblColumnWidth;

        private RowData                 rdLblGridSize;

        private RowData                 rdLblGutterWidth;

        private Button                  showGuidelines;

        private Button                  showRulers;

        private Scale                   snappingDistance;

        private Button                  snapToGrid;

        private Button                  snapToObjects;

        public SettingsPopup(ToolBar toolBar) {
            super(toolBar);
            toolItem.setImage(getIcon(toolBar, "icon cog"));
            toolItem.setToolTipText(Messages.Toolbar_page_settings);
            // initControls must run first because every later step touches the widgets it creates.
            // The defaults are set before bind so that seeding the scales fires no listener that
            // writes to the properties.
            initControls();
            revealDefaultValues();
            bind();
            getVaadinEditorPart().addVaadinEditorListener(this);
            getPopup().addPropertyChangeListener(this);
        }

        @Override
        public void onEditorModeChanged(EditorMode mode) {
            // empty
        }

        @Override
        public void onEditorModelChanged(EditorModelChangeEvent event) {
            // The properties are fetched again because the event may carry a new controller, and
            // revealValues reads from this field.
            properties = getVaadinEditorPart().getController().getProperties();
            revealValues();
        }

        @Override
        public void propertyChange(PropertyChangeEvent event) {
            // Moving the scale writes nothing. Instead, when a popup property changes while the
            // popup is hidden, the scale value is written if it differs. For example, stored 5 and
            // scale 12 calls setSnappingDistance(12), while stored 12 and scale 12 writes nothing.
            int currentDistance = properties.getSnappingDistance();
            if (!getPopup().isVisible() && currentDistance != snappingDistance.getSelection()) {
                properties.setSnappingDistance(snappingDistance.getSelection());
            }
        }

        private void bind() {
            showRulers.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                    getVaadinEditorPart().getController().getProperties().setRulersVisible(showRulers.getSelection());
                }
            });
            showGuidelines.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                    getVaadinEditorPart().getController().getProperties().setMovingGuides(showGuidelines.getSelection());
                }
            });
            snapToObjects.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    getVaadinEditorPart().getController().getProperties()
                            .setSnapToObject(snapToObjects.getSelection());
                }
            });
            snapToGrid.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                    getVaadinEditorPart().getController().getProperties()
                            .setSnapToGrid(snapToGrid.getSelection());
                }
            });
            gridType.addSelectionChangedListener(new ISelectionChangedListener() {

                // Holds the last selection handled, so that an identical selection returns early
                // without writing the grid again.
                private IStructuredSelection currentSelection;

                @Override
                public void selectionChanged(SelectionChangedEvent event) {
                    IStructuredSelection selection = (IStructuredSelection) event.getSelection();
                    if (selection.equals(currentSelection)) {
                        return;
                    }
                    currentSelection = selection;
                    // Builds the grid string from the scales. Regular with size 20 gives
                    // "RegularGrid,20". Column with gutter 20 and column 60 gives
                    // "ColumnGrid,20,60". "Disabled", or anything else, stores null.
                    String grid = (String) selection.getFirstElement();
                    showGridModifiers(grid);
                    if (REGULAR_GRID.equals(grid)) {
                        properties.setGrid("RegularGrid," + gridSize.getSelection());
                    } else if (COLUMN_GRID.equals(grid)) {
                        properties.setGrid("ColumnGrid," + gutterWidth.getSelection() + ","
                                + columnWidth.getSelection());
                    } else {
                        properties.setGrid(null);
                    }
                }
            });
            // Each scale move writes the whole grid string again, not only the changed number.
            gridSize.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                    properties.setGrid("RegularGrid," + gridSize.getSelection());
                }
            });
            columnWidth.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                    // Gutter comes before column width to match the split indexes 1 and 2 that
                    // parseGrid reads.
                    properties.setGrid("ColumnGrid," + gutterWidth.getSelection() + "," + columnWidth.getSelection());
                }
            });
            gutterWidth.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                    properties.setGrid("ColumnGrid," + gutterWidth.getSelection() + "," + columnWidth.getSelection());
                }
            });
        }

        private void initControls() {
            // The body is a child of the popup's shell, so showGridModifiers can repack that shell
            // to fit this content.
            body = new Composite(getPopup().getShell(), SWT.BORDER);
            GridLayout gl_parent = new GridLayout(1, false);
            gl_parent.marginBottom = 5;
            gl_parent.marginTop = 5;
            gl_parent.marginRight = 5;
            gl_parent.marginLeft = 5;
            body.setLayout(gl_parent);
            Label lblSettings = new Label(body, SWT.NONE);
            // Builds a 10-point bold version of the label's current font for the heading.
            lblSettings.setFont(FontDescriptor.createFrom(lblSettings.getFont()).setHeight(10).withStyle(SWT.BOLD)
                    .createFont(lblSettings.getDisplay()));
            lblSettings.setText("Settings");
            Group group = new Group(body, SWT.NONE);
            group.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
            group.setLayout(new RowLayout(SWT.VERTICAL));
            showRulers = new Button(group, SWT.CHECK);
            showRulers.setText("Show Rulers");
            showGuidelines = new Button(group, SWT.CHECK);
            showGuidelines.setText("Show guidelines while dragging");
            Group snappingGroup = new Group(body, SWT.NONE);
            snappingGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
            snappingGroup.setLayout(new RowLayout(SWT.VERTICAL));
            snapToObjects = new Button(snappingGroup, SWT.CHECK);
            snapToObjects.setText("Snap to objects");
            snapToGrid = new Button(snappingGroup, SWT.CHECK);
            snapToGrid.setText("Snap to grid");
            Label lblSnappingDistance = new Label(snappingGroup, SWT.NONE);
            lblSnappingDistance.setText("Snapping distance");
            // No minimum or maximum is set here, so this scale keeps SWT's default range.
            snappingDistance = new Scale(snappingGroup, SWT.NONE);
            snappingDistance.setLayoutData(new RowData(300, SWT.DEFAULT));
            Group gridGroup = new Group(body, SWT.NONE);
            gridGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
            gridGroup.setLayout(new RowLayout(SWT.VERTICAL));
            Label lblGrid = new Label(gridGroup, SWT.NONE);
            lblGrid.setText("Grid");
            gridType = new ComboViewer(gridGroup, SWT.NONE);
            gridType.setContentProvider(ArrayContentProvider.getInstance());
            // The order of this array sets the order of the entries in the combo.
            gridType.setInput(new String[] { NO_GRID, REGULAR_GRID, COLUMN_GRID });
            lblGridSize = new Label(gridGroup, SWT.NONE);
            lblGridSize.setText("Grid size");
            rdLblGridSize = new RowData();
            lblGridSize.setLayoutData(rdLblGridSize);
            gridSize = new Scale(gridGroup, SWT.NONE);
            rdGridSize = new RowData(300, SWT.DEFAULT);
            gridSize.setLayoutData(rdGridSize);
            // The ranges are 2 to 100 for grid size, 2 to 250 for column width, and 0 to 250 for
            // gutter width.
            gridSize.setMinimum(2);
            gridSize.setMaximum(100);
            lblColumnWidth = new Label(gridGroup, SWT.NONE);
            lblColumnWidth.setText("Column width");
            rdLblColumnWidth = new RowData();
            lblColumnWidth.setLayoutData(rdLblColumnWidth);
            columnWidth = new Scale(gridGroup, SWT.NONE);
            rdColumnWidth = new RowData(300, SWT.DEFAULT);
            columnWidth.setLayoutData(rdColumnWidth);
            columnWidth.setMinimum(2);
            columnWidth.setMaximum(250);
            lblGutterWidth = new Label(gridGroup, SWT.NONE);
            lblGutterWidth.setText("Gutter width");
            rdLblGutterWidth = new RowData();
            lblGutterWidth.setLayoutData(rdLblGutterWidth);
            gutterWidth = new Scale(gridGroup, SWT.NONE);
            rdGutterWidth = new RowData(300, SWT.DEFAULT);
            gutterWidth.setLayoutData(rdGutterWidth);
            gutterWidth.setMinimum(0);
            gutterWidth.setMaximum(250);
        }

        /**
         * Turns a stored grid string back into widget state. The visibility of the modifiers is
         * set first from the string's prefix. Then the scales are set before the combo selection,
         * because the combo's listener rebuilds the grid string from the scale values, so this
         * order writes back the same string. For example, "ColumnGrid,10,80" sets gutter 10 and
         * column 80, then selects "Column Grid". A null value or "Disabled" selects "Disabled",
         * and any other prefix hides every modifier and selects nothing.
         */
        private void parseGrid(String grid) {
            showGridModifiers(grid == null ? null : grid.startsWith("RegularGrid") ? REGULAR_GRID
                    : grid.startsWith("ColumnGrid") ? COLUMN_GRID : grid);
            if (grid == null || grid.equals(NO_GRID)) {
                gridType.setSelection(new StructuredSelection(new String[] { NO_GRID }));
            } else {
                if (grid.startsWith("RegularGrid")) {
                    gridSize.setSelection(Integer.parseInt(grid.split(",")[1]));
                    gridType.setSelection(new StructuredSelection(new String[] { REGULAR_GRID }));
                } else if (grid.startsWith("ColumnGrid")) {
                    gutterWidth.setSelection(Integer.parseInt(grid.split(",")[1]));
                    columnWidth.setSelection(Integer.parseInt(grid.split(",")[2]));
                    gridType.setSelection(new StructuredSelection(new String[] { COLUMN_GRID }));
                }
            }
        }

        private void revealDefaultValues() {
            // These defaults give a grid string at once when the user first picks a grid type with
            // nothing stored. For example, choosing "Regular Grid" writes "RegularGrid,20".
            gridSize.setSelection(20);
            gutterWidth.setSelection(20);
            columnWidth.setSelection(60);
        }

        private void revealValues() {
            // Copies every setting from the properties into the widgets. The grid comes last,
            // through parseGrid, which may also rewrite the grid through the combo listener.
            showRulers.setSelection(properties.isRulersVisible());
            showGuidelines.setSelection(properties.isMovingGuides());
            snapToObjects.setSelection(properties.isSnapToObject());
            snapToGrid.setSelection(properties.isSnapToGrid());
            snappingDistance.setSelection(properties.getSnappingDistance());
            parseGrid(properties.getGrid());
        }

        /**
         * The matching scales and labels are shown only for "Regular Grid" or "Column Grid", and
         * null or any other value hides them all. Visibility and exclude are set together: hiding
         * alone would still reserve the space in the layout.
         */
        private void showGridModifiers(String grid) {
            boolean isRegularGrid = REGULAR_GRID.equals(grid);
            lblGridSize.setVisible(isRegularGrid);
            gridSize.setVisible(isRegularGrid);
            rdLblGridSize.exclude = !isRegularGrid;
            rdGridSize.exclude = !isRegularGrid;
            boolean isColumnGrid = COLUMN_GRID.equals(grid);
            lblColumnWidth.setVisible(isColumnGrid);
            columnWidth.setVisible(isColumnGrid);
            lblGutterWidth.setVisible(isColumnGrid);
            gutterWidth.setVisible(isColumnGrid);
            rdLblColumnWidth.exclude = !isColumnGrid;
            rdColumnWidth.exclude = !isColumnGrid;
            rdLblGutterWidth.exclude = !isColumnGrid;
            rdGutterWidth.exclude = !isColumnGrid;
            // Resizes the popup shell so it grows or shrinks with the controls just shown or
            // excluded.
            getPopup().getShell().pack();
        }
    }

    public DesignSettingsActionItem(VaadinEditorPart editorPart) {
        super(editorPart);
    }

    @Override
    public void createItem(ToolBar toolBar) {
        // No reference is kept here, because the popup's constructor registers itself with the
        // editor and with its own popup.
        new SettingsPopup(toolBar);
    }
}
