/*
 * Shows the properties of the selected design component in a two-column name/value table and
 * writes edited values back to the design model. Selection events and model property-change events
 * queue a reload on the UI thread. Each queued reload carries a condition that drops it if the
 * selection has moved to another component. Design source changes clear the table instead. A
 * reload resets the editors of the rows being replaced, rebuilds a sorted list of the supported
 * properties inside a model read operation, and then fires a data change. An edit starts with
 * Enter or a double-click; getCellEditor records the row's property and the current component. The
 * property editor signals completion through its listener into editingStopped, which goes through
 * the table model's setValueAt to setEditingPropertyValue for validation and the model write. The
 * table follows selection and model changes only between attachListeners and detachListeners.
 */
package com.vaadin.designer.intellij.properties;

import com.intellij.codeInsight.hint.HintManager;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.util.Condition;
import com.intellij.ui.DoubleClickListener;
import com.intellij.ui.table.JBTable;
import com.vaadin.designer.intellij.Messages;
import com.vaadin.designer.intellij.editor.VaadinDesignWebEditor;
import com.vaadin.designer.intellij.outline.OutlinePanel;
import com.vaadin.designer.intellij.properties.editor.PropertyEditor;
import com.vaadin.designer.intellij.properties.editor.PropertyEditorListener;
import com.vaadin.designer.intellij.util.DesignUtil;
import com.vaadin.designer.model.DesignComponent;
import com.vaadin.designer.model.DesignInvalidChangeException;
import com.vaadin.designer.model.DesignModel;
import com.vaadin.designer.model.DesignModel.DesignComponentId;
import com.vaadin.designer.model.DesignModel.DesignModelReadAccess;
import com.vaadin.designer.model.DesignModelChangeListener;
import com.vaadin.designer.model.DesignModelEvent;
import com.vaadin.designer.model.DesignModelReadOperation;
import com.vaadin.designer.model.DesignSourceChange;
import com.vaadin.designer.model.DesignSourceChangeListener;
import com.vaadin.designer.model.ModelPropertyValidationResult;
import com.vaadin.designer.services.SelectionService;
import com.vaadin.designer.services.SelectionService.Selection;
import com.vaadin.designer.services.ServiceFactory;
import com.vaadin.designer.services.info.PropertyComparator;
import com.vaadin.designer.services.model.ModelService;
import com.vaadin.designer.ui.info.properties.PropertyUtil;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Properties table.
 */
public class PropertiesTable extends JBTable {
    /**
     * Receives debug messages when a service or model is missing, and the exceptions from failed
     * edits.
     */
    private static final Logger LOGGER = Logger.getInstance(
            PropertiesTable.class);

    /**
     * Indexed by NAME_COLUMN and VALUE_COLUMN; its length of 2 is the table's column count.
     */
    private static final String[] COLUMN_NAMES = { "Name", "Value" };
    private static final int NAME_COLUMN = 0;
    private static final int VALUE_COLUMN = 1;

    /**
     * Key that links the focused-component Enter binding in the input map to StartEditingAction in
     * the action map.
     */
    private static final String EDIT_ACTION = "EditOnEnter";


    // The model
    private final AbstractTableModel model;

    // Properties shown in the UI
    private final transient List<DesignerProperty> properties = new ArrayList<>();

    // The parent panel
    private final OutlinePanel parent;

    // Cell editor
    private final PropertyCellEditor cellEditor = new PropertyCellEditor();

    // Property editor listener
    private final transient PropertyEditorListener propertyEditorListener = new PropertyTableEditorListener();

    // The designer property to be updated
    private transient DesignerProperty editingProperty;

    // The component whose properties are shown
    private transient DesignComponentId currentComponentId;

    /**
     * Every selection change queues a reload for the newly selected component; the about-to-change
     * notification is ignored.
     */
    private final transient SelectionService.SelectionListener selectionListener
            = new SelectionService.SelectionListener() {
        @Override
        public void onSelectionChange(SelectionService.SelectionEvent event) {
            setPropertiesFromSelection(event.getSelection());
        }

        @Override
        public void onSelectionAboutToChange(SelectionService.SelectionEvent event) {
        }
    };

