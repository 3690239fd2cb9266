/*
 * Acts as the Eclipse property sheet page for a Vaadin editor. It shows one table row per visible
 * property of the component selected in the editor and writes edits back into the editor model. A
 * selection change runs updateSelection and then refreshView, which picks an editor for each
 * property, reads its value and rebuilds both the table input and property2Item. Model change
 * events reach ComponentPropertyHandler, which applies the new value to the live component, reads
 * it back and updates the matching row later on the display thread. selectedComponent and
 * property2Item are shared by the page and its nested classes, so every row operation acts on the
 * current selection.
 */
package com.vaadin.designer.eclipse.views;

import com.vaadin.designer.eclipse.ClassHierarchyReflectiveInfo;
import com.vaadin.designer.eclipse.ClassHierarchyReflectiveInfo.RelationType;
import com.vaadin.designer.eclipse.Theme;
import com.vaadin.designer.eclipse.editors.EditorModelChangeEvent;
import com.vaadin.designer.eclipse.editors.VaadinEditorListener;
import com.vaadin.designer.eclipse.editors.VaadinEditorPart;
import com.vaadin.designer.eclipse.property.editor.CustomPresentationTextPropertyEditor;
import com.vaadin.designer.eclipse.property.editor.DataSourcePropertyEditor;
import com.vaadin.designer.eclipse.property.editor.IconPropertyEditor;
import com.vaadin.designer.eclipse.property.editor.MarginPropertyEditor;
import com.vaadin.designer.eclipse.property.editor.StylePropertyEditor;
import com.vaadin.designer.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.designer.eclipse.views.utils.ViewUtil;
import com.vaadin.designer.model.ComponentModel;
import com.vaadin.designer.model.ComponentNameGenerator;
import com.vaadin.designer.model.ComponentOperation;
import com.vaadin.designer.model.ComponentProperties;
import com.vaadin.designer.model.ComponentProperties.ComponentProperty;
import com.vaadin.designer.model.ComponentProperties.ComponentPropertyType;
import com.vaadin.designer.model.ComponentProperties.EnumComponentProperty;
import com.vaadin.designer.model.ComponentPropertyChange;
import com.vaadin.designer.model.DefaultEditorModelAdapter;
import com.vaadin.designer.model.EditorController;
import com.vaadin.designer.model.EditorModelUtil;
import com.vaadin.designer.model.EditorModelVetoException;
import com.vaadin.designer.model.PropertyValueException;
import com.vaadin.designer.model.VaadinComponentProperties;
import com.vaadin.ui.Component;
import com.vaadin.ui.DateField;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.mutable.MutableObject;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.wb.internal.core.model.property.ITypedProperty;
import org.eclipse.wb.internal.core.model.property.Property;
import org.eclipse.wb.internal.core.model.property.editor.BooleanPropertyEditor;
import org.eclipse.wb.internal.core.model.property.editor.ColorPropertyEditor;
import org.eclipse.wb.internal.core.model.property.editor.DatePropertyEditor;
import org.eclipse.wb.internal.core.model.property.editor.EnumPropertyEditor;
import org.eclipse.wb.internal.core.model.property.editor.EnumerationValuesPropertyEditor;
import org.eclipse.wb.internal.core.model.property.editor.FloatPropertyEditor;
import org.eclipse.wb.internal.core.model.property.editor.IntegerPropertyEditor;
import org.eclipse.wb.internal.core.model.property.editor.PropertyEditor;
import org.eclipse.wb.internal.core.model.property.editor.presentation.ButtonPropertyEditorPresentation;
import org.eclipse.wb.internal.core.model.property.editor.presentation.PropertyEditorPresentation;
import org.eclipse.wb.internal.core.model.property.editor.string.StringPropertyEditor;
import org.eclipse.wb.internal.core.model.property.table.IPropertyExceptionHandler;
import org.eclipse.wb.internal.core.model.property.table.PropertyTable;

/**
 * Properties View displays the property table for the selected object.
 */
