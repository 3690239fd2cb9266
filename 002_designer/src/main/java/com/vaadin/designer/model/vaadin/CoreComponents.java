/*
 * Registry of the component classes the designer treats as built in. For layouts and some
 * components the list holds the designer's editable subclass instead of the plain class. Name
 * checks go through EditableDesignComponentFactory. isComponentClassInCore only asks the factory
 * to map a real class name to an editable class. getComponentClassNames maps the other way,
 * turning each entry in the list into a real class name. AddonComponents uses the core check to
 * decide whether a class counts as an add-on.
 */
package com.vaadin.designer.model.vaadin;

import com.vaadin.designer.server.components.EditableColorPicker;
import com.vaadin.designer.server.components.EditableColorPickerArea;
import com.vaadin.designer.server.components.EditableGrid;
import com.vaadin.designer.server.components.EditableRichTextArea;
import com.vaadin.designer.server.layouts.EditableAbsoluteLayout;
import com.vaadin.designer.server.layouts.EditableAccordion;
import com.vaadin.designer.server.layouts.EditableCssLayout;
import com.vaadin.designer.server.layouts.EditableFormLayout;
import com.vaadin.designer.server.layouts.EditableGridLayout;
import com.vaadin.designer.server.layouts.EditableHorizontalLayout;
import com.vaadin.designer.server.layouts.EditableHorizontalSplitPanel;
import com.vaadin.designer.server.layouts.EditableLink;
import com.vaadin.designer.server.layouts.EditableMenuBar;
import com.vaadin.designer.server.layouts.EditablePanel;
import com.vaadin.designer.server.layouts.EditableTabSheet;
import com.vaadin.designer.server.layouts.EditableVerticalLayout;
import com.vaadin.designer.server.layouts.EditableVerticalSplitPanel;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.Audio;
import com.vaadin.ui.BrowserFrame;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.DateField;
import com.vaadin.ui.Flash;
import com.vaadin.ui.Image;
import com.vaadin.ui.InlineDateField;
import com.vaadin.ui.Label;
import com.vaadin.ui.ListSelect;
import com.vaadin.ui.NativeButton;
import com.vaadin.ui.NativeSelect;
import com.vaadin.ui.OptionGroup;
import com.vaadin.ui.PasswordField;
import com.vaadin.ui.PopupDateField;
import com.vaadin.ui.ProgressBar;
import com.vaadin.ui.Slider;
import com.vaadin.ui.Table;
import com.vaadin.ui.TextArea;
import com.vaadin.ui.TextField;
import com.vaadin.ui.Tree;
import com.vaadin.ui.TreeTable;
import com.vaadin.ui.TwinColSelect;
import com.vaadin.ui.Upload;
import com.vaadin.ui.Video;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CoreComponents {

    /**
     * The order of this list is the order of getComponentClassNames. It is an unmodifiable view
     * over Arrays.asList, so add and remove throw UnsupportedOperationException.
     */
    public static final Collection<Class<? extends AbstractComponent>> CORE_COMPONENT_CLASSES = Collections
            .unmodifiableCollection(Arrays.asList(EditableAbsoluteLayout.class,
                    EditableAccordion.class, Audio.class, Button.class,
                    BrowserFrame.class, CheckBox.class,
                    EditableColorPicker.class,
                    EditableColorPickerArea.class, ComboBox.class,
                    EditableCssLayout.class, DateField.class,
                    EditableFormLayout.class, EditableGrid.class,
                    EditableGridLayout.class, EditableHorizontalLayout.class,
                    EditableHorizontalSplitPanel.class,
                    EditableRichTextArea.class,
                     Flash.class, Image.class,
                    InlineDateField.class, Label.class, EditableLink.class,
                    ListSelect.class, EditableMenuBar.class,
                    NativeButton.class, NativeSelect.class,
                    OptionGroup.class, EditablePanel.class,
                    PasswordField.class, PopupDateField.class,
                    ProgressBar.class, Slider.class, Table.class,
                    TreeTable.class, TextArea.class,
                    EditableTabSheet.class, TextField.class, Tree.class,
                    TwinColSelect.class, Upload.class,
                    EditableVerticalLayout.class,
                    EditableVerticalSplitPanel.class,
                     Video.class));

    private static final Logger LOGGER = Logger.getLogger(CoreComponents.class
            .getName());

    /**
     * Only static members are used, so there are no instances.
     */
    private CoreComponents() {
    }

    /**
     * Returns true if className equals some class in CORE_COMPONENT_CLASSES
     *
     * @param className
     *            A class name as a String
     * @return True if className is a component class from vaadin core
     */
    public static boolean isComponentClassInCore(String className) {
        // The answer depends only on whether the factory maps this name to an editable class. The
        // list above is not searched directly.
        Class<?> componentClass = EditableDesignComponentFactory
                .getEditableClassForRealClass(className);
        return componentClass != null;
    }

    /**
     * Returns true if className equals some class in CORE_COMPONENT_CLASSES and
     * that class is assignable to superClass
     *
     * @param className
     *            A class name as a String
     * @param superClass
     *            A super class
     * @return True if className is a component and assignable to superClass
     */
    public static boolean isComponentClassInCoreAndSubclassOf(String className,
            Class<?> superClass) {
        // Names that fail the core check return false without loading any class. A core name that
        // cannot be loaded logs a warning and also returns false, rather than throwing.
        if (isComponentClassInCore(className)) {
            try {
                // Class.forName uses the class loader that loaded this class.
                Class<?> klass = Class.forName(className);
                // This is true when the loaded class is superClass itself or a subtype of it. For
                // example, passing Component.class accepts any loaded component class.
                return superClass.isAssignableFrom(klass);
            } catch (ClassNotFoundException e) {
                LOGGER.log(Level.WARNING, "Class " + className
                        + " was not found in editor bundle", e);
            }
        }
        return false;
    }

    /**
     * Returns full class names for all components mentioned in
     * CORE_COMPONENT_CLASSES (editable versions are exchanged for the actual
     * ones)
     */
    public static List<String> getComponentClassNames() {
        // The capacity is set to the list size, so the list never grows while it is filled.
        List<String> names = new ArrayList<String>(CORE_COMPONENT_CLASSES
                .size());
        for (Class<? extends Component> clazz : CORE_COMPONENT_CLASSES) {
            // An editable entry is mapped back to the real class it edits. The returned name is a
            // real class name, not the designer subclass.
            Class<?> componentClass = EditableDesignComponentFactory
                    .getRealClassForEditableClass(clazz);
            names.add(componentClass.getName());
        }
        // Callers get a read-only list in the same order as CORE_COMPONENT_CLASSES.
        return Collections.unmodifiableList(names);
    }

}