    private final transient DesignModelChangeListener modelListener
            = new DesignModelChangeListener() {
        @Override
        public void onModelChanged(DesignModelEvent event) {
            // Only events that carry a property change trigger a reload, and only while a
            // component is shown; after clearLater has set currentComponentId to null, such events
            // are ignored until the next selection.
            if (currentComponentId != null && PropertyUtil.hasPropertyChangeEvent(event)) {
                // The expiry condition is built here but evaluated when the queued runnable is
                // due, so the reload is dropped if the selection has moved away from the shown
                // component by then.
                setPropertiesLaterUnless(
                        currentComponentId,
                        hasSelectionExpired(currentComponentId));
            }
        }
    };

    private final transient DesignSourceChangeListener designSourceChangeListener
            = new DesignSourceChangeListener() {
        @Override
        public void onSourceChange(DesignSourceChange info) {
            // Any source change empties the table, whichever component is shown.
            clearLater();
        }
    };

    // Component which is currently under editing
    private transient DesignComponentId editedComponentId;

    /**
     * Creates a new properties table.
     */
    public PropertiesTable(OutlinePanel parent) {
        this.parent = parent;

        // The model is a view over the properties list, so rows exist only after setProperties has
        // filled that list and fired a data change.
        model = new PropertyTableModel();
        setModel(model);

        ActionMap actionMap = getActionMap();
        InputMap inputMap = getInputMap(WHEN_FOCUSED);
        InputMap ancestorMap = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        actionMap.put(EDIT_ACTION, new StartEditingAction());
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), EDIT_ACTION);
        // JTable binds Enter in the ancestor map to move to the next row; removing that binding
        // leaves only the focused binding above, so Enter starts editing instead.
        ancestorMap.remove(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));

        addDoubleClickEdit();
    }

    /**
     * Attaches listeners required by the properties table.
     */
    public void attachListeners() {
        // Both the selection service and the model are looked up through the parent's service
        // factory id; if either is missing, only a debug message is logged and that listener is
        // not registered.
        addSelectionListener();
        addModelListeners();
    }

    /**
     * Detaches listeners added to the properties table.
     */
    public void detachListeners() {
        removeSelectionListener();
        removeModelListeners();
    }

    @Override
    public String getToolTipText(@NotNull MouseEvent e) {
        java.awt.Point p = e.getPoint();
        int rowIndex = rowAtPoint(p);

        // Get default tooltip for cell
        String tooltipText = super.getToolTipText(e);

        // rowAtPoint gives -1 outside the rows, and -1 must not reach properties.get.
        if (rowIndex == -1) {
            // Don't show a tooltip unless this is a cell within the table
            return tooltipText;
        }

        // Model row i is properties.get(i), so the view row index is used directly as a list
        // index.
        DesignerProperty designerProperty = properties.get(rowIndex);
        if (designerProperty != null) {
            String propertyTooltipText = designerProperty.getTooltipText();
            // A blank property tooltip keeps the default cell tooltip instead of showing empty
            // text.
            tooltipText = StringUtils.isNotBlank(propertyTooltipText) ?
                    propertyTooltipText :
                    tooltipText;
        }

        return tooltipText;
    }

    private void addSelectionListener() {
        SelectionService selectionService = getSelectionService();
        if (selectionService != null) {
            selectionService.addSelectionListener(selectionListener);
        } else {
            LOGGER.debug("SelectionListener was not added because selectionService == null");
        }
    }

    private void addModelListeners() {
        DesignModel model = getDesignModel();
        if (model != null) {
            model.addChangeListener(modelListener);
            model.addDesignSourceChangeListener(designSourceChangeListener);
        } else {
            LOGGER.debug("Listeners were not added to model because model == null");
        }
    }

    private void removeSelectionListener() {
        SelectionService selectionService = getSelectionService();
        if (selectionService != null) {
            selectionService.removeSelectionListener(selectionListener);
        } else {
            LOGGER.debug("SelectionListener was not removed because selectionService == null");
        }
    }

    private void removeModelListeners() {
        DesignModel model = getDesignModel();
        if (model != null) {
            model.removeChangeListener(modelListener);
            model.removeDesignSourceChangeListener(designSourceChangeListener);
        } else {
            LOGGER.debug("Listeners were not removed from model because model == null");
        }
    }

    /**
     * Returns null when no selection service is registered under the parent's id; callers check
     * for this.
     */
    private @Nullable SelectionService getSelectionService() {
        return ServiceFactory.getService(parent.getServiceFactoryId(), SelectionService.class);
    }

    /**
     * Sets source component ID.
     *
     * @param componentId model component ID.
     */
    private void setSource(@NotNull DesignComponentId componentId) {
        // resetEditorsState must run before setProperties, because setProperties clears the list;
        // in this order the editors of the rows being replaced are the ones reset.
        resetEditorsState();
        setProperties(componentId);
        refreshTable(componentId);
    }

    /**
     * Sets properties.
     * <p>
     * Contract:
     * componentId!= null
     * properties!= null
     * properties are sorted
     *
     * @param componentId component model id.
     */
    private void setProperties(@NotNull DesignComponentId componentId) {
        // Cleared before the read, so a component id that no longer resolves leaves the table
        // empty.
        properties.clear();
        // The component and its property metadata are read inside a model read operation.
        getDesignModel().invoke(new DesignModelReadOperation() {
            @Override
            public void execute(DesignModelReadAccess access) {
                final DesignComponent component = access.getComponent(componentId);
                if (component == null) {
                    return;
                }

                for (String propertyName : component.getProperties()) {
                    boolean isPropertyDisabled = component.isPropertyDisabled(propertyName);
                    String tooltipText = component.getPropertyTooltip(propertyName);
                    DesignerProperty designerProperty = new DesignerProperty(propertyName, component,
                            isPropertyDisabled, tooltipText);
                    // Properties that DesignerProperty reports as unsupported get no row at all.
                    if (designerProperty.isSupported()) {
                        properties.add(designerProperty);
                    }
                }
            }
        });
        // Sort properties
        Collections.sort(properties, new DesignerPropertyComparator());
    }

    private void refreshTable(final DesignComponentId componentId) {
        // Compared before currentComponentId is overwritten; two null ids count as the same
        // component.
        boolean sameComponent = Objects.equals(currentComponentId, componentId);

        currentComponentId = componentId;

        model.fireTableDataChanged();

        // If component changed scroll table to top
        if (!sameComponent) {
            // A reload of the same component, for example after a property edit, keeps the scroll
            // position; only a switch to another component scrolls to the first row.
            scrollToTop();
        }
    }

    private void resetEditorsState() {
        for (DesignerProperty property : properties) {
            property.getEditor().reset();
        }
    }

    /**
     * Clears the properties later on the UI thread.
     */
    private void clearLater() {
        // Queued without an expiry condition, so it always runs. refreshTable(null) makes the
        // model listener ignore later events until a new selection arrives.
        ApplicationManager.getApplication().invokeLater(new Runnable() {
            @Override
            public void run() {
                properties.clear();
                refreshTable(null);
            }
        });
    }


    /**
     * Reloads the properties from the current selection.
     */
    public void reload() {
        // A missing service is treated like an empty selection, so the table is cleared.
        SelectionService service = getSelectionService();
        Selection selection = service == null ? null : service.getSelection();
        setPropertiesFromSelection(selection);
    }

    /**
     * Sets the properties of the given component later on the UI thread,
     * unless the given condition has become true by then.
     */
    private void setPropertiesLaterUnless(final DesignComponentId componentId,
                                          Condition condition) {
        // IntelliJ's invokeLater with an expiry condition skips the runnable if the condition is
        // true when it is due.
        ApplicationManager.getApplication().invokeLater(new Runnable() {
            @Override
            public void run() {
                setSource(componentId);
            }
        }, condition);
    }

    /**
     * Defines a condition to stop model event processing that might be
     * invalidated by a new selection.
     */
    private Condition hasSelectionExpired(final DesignComponentId componentId) {
        return new Condition() {
            public boolean value(Object o) {
                // Example: the user selects A and then quickly selects B; when A's queued reload
                // is due, the selection is B, the condition is true, and only B's reload runs.
                return getDesignModel() == null
                        || !Objects.equals(getSelectionService().getSelection().get(), componentId);
            }
        };
    }

    /**
     * JTable calls this while editCellAt is starting an edit; a single shared PropertyCellEditor
     * serves every row, with its content taken from editingProperty.
     */
    @Override
    public TableCellEditor getCellEditor(int row, int column) {
        // Cache the ID of the component being edited so we know when we return
        // to editingStopped if the user has changed selection.
        editedComponentId = currentComponentId;

        // Initialize the current selected cell's editor from the corresponding
        // DesignerProperty instance of the row.
        editingProperty = properties.get(row);

        return cellEditor;
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        // Only the value column can have a type-specific renderer; the name column and properties
        // without a custom renderer use the default.
        if (column == VALUE_COLUMN) {
            DesignerProperty property = properties.get(row);
            TableCellRenderer renderer = property.getRenderer();
            if (renderer != null) {
                return renderer;
            }
        }

        return super.getCellRenderer(row, column);
    }

    @Override
    public void editingStopped(ChangeEvent e) {
        // Reached through the property editor's editingDone. setValueAt converts the view cell to
        // the model, and the model then calls setEditingPropertyValue.
        PropertyEditor editor = editingProperty.getEditor();
        try {
            Object value = editor.getValue();
            setValueAt(value, editingRow, editingColumn);
        } catch (Exception ex) {
            LOGGER.debug(ex);
            // Exceptions from reading the editor value or applying it are shown to the user as an
            // info message.
            com.intellij.openapi.ui.Messages.showInfoMessage(ex.getMessage(),
                    Messages.PROPERTY_EDITOR_ERROR_TITLE);
        } finally {
            // Runs even after a failure, so the editor component is always removed and the cached
            // edited component is cleared.
            removeEditor();
            editedComponentId = null;
        }
    }

    private void addDoubleClickEdit() {
        new DoubleClickListener() {
            @Override
            protected boolean onDoubleClick(MouseEvent e) {
                // For a double-click below the last row, rowAtPoint returns -1; editCellAt returns
                // false for an out-of-range row, so nothing is edited.
                int row = rowAtPoint(e.getPoint());
                startEditing(row);
                // Returning true marks the double-click as handled.
                return true;
            }
        }.installOn(this);
    }

    private void startEditing(int row) {
        // VALUE_COLUMN is a model index; converting it keeps the edit on the value cell if the
        // columns have been reordered.
        editCellAt(row, convertColumnIndexToView(VALUE_COLUMN));
    }

    private void scrollToTop() {
        // Makes the rectangle of the first cell visible, which scrolls the enclosing viewport to
        // the top.
        scrollRectToVisible(getCellRect(0, 0, true));
    }

    private void setEditingPropertyValue(Serializable value) {
        // Without a service provider for this panel, the edit is dropped silently.
        if (!ServiceFactory.isProviderAvailable(parent.getServiceFactoryId())) {
            return;
        }

        if (Objects.equals(editingProperty.getValue(), value)) {
            // Don't update property when value hasn't changed.

            // Note: this is also prevents issues caused by editingStopped
            // being called more than once as we cannot be sure we can reliably
            // remove an editor in all scenarios depending on user actions and
            // data availability.
            return;
        }

        // Resolve edited component ID, taking into account that the selection
        // may have changed since editing started.
        boolean wasSelectionChanged = editedComponentId != null
                && !Objects.equals(currentComponentId, editedComponentId);
        // Example: an edit starts on component A (editedComponentId = A), and the selection moves
        // to B before the commit (currentComponentId = B); the value is then written to A. If no
        // edit was started through getCellEditor, editedComponentId is null and the current
        // component is used.
        DesignComponentId componentId = wasSelectionChanged
                ? editedComponentId
                : currentComponentId;

        ModelPropertyValidationResult validationResult = PropertyUtil.validate(
                componentId, editingProperty.getName(), value);
        // A value that fails validation produces a warning dialog and is never sent to the model.
        if (!validationResult.isSuccess()) {
            com.intellij.openapi.ui.Messages.showWarningDialog(parent.getProject(),
                    validationResult.getMessage(),
                    editingProperty.getTitle());
            return;
        }

        try {

            // The panel's listeners are detached while the previously edited component is changed.
            // Both the success path and the rejected-change path reattach them and rebuild the
            // outline.
            if (wasSelectionChanged) {
                // Detach panel listeners while the previously edited
                // component is changed
                parent.detachListeners();
            }

            // Trigger model change
            PropertyUtil.setPropertyValue(componentId,
                    editingProperty.getName(), value);

            if (wasSelectionChanged) {
                // Bring listeners back alive and update the outline.
                parent.attachListeners();
                parent.initOutlineModel();
            }

            // Update my internal model
            editingProperty.setValue(value);
        } catch (DesignInvalidChangeException e) {
            if (wasSelectionChanged) {
                // Bring listeners back alive and update the outline.
                parent.attachListeners();
                parent.initOutlineModel();
            }
            LOGGER.debug(e);
            showErrorHintInEditor(e.getMessage());
            com.intellij.openapi.ui.Messages.showErrorDialog(parent.getProject(), e.getMessage(),
                    editingProperty.getTitle());
        }
    }

    /*
     * Shows passed message as an error hint in the editor of the active designer
     */
    private void showErrorHintInEditor(String message) {
        // The hint goes to the first editor that shows the active designer's document; without an
        // active designer, only a debug message is logged.
        VaadinDesignWebEditor activeDesigner = DesignUtil.getActiveDesigner(parent.getProject());
        if ( activeDesigner != null) {
            Document document = activeDesigner.getDocument();
            Editor editor = EditorFactory.getInstance().getEditors(document, parent.getProject())[0];
            HintManager.getInstance().showErrorHint(editor, message);
        } else {
            LOGGER.debug("Error hint could not be shown because activeDesigner == null");
        }
    }

    private DesignModel getDesignModel() {
        // The model comes from the ModelService registered under the parent's service factory id.
        ModelService<DesignModel> modelService = ServiceFactory.getService(parent.getServiceFactoryId(), ModelService.class);
        return modelService.getModel();
    }

    private void setPropertiesFromSelection(Selection selection) {
        // A null selection clears the table. Otherwise, a reload guarded by the same expiry check
        // is queued for the selected component.
        if (selection != null) {
            final DesignComponentId componentId = getDesignComponentId(selection);
            setPropertiesLaterUnless(componentId,
                    hasSelectionExpired(componentId));
        } else {
            clearLater();
        }
    }

    /**
     * Gets the component id corresponding to the given selection.
     *
     * @param selection the selection
     * @return the model id
     */
    private DesignComponentId getDesignComponentId(Selection selection) {
        // The selection's content is cast to a DesignComponentId.
        return selection == null ?
                null :
                (DesignComponentId) selection.get();
    }

    /**
     * A comparator for designer properties which delegates to a
     * {@link PropertyComparator}.
     */
    private static class DesignerPropertyComparator
            implements Comparator<DesignerProperty>, Serializable {
        /**
         * Orders rows by the underlying model properties, not by their titles.
         */
        private final PropertyComparator propertyComparator;

        public DesignerPropertyComparator() {
            propertyComparator = new PropertyComparator();
        }

        @Override
        public int compare(DesignerProperty first, DesignerProperty second) {
            return propertyComparator.compare(first.getProperty(),
                    second.getProperty());
        }
    }

    /**
     * The cell editor for properties editing.
     */
    private class PropertyCellEditor extends AbstractCellEditor
            implements TableCellEditor {

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value,
                                                     boolean isSelected,
                                                     int row, int column) {
            // The listener is set each time an edit starts, so editingDone from this editor
            // reaches this table's editingStopped.
            PropertyEditor editor = editingProperty.getEditor();
            editor.setListener(propertyEditorListener);
            return editor.getComponent(editingProperty);
        }

        @Override
        public Object getCellEditorValue() {
            // Reads the value from the editor of the row recorded in getCellEditor.
            return editingProperty.getEditor().getValue();
        }
    }

    /**
     * The model for the properties table.
     */
    private class PropertyTableModel extends AbstractTableModel {
        @Override
        public int getColumnCount() {
            return COLUMN_NAMES.length;
        }

        @Override
        public int getRowCount() {
            return properties.size();
        }

        @Override
        public Object getValueAt(int row, int column) {

            // Any column other than NAME_COLUMN returns the property value.
            DesignerProperty property = properties.get(row);
            if (column == NAME_COLUMN) {
                return property.getTitle();
            } else {
                return property.getValue();
            }

        }


        @Override
        public void setValueAt(Object newValue, int row, int column) { setEditingPropertyValue((Serializable) newValue);
        }

        @Override
        public String getColumnName(int column) {
            return COLUMN_NAMES[column];
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Only the value column can be edited; the name column is read-only.
            return columnIndex == VALUE_COLUMN;
        }

    }

    /**
     * Listener for stop editing events.
     */
    private class PropertyTableEditorListener implements PropertyEditorListener {
        @Override
        public void editingDone(PropertyEditor editor) {
            // Routes the editor's completion signal into the table's normal stop-editing path.
            editingStopped(new ChangeEvent(editor));
        }
    }

    /**
     * Action to start editing.
     */
    private class StartEditingAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            int selectedRow = getSelectedRow();
            // Enter does nothing while a cell is already being edited or when no row is selected.
            if (isEditing() || selectedRow == -1) {
                return;
            }
            startEditing(selectedRow);

        }
    }
}