public class PropertiesView extends Page implements IPropertySheetPage,
        ISelectionChangedListener {

    private static final int COLUMN_VALUE = 1;

    private static final int COLUMN_NAME = 0;

    private static final Logger LOGGER = Logger.getLogger(PropertiesView.class
            .getCanonicalName());

    /**
     * Shared editor for the alignment property only, built once in the static block from the
     * alignment options.
     */
    private static final EnumerationValuesPropertyEditor ENUMERATION_EDITOR;

    private static final DatePropertyEditor DATE_EDITOR;

    private PropertyTable propertyTable;

    private com.vaadin.designer.model.ComponentModel selectedComponent;

    private ComponentPropertyHandler componentPropertyListener = new ComponentPropertyHandler();

    /**
     * Links each shown property to its table row so that a model change or a name correction can
     * update one row without rebuilding the table. refreshView clears and refills it, and
     * properties marked internal never get an entry.
     */
    private Map<ComponentProperty, DesignerProperty> property2Item = new HashMap<ComponentProperty, DesignerProperty>();

    /**
     * Text editor with a button whose click runs setNameToModel(ComponentModel) on whichever
     * component is selected at the time of the click.
     */
    private final CustomPresentationTextPropertyEditor nameEditor;

    static {
        // Fills a flat array with three slots per alignment option, in the order name, key, name,
        // so two options give six elements.
        Map<Object, String> options = VaadinComponentProperties.ALIGNMENT
                .getOptions();
        Object[] attributeValue = new Object[options.size() * 3];
        int i = 0;
        for (Map.Entry<Object, String> entry : options.entrySet()) {
            String name = entry.getValue();
            attributeValue[i] = name;
            attributeValue[i + 1] = entry.getKey();
            attributeValue[i + 2] = name;
            i += 3;
        }
        ENUMERATION_EDITOR = new EnumerationValuesPropertyEditor(
                attributeValue);

        DATE_EDITOR = new DatePropertyEditor();
    }

    /**
     * The editor is held weakly; getPropertyValue and propertyChange skip the live-component work
     * when the reference has been cleared.
     */
    private WeakReference<VaadinEditorPart> vaadinEditor;

    /**
     * Creates the view for the given editor.
     * 
     * @param editor Editor part.
     */
    public PropertiesView(VaadinEditorPart editor) {
        // With a controller already present, the handler listens to model changes directly.
        // Otherwise it first listens to the editor and attaches itself to the controller when the
        // first model change arrives.
        vaadinEditor = new WeakReference<VaadinEditorPart>(editor);
        if (editor.getController() != null){
            editor.getController().addEditorModelListener(componentPropertyListener);
        } else {
            editor.addVaadinEditorListener(componentPropertyListener);
        }

        // The button toggles the generated name of the selected component, as described in
        // setNameToModel(ComponentModel).
        PropertyEditorPresentation presentation = new ButtonPropertyEditorPresentation() {
            @Override
            protected Image getImage() {
                return ViewUtil.getExportedComponentIcon();
            }

            @Override
            protected void onClick(PropertyTable propertyTable,
                    Property property, Event event) throws Exception {
                setNameToModel(selectedComponent);
            }
        };
        nameEditor = new CustomPresentationTextPropertyEditor(presentation);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.part.IPageBookViewPage#createControl
     * (org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent) {
        // Makes the call idempotent while the table is alive; a disposed table is created again.
        if (propertyTable != null && !propertyTable.isDisposed()) {
            return;
        }

        propertyTable = new PropertyTable(parent, SWT.NONE);

        // Errors raised while editing a row, such as a model veto, are shown in an error dialog on
        // the table's shell.
        propertyTable.setExceptionHandler(new IPropertyExceptionHandler() {

            @Override
            public void handle(Throwable e) {
                VisualDesignerPluginUtil.displayError(e.getLocalizedMessage(),
                        e, propertyTable.getShell());

            }
        });

        // Without a controller, selectedComponent keeps its current value, which is null on first
        // creation, so the table starts hidden.
        EditorController controller = this.getEditorPart().getController();
        if (controller != null) {
            selectedComponent = controller.getSelectedComponent();
        }

        refreshView();
    }

    @Override
    public void dispose() {
        // Only the model listener is removed here; the controller may be null, in which case
        // nothing is unregistered.
        EditorController controller = getEditorPart().getController();
        if (controller != null) {
            controller.removeEditorModelListener(componentPropertyListener);
        }
        super.dispose();
    }

    /**
     * Invoked by PageRec.
     */
    @Override
    public Control getControl() {
        return propertyTable;
    }

    /**
     * Workbench selections are ignored; this page follows only the editor's own selection.
     */
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
    }

    /*
     * (non-Javadoc)
     * @see
     * org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged
     * (org.eclipse.jface.viewers.SelectionChangedEvent)
     */
    public void selectionChanged(SelectionChangedEvent event) {
        // The event's contents are not used; updateSelection reads the selection from the editor
        // again.
        updateSelection();
    }

    @Override
    public void setActionBars(IActionBars actionBars) {
        super.setActionBars(actionBars);
        // The editor part fills in the page's action bars.
        getEditorPart().setActions(actionBars);
    }

    /*
     * (non-Javadoc)
     * @see
     * org.eclipse.ui.views.properties.IPropertySheetPage#setEnabled(boolean)
     */
    public void setEnabled(boolean enabled) {
        // While the page is disabled, updateSelection does nothing, so the table keeps its old
        // rows until it is enabled again.
        VisualDesignerPluginUtil.recursiveSetEnabled(getControl(), enabled);
        updateSelection();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.part.IPage#setFocus()
     */
    public void setFocus() {
        if (!propertyTable.isDisposed()) {
            propertyTable.setFocus();
        }
    }

    /**
     * Helper method for obtaining the needed property editors based on specific
     * component properties
     * 
     * @param property
     * @return
     */
    private PropertyEditor getEditor(ComponentProperty property) {

        // Named properties are checked first, in a fixed order, and only then does the property
        // type decide the editor. The date check depends on the current selection: VALUE gets the
        // date editor on a DateField subtype and otherwise falls through to the type switch.
        if (VaadinComponentProperties.NAME.equals(property)) {
            return nameEditor;
        }

        if (VaadinComponentProperties.EXPAND_RATIO.equals(property)
                || VaadinComponentProperties.GRIDLAYOUT_EXPAND_ROW
                        .equals(property)
                || VaadinComponentProperties.GRIDLAYOUT_EXPAND_COLUMN
                        .equals(property)) {
            return FloatPropertyEditor.INSTANCE;
        }

        if (VaadinComponentProperties.ALIGNMENT.equals(property)) {
            return ENUMERATION_EDITOR;
        }

        if (VaadinComponentProperties.GRIDLAYOUT_COLUMN.equals(property)
                || VaadinComponentProperties.GRIDLAYOUT_ROW.equals(property)) {
            return IntegerPropertyEditor.INSTANCE;
        }

        if (VaadinComponentProperties.MAX_LENGTH.equals(property)) {
            return IntegerPropertyEditor.INSTANCE;
        }

        if (isDateValueProperty(property)) {
            return DATE_EDITOR;
        }

        if (isDataSourceProperty(property)) {
            return DataSourcePropertyEditor.INSTANCE;
        }

        if (VaadinComponentProperties.MARGIN_COMMON.equals(property)
                || VaadinComponentProperties.MARGIN_FORM_LAYOUT
                        .equals(property)) {
            return MarginPropertyEditor.getInstance();
        }

        if (VaadinComponentProperties.ICON.equals(property)
                || VaadinComponentProperties.TAB_ICON.equals(property)) {
            return IconPropertyEditor.getInstance();
        }

        if (VaadinComponentProperties.STYLE_NAME.equals(property)) {
            return StylePropertyEditor.getInstance();
        }

        // COLOR gets the color editor, which pairs with the RGB value that getPropertyValue
        // produces; every type not listed gets the string editor.
        switch (property.getType()) {
        case BOOLEAN:
            return BooleanPropertyEditor.INSTANCE;
        case COLOR:
            return ColorPropertyEditor.INSTANCE;
        case ENUM:
            return EnumPropertyEditor.INSTANCE;
        case INTEGER:
            return IntegerPropertyEditor.INSTANCE;
        default:
            return StringPropertyEditor.INSTANCE;
        }
    }

    private VaadinEditorPart getEditorPart() {
        return vaadinEditor.get();
    }

    /**
     * Returns the property value. MODEL_ONLY property value is obtained from the
     * model, other property values - from component.
     * 
     * @param property
     * @return
     */
    private Object getPropertyValue(final ComponentProperty property) {
        // Precondition: a component must be selected, or the call fails.
        if (selectedComponent == null) {
            throw new IllegalStateException("No component is selected");
        }
        // The model's string is the default result. For any type other than MODEL_ONLY, it is
        // replaced by the value read from the live component through invokeAndWaitUI, and that
        // value is read right after the call returns.
        String modelValue = selectedComponent.getProperty(property);

        Object value = modelValue;
        if (property.getType() != ComponentPropertyType.MODEL_ONLY) {
            final MutableObject<Object> componentValue = new MutableObject<Object>();
            VaadinEditorPart vaadinEditorPart = vaadinEditor.get();
            if (vaadinEditorPart != null) {
                EditorModelUtil.invokeAndWaitUI(selectedComponent,
                        new ComponentOperation() {
                            @Override
                            public void execute(Component component) {
                                componentValue.setValue(property
                                        .getValue(component));
                            }
                        });
                value = componentValue.getValue();
            }
        }

        // A color string "r,g,b" becomes an RGB, so "255,0,128" gives RGB(255,0,128). A
        // non-numeric part logs a warning and yields null, and a value that is not a string also
        // yields null.
        if (property.getType() == ComponentPropertyType.COLOR) {
            RGB rgb = null;
            if (value instanceof String) {
                StringTokenizer tokenizer = new StringTokenizer((String) value,
                        ",");
                try {
                    rgb = new RGB(Integer.parseInt(tokenizer.nextToken()),
                            Integer.parseInt(tokenizer.nextToken()),
                            Integer.parseInt(tokenizer.nextToken()));
                } catch (NumberFormatException e) {
                    LOGGER.log(Level.WARNING, "Wrong color format.", e);
                }
            }
            value = rgb;
        } else if (isDateValueProperty(property) && value instanceof String){
            String date = (String) value;
            try {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(DateFormat.getDateInstance().parse(date));
                value = calendar;
            } catch (ParseException e) {
                LOGGER.log(Level.WARNING, "Invalid date format.", e);
            }
        }
        return value;
    }

    private boolean isDataSourceProperty(ComponentProperty p) {
        // Compared by identity, so only that exact constant counts as a data source.
        if (p == VaadinComponentProperties.ABSTRACT_SELECT_SOURCE) {
            return true;
        }
        return false;
    }

    private boolean isDateValueProperty(ComponentProperty p) {
        // VALUE counts as a date only when DateField is among the supertypes of the selected
        // component's class in the editor's project. The lookup runs on every call, and a
        // CoreException logs a warning and gives false.
        if (VaadinComponentProperties.VALUE.equals(p)) {
            try {
                ClassHierarchyReflectiveInfo<DateField> reflectiveInfo = ClassHierarchyReflectiveInfo
                        .getClassHierarchy(getEditorPart().getProject(),
                                selectedComponent.getClassName(),
                                RelationType.SUPER_TYPES);
                return reflectiveInfo.containsClass(DateField.class
                        .getCanonicalName(), true);
            } catch (CoreException e) {
                LOGGER.log(Level.WARNING, new StringBuilder("Missing ")
                        .append(selectedComponent.getClassName()).append(
                                " class.").toString(), e);
            }
        }
        return false;
    }

    private void refreshView() {
        // The map is cleared first so that no row from the previous selection can receive updates.
        property2Item.clear();
        propertyTable.setVisible(selectedComponent != null);
        if (selectedComponent == null) {
            propertyTable.setInput(null);
        } else {
            // If the live component cannot be resolved, for either exception, the table is emptied
            // and hidden and no rows are built.
            Component component = null;
            try {
                component = EditorModelUtil
                        .getComponentFromAnyMapper(selectedComponent);
            } catch (IllegalArgumentException exception) {
                if (!propertyTable.isDisposed()) {
                    propertyTable.setInput(null);
                    propertyTable.setVisible(false);
                }
                return;
            }catch(IllegalStateException exception){
                if (!propertyTable.isDisposed()) {
                    propertyTable.setInput(null);
                    propertyTable.setVisible(false);
                }
                return;
            }
            // Rows follow the order returned by getProperties and skip internal properties. Each
            // row gets its value and editor at build time.
            List<Property> properties = new ArrayList<Property>();
            for (ComponentProperty componentProperty : ComponentProperties
                    .getProperties(component)) {
                if (!componentProperty.isInternal(component)){
                    final Object value = getPropertyValue(componentProperty);
                    PropertyEditor editor = getEditor(componentProperty);
                    DesignerProperty property = new DesignerProperty(editor,
                            componentProperty, value);
                    properties.add(property);
                    property2Item.put(componentProperty, property);
                }
            }
            propertyTable.setInput(properties
                    .toArray(new Property[properties.size()]));
        }
    }

    /**
     * Toggles the component's name. A blank name is replaced by a generated one, taken from the
     * caption, else the DOM id, else the component's own name, and passed through
     * getCamelCaseJavaIdentifier. An existing name is cleared in the model instead. The old
     * registration is always removed first.
     */
    private void setNameToModel(com.vaadin.designer.model.ComponentModel component) {
        String name = component.getProperty(VaadinComponentProperties.NAME);
        ComponentNameGenerator namesGenerator = getEditorPart().getController()
                .getNamesGenerator();
        namesGenerator.removeComponentName(component, false);
        if (StringUtils.isBlank(name)) {
            String nameInput = component
                    .getProperty(VaadinComponentProperties.CAPTION);
            if (StringUtils.isEmpty(nameInput)) {
                nameInput = component
                        .getProperty(VaadinComponentProperties.DOM_ID);
                if (StringUtils.isEmpty(nameInput)) {
                    nameInput = component.getName();
                }
            }
            namesGenerator.addComponentName(component, EditorModelUtil
                    .getCamelCaseJavaIdentifier(nameInput));

        } else {
            try {
                component.setModelProperty(VaadinComponentProperties.NAME, null);
            } catch (EditorModelVetoException e) {
                // A vetoed clear is logged, and the name registration stays removed.
                LOGGER.log(Level.SEVERE, "Failed to set Name property", e);
            }
        }

    }

    /**
     * Handles names typed into the table; it works on selectedComponent rather than its component
     * argument. A blank value is written to the model as is.
     */
    private void setNameToModel(
            com.vaadin.designer.model.ComponentModel component, String suggestedName)
            throws EditorModelVetoException {
        ComponentNameGenerator namesGenerator = getEditorPart().getController()
                .getNamesGenerator();
        namesGenerator.removeComponentName(selectedComponent, false);
        if (StringUtils.isBlank(suggestedName)) {
            selectedComponent.setModelProperty(VaadinComponentProperties.NAME,
                    suggestedName);
        } else {
            // The typed text is converted to a Java identifier; for example, "my field" becomes
            // whatever getCamelCaseJavaIdentifier returns for it.
            String name = EditorModelUtil
                    .getCamelCaseJavaIdentifier(String.valueOf(suggestedName));
            // The check runs after the component's own name was removed, so keeping the same name
            // is not a clash. A clash falls back to the component's current NAME.
            name = namesGenerator.exists(name) ? selectedComponent
                    .getProperty(VaadinComponentProperties.NAME) : name;
            namesGenerator.addComponentName(selectedComponent, name);
            // When the effective name differs from the typed text, the row is updated to show the
            // name actually used.
            if (!suggestedName.equals(name)) {
                property2Item.get(VaadinComponentProperties.NAME).setValueOnly(
                        name);
            }
        }
    }

    /**
     * Sets the property value into the model.
     * 
     * @param property
     * @param value
     * @throws EditorModelVetoException
     */
    private void setValueToModel(ComponentProperty property, Object value)
            throws EditorModelVetoException {
        // Without a selection, nothing is written. Non-name values are serialized by valueToString
        // before they reach the model.
        if (selectedComponent != null) {
            if (VaadinComponentProperties.NAME.equals(property)) {
                setNameToModel(selectedComponent, (String) value);
            } else {
                selectedComponent.setComponentProperty(property,
                        valueToString(value));
            }
        }
    }

    /**
     * Updates the property view with given value.
     * 
     * @param item
     * @param value
     */
    private void setValueToView(DesignerProperty item, Object value) {
        // Changes only the row's cached value and repaints; the model is not touched, and any
        // failure is logged.
        try {
            item.setValueOnly(value);
            propertyTable.redraw();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Can't set property value.", e);
        }
    }

    /**
     * Updates the component selection
     */
    private void updateSelection() {
        // Does nothing while the table is disposed or disabled. The selection is reset first, so a
        // non-structured or empty selection leaves an empty, hidden table.
        if (!getControl().isDisposed() && getControl().isEnabled()) {
            selectedComponent = null;
            ISelection editorSelection = getEditorPart().getSelection();
            if (editorSelection instanceof IStructuredSelection) {
                IStructuredSelection structuredSelection = (IStructuredSelection) editorSelection;
                if (!structuredSelection.isEmpty()) {
                    // Only the first element of a multiple selection is shown, and it is cast to
                    // ComponentModel.
                    selectedComponent = (com.vaadin.designer.model.ComponentModel) structuredSelection
                            .getFirstElement();
                }
            }
            refreshView();
        }
    }

    /**
     * Inverse of the conversions in getPropertyValue: RGB(10,20,30) becomes "10,20,30", and a
     * Calendar becomes a default-locale date string. null stays null, and anything else goes
     * through String.valueOf.
     */
    private String valueToString(Object value) {
        if (value instanceof RGB) {
            RGB rgb = (RGB) value;
            return new StringBuilder(String.valueOf(rgb.red))
                    .append(',').append(rgb.green).append(',')
                    .append(rgb.blue).toString();
        } else if (value instanceof Calendar) {
            return DateFormat.getDateInstance().format(((Calendar)value).getTime());
        }
        return value == null ? null : String.valueOf(value);
    }

    /**
     * Selected component property change handler.
     * 
     */
    private class ComponentPropertyHandler extends
            DefaultEditorModelAdapter implements VaadinEditorListener, Runnable {

        /**
         * Ensures the handler attaches to the controller only once, even if several model changes
         * arrive before it stops listening to the editor.
         */
        private boolean isPropertyListenerAdded;

        @Override
        public void onEditorModeChanged(EditorMode mode) {
        }

        /**
         * Reached only when the constructor registered the handler on the editor because there was
         * no controller yet.
         */
        @Override
        public void onEditorModelChanged(EditorModelChangeEvent event) {
            EditorController controller = PropertiesView.this.getEditorPart().getController();
            if (!isPropertyListenerAdded && controller != null) {
                controller
                        .addEditorModelListener(PropertiesView.this.componentPropertyListener);
                isPropertyListenerAdded = true;

                // run() later removes this handler as an editor listener on the display thread,
                // after the current notification has returned.
                PropertiesView.this.getEditorPart().getSite().getShell()
                        .getDisplay().asyncExec(this);
            }
        }

        @Override
        public void run() {
            PropertiesView.this.getEditorPart().removeVaadinEditorListener(this);
        }

        @Override
        protected void propertyChange(final ComponentPropertyChange change)
                throws EditorModelEventProcessedException {
            // Changes to components other than the shown one are ignored by identity. Properties
            // without a row, such as internal ones, are ignored as well.
            if (selectedComponent != change.getComponent()) {
                return;
            }

            final DesignerProperty property = property2Item.get(change.getProperty());
            if (property == null){
                return;
            }
            try {
                // The change is skipped when the live component cannot be resolved or the property
                // does not apply to it; resolution errors are logged.
                final Component component = EditorModelUtil
                .getComponentFromAnyMapper(selectedComponent);
                if (component == null
                        || !change.getProperty().isApplicable(component)) {
                    return;
                }
            } catch (IllegalArgumentException | IllegalStateException exception) {
                LOGGER.log(Level.SEVERE, "Failed to get component from mapper", exception);
                return;
            }
            VaadinEditorPart vaadinEditorPart = vaadinEditor.get();
            if (vaadinEditorPart != null) {
                // Applies the new string value to the live component. A value the property rejects
                // is logged, and the re-read below then shows what the component still holds.
                EditorModelUtil.invokeAndWaitUI(selectedComponent,
                        new ComponentOperation() {
                            @Override
                            public void execute(Component comp) {
                                try {
                                    change.getProperty().setValueFromString(
                                            comp, change.getNewValue());
                                } catch (PropertyValueException e) {
                                    LOGGER.log(Level.SEVERE,
                                            "Property can't be set.", e);
                                }
                            }
                        });
                // get value from component UI later
                final Object value = getPropertyValue(change.getProperty());

                // update properties view and refresh its UI
                Display.getDefault().asyncExec(new Runnable() {
                    public void run() {
                        setValueToView(property, value);
                    }
                });
            }
        }
    }

    /**
     * Designer UI representation of Component property.
     * 
     * 
     */
    public class DesignerProperty extends Property implements ITypedProperty {

        /**
         * The model property this row stands for; its type drives getType and its defaults drive
         * isModified.
         */
        private ComponentProperty componentProperty;

        /**
         * Capitalized property name, so "caption" is shown as "Caption".
         */
        private String title;

        /**
         * Cached display value; it changes only through setValue or setValueOnly.
         */
        private Object value;

        public DesignerProperty(PropertyEditor editor,
                ComponentProperty componentProperty, Object value) {
            super(editor);
            this.title = StringUtils.capitalize(componentProperty.getProperty());
            this.componentProperty = componentProperty;
            this.value = value;
        }

        @Override
        public <T> T getAdapter(Class<T> adapter) {
            IProject project = getEditorPart().getProject();
            if (adapter.isInstance(project)) {
                return adapter.cast(project);
            } else if (adapter == Theme.class) {
                return adapter.cast(new EditorTheme(getEditorPart()
                        .getController().getProperties().getTheme()));
            }
            return super.getAdapter(adapter);
        }

        /**
         * @return The default value of the property.
         */
        public Object getDefaultValue() {
            return componentProperty.getDefaultValue(getComponent());
        }

        public String getTitle() {
            return title;
        }

        public Class<?> getType() {
            // Maps the property type to a Java class; COLOR, MODEL_ONLY and any other unlisted
            // type give null.
            switch (componentProperty.getType()) {
            case BOOLEAN:
                return Boolean.class;
                case ENUM:
                    // The cast through Object lets the compiler accept it, so it depends on each
                    // ENUM-typed property being an EnumComponentProperty at runtime.
                    return ((EnumComponentProperty)(Object)componentProperty)
                            .getEnumClass();
                case INTEGER:
                    return Integer.class;
                case STRING:
                    return String.class;
                default:
                    return null;
            }
        }

        public Object getValue() {
            return value;
        }

        @Override
        public boolean isModified() {
            // A row whose component cannot be resolved never counts as modified; otherwise the
            // cached value is compared with the component's default.
            if (getComponent() == null){
                return false;
            }
            return !componentProperty.isDefaultValue(value, getComponent());
        }

        @Override
        public void setValue(Object value) throws EditorModelVetoException {
            // The model is written first; if it vetoes, the exception propagates and the cached
            // value keeps its old content.
            PropertiesView.this.setValueToModel(componentProperty, value);
            setValueOnly(value);
        }

        /**
         * Updates the UI model only without setting the value into the custom
         * model or changing the actual UI view.
         * 
         * It is assumed that the actual component changed already.
         * 
         * @param value
         */
        public void setValueOnly(Object value) {
            this.value = value;
        }

        /**
         * Resolves the component again on each call from the current selection, and gives null
         * when there is no selection or it cannot be resolved.
         */
        private Component getComponent() {
            if (selectedComponent == null){
                return null;
            }
            try {
                Component component = EditorModelUtil
                        .getComponentFromAnyMapper(selectedComponent);
                return component;
            }catch(IllegalArgumentException exception){
                return null;
            }catch(IllegalStateException exception){
                return null;
            }
        }
    }

    /**
     * Minimal Theme that carries only a theme name, created for each Theme adapter request.
     */
    private static class EditorTheme implements Theme{
        private String name;

        public EditorTheme(String name){
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }
    }
}
