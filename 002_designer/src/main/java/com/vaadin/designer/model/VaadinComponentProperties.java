package com.vaadin.designer.model;

import com.vaadin.designer.model.ComponentProperties.BooleanComponentProperty;
import com.vaadin.designer.model.ComponentProperties.ColorComponentProperty;
import com.vaadin.designer.model.ComponentProperties.ComponentProperty;
import com.vaadin.designer.model.ComponentProperties.ComponentPropertyType;
import com.vaadin.designer.model.ComponentProperties.EnumComponentProperty;
import com.vaadin.designer.model.ComponentProperties.IntegerComponentProperty;
import com.vaadin.designer.model.ComponentProperties.LayoutComponentProperty;
import com.vaadin.designer.model.ComponentProperties.ObjectComponentProperty;
import com.vaadin.designer.model.ComponentProperties.ParameterlessComponentProperty;
import com.vaadin.designer.model.ComponentProperties.StringComponentProperty;
import com.vaadin.designer.server.ComponentInitializer;
import com.vaadin.designer.server.components.EmptyContainerPlaceHolder;
import com.vaadin.designer.services.info.Property;
import com.vaadin.designer.ui.info.properties.ColumnExpandRatioProperty;
import com.vaadin.designer.ui.info.properties.GridLayoutLocationProperty;
import com.vaadin.designer.ui.info.properties.Properties;
import com.vaadin.designer.ui.info.properties.ResourceProperty;
import com.vaadin.designer.ui.info.properties.RowExpandRatioProperty;
import com.vaadin.designer.ui.info.properties.SizeProperty;
import com.vaadin.server.FontAwesome;
import com.vaadin.server.SizeWithUnit;
import com.vaadin.server.Sizeable.Unit;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.shared.ui.colorpicker.Color;
import com.vaadin.shared.ui.datefield.Resolution;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.AbsoluteLayout;
import com.vaadin.ui.AbstractColorPicker;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.AbstractEmbedded;
import com.vaadin.ui.AbstractField;
import com.vaadin.ui.AbstractMedia;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.AbstractSelect;
import com.vaadin.ui.AbstractSplitPanel;
import com.vaadin.ui.AbstractTextField;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.DateField;
import com.vaadin.ui.Embedded;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.Grid;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Layout;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.TextArea;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * The component properties the old editor model knows, registered in
 * {@link ComponentProperties}. Values are kept in the model as strings;
 * properties that need more than a plain getter and setter read and write the
 * component through the property of the same meaning in {@link Properties}.
 */
public class VaadinComponentProperties {

    /**
     * A property kept only in the model, such as the field name of a component.
     */
    private static class ModelOnlyProperty extends ComponentProperty {

        /**
         * Returned by isInternal for every component; set per constant.
         */
        private final boolean internal;

        ModelOnlyProperty(String property, boolean internal) {
            super(property, ComponentPropertyType.MODEL_ONLY);
            this.internal = internal;
        }

        @Override
        public Object getValue(Component component) {
            // Nothing is stored on the component, so the value read from it is always null.
            return null;
        }

        @Override
        public boolean isInternal(Component component) {
            return internal;
        }

        @Override
        public void setValueFromString(Component component, String value) {
            // nothing to set on the component
        }
    }

    /**
     * A property of the component itself, read and written through a
     * property of {@link Properties}.
     */
    private static class ComponentDelegateProperty extends ComponentProperty {

        private final Property<?, ?> delegate;

        ComponentDelegateProperty(String property, ComponentPropertyType type,
                Property<?, ?> delegate, Class<?> validBaseClass) {
            super(property, type, null, validBaseClass);
            this.delegate = delegate;
        }

        @Override
        public Object getValue(Component component) {
            // Reads through the wrapped instance when the component is a place holder.
            return getDelegateValue(delegate, unwrap(component));
        }

        @Override
        public boolean isApplicable(Component component) {
            // Applicable only when the class fits and the delegate accepts the unwrapped
            // component.
            return super.isApplicable(component)
                    && isDelegateValid(delegate, unwrap(component));
        }

        @Override
        public boolean isSimpleProperty() {
            // Not a plain getter and setter pair; values go through the delegate.
            return false;
        }

        @Override
        public void setValueFromString(Component component, String value)
                throws PropertyValueException {
            // The wrapped instance is written first; if it rejects the value, the exception leaves
            // before the place holder is touched.
            setDelegateValue(delegate, unwrap(component), value);
            // A place holder also takes the value itself, after its wrapped instance, and any
            // failure there is ignored.
            if (component instanceof EmptyContainerPlaceHolder) {
                try {
                    setDelegateValue(delegate, component, value);
                } catch (PropertyValueException e) {
                    // the place holder need not support the property
                }
            }
        }
    }

    /**
     * A property the parent layout keeps for the component, read and written
     * through a property of {@link Properties}.
     */
    private static class ParentDelegateProperty extends LayoutComponentProperty {

        private final Property<?, ?> delegate;

        ParentDelegateProperty(String property, Property<?, ?> delegate,
                Class<?> validParentClass) {
            super(property, null, validParentClass);
            this.delegate = delegate;
        }

        @Override
        public Object getValue(Component component) {
            // The component is passed on as given, not unwrapped, so a place holder is looked up
            // in its parent layout itself.
            return getDelegateValue(delegate, component);
        }

        @Override
        public boolean isApplicable(Component component) {
            return super.isApplicable(component) && isDelegateValid(delegate, component);
        }

        @Override
        public void setValueFromString(Component component, String value)
                throws PropertyValueException {
            setDelegateValue(delegate, component, value);
        }
    }

    /**
     * The margin of a layout as the bit mask of {@link MarginInfo}.
     */
    public static class MarginProperty extends ObjectComponentProperty {

        MarginProperty(int defaultMask, Class<?> validBaseClass) {
            // The default is a mask; 0 means no margin on any side.
            super("margin", defaultMask, validBaseClass);
        }

        public static int getBitMask(boolean top, boolean right,
                boolean bottom, boolean left) {
            return new MarginInfo(top, right, bottom, left).getBitMask();
        }

        public static int getFullMarginMask() {
            // A mask with all four sides set.
            return new MarginInfo(true).getBitMask();
        }

        public static boolean hasBottom(int mask) {
            return new MarginInfo(mask).hasBottom();
        }

        public static boolean hasLeft(int mask) {
            return new MarginInfo(mask).hasLeft();
        }

        public static boolean hasRight(int mask) {
            return new MarginInfo(mask).hasRight();
        }

        public static boolean hasTop(int mask) {
            return new MarginInfo(mask).hasTop();
        }

        /**
         * The sides of the mask, e.g. "top, bottom" for 5.
         */
        public static String toString(int mask) {
            List<String> sides = new ArrayList<String>();
            if (hasTop(mask)) {
                sides.add("top");
            }
            if (hasRight(mask)) {
                sides.add("right");
            }
            if (hasBottom(mask)) {
                sides.add("bottom");
            }
            if (hasLeft(mask)) {
                sides.add("left");
            }
            return StringUtils.join(sides, ", ");
        }

        @Override
        public Object getValue(Component component) {
            return getDelegateValue(Properties.MARGIN, unwrap(component));
        }

        @Override
        public boolean isApplicable(Component component) {
            return super.isApplicable(component)
                    && Properties.MARGIN.isValid(unwrap(component));
        }

        @Override
        public void setValueFromString(Component component, String value)
                throws PropertyValueException {
            setDelegateValue(Properties.MARGIN, unwrap(component), value);
        }
    }

    public static final ComponentProperty NAME = new ModelOnlyProperty("name",
            false);
    public static final ComponentProperty INNER_HTML = new ModelOnlyProperty(
            "innerHtml", true);
    public static final ComponentProperty DOM_ID = new ComponentDelegateProperty(
            "domId", ComponentPropertyType.STRING, Properties.DOM_ID,
            Component.class);
    public static final ComponentProperty PRIMARY_STYLE_NAME = new StringComponentProperty(
            "primaryStyleName", null, AbstractComponent.class);
    public static final ComponentProperty STYLE_NAME = new StringComponentProperty(
            "styleName", null, AbstractComponent.class);
    public static final ComponentProperty CAPTION = new ComponentDelegateProperty(
            "caption", ComponentPropertyType.STRING, Properties.CAPTION,
            Component.class);
    public static final ComponentProperty ICON = new ComponentDelegateProperty(
            "icon", ComponentPropertyType.RESOURCE, Properties.ICON,
            Component.class);
    public static final ComponentProperty ENABLED = new BooleanComponentProperty(
            "enabled", Boolean.TRUE, AbstractComponent.class);
    public static final ComponentProperty IMMEDIATE = new BooleanComponentProperty(
            "immediate", Boolean.FALSE, AbstractComponent.class);
    public static final ComponentProperty VISIBLE = new BooleanComponentProperty(
            "visible", Boolean.TRUE, AbstractComponent.class);
    public static final ComponentProperty DESCRIPTION = new StringComponentProperty(
            "description", null, AbstractComponent.class);
    public static final ComponentProperty READ_ONLY = new BooleanComponentProperty(
            "readOnly", Boolean.FALSE, AbstractComponent.class);
    public static final ComponentProperty RESPONSIVE = new BooleanComponentProperty(
            "responsive", Boolean.FALSE, AbstractComponent.class);
    public static final ComponentProperty LOCKED = new BooleanComponentProperty(
            "locked", Boolean.FALSE, AbstractSplitPanel.class);
    public static final ComponentProperty HEADER_VISIBLE = new BooleanComponentProperty(
            "headerVisible", Boolean.TRUE, Grid.class);
    public static final ComponentProperty EDITOR_ENABLED = new BooleanComponentProperty(
            "editorEnabled", Boolean.FALSE, Grid.class);
    public static final ComponentProperty WIDTH = new ComponentDelegateProperty(
            "width", ComponentPropertyType.STRING, Properties.WIDTH,
            Component.class);
    public static final ComponentProperty HEIGHT = new ComponentDelegateProperty(
            "height", ComponentPropertyType.STRING, Properties.HEIGHT,
            Component.class);
    public static final ComponentProperty SIZE_FULL = new ParameterlessComponentProperty(
            "sizeFull");
    public static final ComponentProperty SIZE_UNDEFINED = new ParameterlessComponentProperty(
            "sizeUndefined");
    public static final ComponentProperty INVALID_ALLOWED = new BooleanComponentProperty(
            "invalidAllowed", Boolean.TRUE, AbstractField.class);
    public static final ComponentProperty INVALID_COMMITTED = new BooleanComponentProperty(
            "invalidCommitted", Boolean.FALSE, AbstractField.class);
    public static final ComponentProperty REQUIRED = new BooleanComponentProperty(
            "required", Boolean.FALSE, AbstractField.class);
    public static final ComponentProperty TAB_INDEX = new IntegerComponentProperty(
            "tabIndex", 0, Component.Focusable.class);
    public static final ComponentProperty VALIDATION_VISIBLE = new BooleanComponentProperty(
            "validationVisible", Boolean.TRUE, AbstractField.class);

    /**
     * The value of labels, rich text areas, check boxes and date fields; a
     * date is written in the default date format.
     */
    public static final ComponentProperty VALUE = new ObjectComponentProperty(
            "value", null, AbstractComponent.class) {

        private final Property<?, ?>[] delegates = { Properties.LABEL_VALUE,
                Properties.RTA_VALUE, Properties.CHECKBOX_VALUE,
                Properties.DATEFIELD_VALUE };

        @Override
        public Object getValue(Component component) {
            // A date is shown in the default-locale medium date format, which drops the time of
            // day. Writing it back parses the same format, so the time becomes midnight.
            Object value = getDelegateValue(getDelegate(component),
                    unwrap(component));
            if (value instanceof Date) {
                return DateFormat.getDateInstance().format((Date) value);
            }
            return value;
        }

        @Override
        public boolean isApplicable(Component component) {
            // Components for which no value delegate is valid have no value property here.
            return super.isApplicable(component)
                    && getDelegate(component) != null;
        }

        @Override
        public void setValueFromString(Component component, String value)
                throws PropertyValueException {
            Serializable typed = value;
            // Only non-empty text on a date field is parsed; null or empty text is handed on as it
            // is.
            if (StringUtils.isNotEmpty(value)
                    && unwrap(component) instanceof DateField) {
                try {
                    typed = DateFormat.getDateInstance().parse(value);
                } catch (ParseException e) {
                    throw new PropertyValueException(e);
                }
            } else if (value != null
                    && unwrap(component) instanceof CheckBox) {
                typed = Boolean.valueOf(value);
            }
            setDelegateValue(getDelegate(component), unwrap(component), typed);
        }

        // The first delegate valid for the component wins, so the order of the array decides which
        // value property a component gets. A place holder without an instance gets null, which
        // makes the property not applicable.
        private Property<?, ?> getDelegate(Component component) {
            for (Property<?, ?> delegate : delegates) {
                if (unwrap(component) != null
                        && isDelegateValid(delegate, unwrap(component))) {
                    return delegate;
                }
            }
            return null;
        }
    };
    /**
     * Several constants share a property name (value, inputPrompt, source, margin); they are told
     * apart by the classes they apply to.
     */
    public static final ComponentProperty TEXT_FIELD_VALUE = new ComponentDelegateProperty(
            "value", ComponentPropertyType.STRING, Properties.TEXTFIELD_VALUE,
            AbstractTextField.class);
    public static final ComponentProperty COLOR = new ColorComponentProperty(
            "color", Color.WHITE, AbstractColorPicker.class);
    public static final ComponentProperty FIELD_COLUMNS = new IntegerComponentProperty(
            "columns", 0, AbstractTextField.class);
    public static final ComponentProperty INPUT_PROMPT = new StringComponentProperty(
            "inputPrompt", null, AbstractTextField.class);
    public static final ComponentProperty COMBOBOX_INPUT_PROMPT = new StringComponentProperty(
            "inputPrompt", null, ComboBox.class);
    public static final ComponentProperty MAX_LENGTH = new IntegerComponentProperty(
            "maxLength", -1, AbstractTextField.class);
    public static final ComponentProperty NULL_REPRESENTATION = new StringComponentProperty(
            "nullRepresentation", "null", AbstractTextField.class);
    public static final ComponentProperty NULL_SETTING_ALLOWED = new BooleanComponentProperty(
            "nullSettingAllowed", Boolean.FALSE, AbstractTextField.class);
    public static final ComponentProperty TEXT_CHANGE_TIMEOUT = new IntegerComponentProperty(
            "textChangeTimeout", 400,
            AbstractTextField.class);

    /**
     * Whether captions or items may hold HTML; applies to the components
     * that have the setting (buttons, trees, option groups, menu bars).
     */
    public static final ComponentProperty HTML_CONTENT_ALLOWED = new BooleanComponentProperty(
            "htmlContentAllowed", Boolean.FALSE, AbstractComponent.class) {
        @Override
        public boolean isApplicable(Component component) {
            if (!super.isApplicable(component)) {
                return false;
            }
            try {
                // Applies only where the runtime class has a public setter of that name taking a
                // primitive boolean, declared or inherited. A setter taking Boolean does not
                // count.
                unwrap(component).getClass().getMethod(getSetterName(),
                        boolean.class);
                return true;
            } catch (NoSuchMethodException e) {
                return false;
            }
        }
    };
    public static final ComponentProperty ICON_ALTERNATE_TEXT = new StringComponentProperty(
            "iconAlternateText", null, Button.class);
    /**
     * Top and bottom margins by default.
     */
    public static final ComponentProperty MARGIN_FORM_LAYOUT = new MarginProperty(
            new MarginInfo(true, false, true, false).getBitMask(),
            FormLayout.class);
    public static final ComponentProperty MARGIN_COMMON = new MarginProperty(0,
            Layout.MarginHandler.class) {
        @Override
        public boolean isApplicable(Component component) {
            // Form layouts are left to MARGIN_FORM_LAYOUT, which has the same name but defaults to
            // top and bottom instead of no sides.
            return super.isApplicable(component)
                    && !(unwrap(component) instanceof FormLayout);
        }
    };
    public static final ComponentProperty SPACING = new BooleanComponentProperty(
            "spacing", Boolean.FALSE, Layout.SpacingHandler.class);

    /**
     * The alignment of the component in its layout, kept as the bit mask of
     * the {@link Alignment}.
     */
    public static final ComponentProperty ALIGNMENT = new ParentDelegateProperty(
            "componentAlignment", Properties.COMPONENT_ALIGNMENT,
            Layout.AlignmentHandler.class) {

        @Override
        public Object getValue(Component component) {
            // The alignment is handed out as the decimal text of its bit mask. This is the same
            // form used for the option keys and parsed back by the setter.
            Alignment alignment = (Alignment) super.getValue(component);
            return alignment == null ? null
                    : String.valueOf(alignment.getBitMask());
        }

        @Override
        public Map<Object, String> getOptions() {
            // Insertion order keeps the options in the order of the accepted values.
            Map<Object, String> options = new LinkedHashMap<Object, String>();
            for (Alignment alignment : Properties.COMPONENT_ALIGNMENT
                    .getAcceptedValues()) {
                options.put(String.valueOf(alignment.getBitMask()),
                        getAlignmentName(alignment));
            }
            return options;
        }

        @Override
        public void setValueFromString(Component component, String value)
                throws PropertyValueException {
            try {
                // A null value is handed on as null; text that is not an integer fails as a
                // property value error.
                setDelegateValue(Properties.COMPONENT_ALIGNMENT, component,
                        value == null ? null : new Alignment(
                                Integer.parseInt(value)));
            } catch (NumberFormatException e) {
                throw new PropertyValueException(e);
            }
        }
    };
    public static final ComponentProperty EXPAND_RATIO = new ParentDelegateProperty(
            "expandRatio", Properties.EXPAND_RATIO,
            AbstractOrderedLayout.class);
    public static final ComponentProperty GRIDLAYOUT_EXPAND_ROW = new ParentDelegateProperty(
            "rowExpandRatio", new RowExpandRatioProperty(0), GridLayout.class);
    public static final ComponentProperty GRIDLAYOUT_EXPAND_COLUMN = new ParentDelegateProperty(
            "columnExpandRatio", new ColumnExpandRatioProperty(0),
            GridLayout.class);
    public static final ComponentProperty TEXTAREA_ROWS = new IntegerComponentProperty(
            "rows", 5, TextArea.class);
    public static final ComponentProperty WORDWRAP = new BooleanComponentProperty(
            "wordwrap", Boolean.TRUE, TextArea.class);
    public static final ComponentProperty CONTENT_MODE = new EnumComponentProperty<ContentMode>(
            "contentMode", ContentMode.TEXT, ContentMode.class, Label.class);
    public static final ComponentProperty MEDIA_SOURCE = new ComponentDelegateProperty(
            "sources", ComponentPropertyType.RESOURCE, Properties.MEDIA_SOURCES,
            AbstractMedia.class);

    /**
     * The items of a select, one caption per line.
     */
    public static final ComponentProperty ABSTRACT_SELECT_SOURCE = new ObjectComponentProperty(
            "containerDataSource", null, AbstractSelect.class) {

        @Override
        public Object getValue(Component component) {
            return ComponentInitializer.getText((AbstractSelect) unwrap(component));
        }

        @Override
        public boolean isSimpleProperty() {
            return false;
        }

        @Override
        public void setValueFromString(Component component, String value)
                throws PropertyValueException {
            try {
                // Null text counts as empty. I/O and runtime failures while filling the items
                // become property value errors.
                ComponentInitializer.fillTextDataToAbstractSelect(
                        StringUtils.defaultString(value),
                        (AbstractSelect) unwrap(component));
            } catch (IOException | RuntimeException e) {
                throw new PropertyValueException(e);
            }
        }
    };
    public static final ComponentProperty ITEM_CAPTION_MODE = new EnumComponentProperty<AbstractSelect.ItemCaptionMode>(
            "itemCaptionMode", AbstractSelect.ItemCaptionMode.EXPLICIT_DEFAULTS_ID,
            AbstractSelect.ItemCaptionMode.class, AbstractSelect.class);
    public static final ComponentProperty EMBEDDED_ABSTRACT_SOURCE = new ComponentDelegateProperty(
            "source", ComponentPropertyType.RESOURCE, Properties.EMBEDDED_SOURCE,
            AbstractEmbedded.class);
    public static final ComponentProperty EMBEDDED_SOURCE = new ComponentDelegateProperty(
            "source", ComponentPropertyType.RESOURCE,
            new ResourceProperty<Embedded>("source", Embedded.class),
            Embedded.class);
    public static final ComponentProperty EMBEDDED_TYPE = new IntegerComponentProperty(
            "type", Embedded.TYPE_OBJECT, Embedded.class);
    public static final ComponentProperty EMBEDDED_ARCHIVE = new StringComponentProperty(
            "archive", null, Embedded.class);
    public static final ComponentProperty EMBEDDED_CLASSID = new StringComponentProperty(
            "classId", null, Embedded.class);
    public static final ComponentProperty EMBEDDED_CODEBASE = new StringComponentProperty(
            "codebase", null, Embedded.class);
    public static final ComponentProperty EMBEDDED_CODETYPE = new StringComponentProperty(
            "codetype", null, Embedded.class);
    public static final ComponentProperty EMBEDDED_MIME_TYPE = new StringComponentProperty(
            "mimeType", null, Embedded.class);
    public static final ComponentProperty EMBEDDED_STANDBY = new StringComponentProperty(
            "standby", null, Embedded.class);
    public static final ComponentProperty GRID_COLUMNS = new IntegerComponentProperty(
            "columns", 1, GridLayout.class);
    public static final ComponentProperty GRID_ROWS = new IntegerComponentProperty(
            "rows", 1, GridLayout.class);

    /**
     * The row of the component's area in its grid layout.
     */
    public static final ComponentProperty GRIDLAYOUT_ROW = new ParentDelegateProperty(
            "row", new GridLayoutLocationProperty("row") {
                @Override
                public Integer getValue(Component component) {
                    // A component spanning rows 2 to 4 reads 2, the top row of its area.
                    return getRow(component, (GridLayout) component.getParent());
                }

                @Override
                public void setInternalValue(Component component,
                        Integer value) {
                    setPositionInGridLayout(component, value, null);
                }
            }, GridLayout.class);

    /**
     * The column of the component's area in its grid layout.
     */
    public static final ComponentProperty GRIDLAYOUT_COLUMN = new ParentDelegateProperty(
            "column", new GridLayoutLocationProperty("column") {
                @Override
                public Integer getValue(Component component) {
                    return getColumn(component,
                            (GridLayout) component.getParent());
                }

                @Override
                public void setInternalValue(Component component,
                        Integer value) {
                    setPositionInGridLayout(component, null, value);
                }
            }, GridLayout.class);
    public static final ComponentProperty ABSOLUTE_POSITION = new ParentDelegateProperty(
            "position", Properties.POSITION, AbsoluteLayout.class);
    public static final ComponentProperty TAB_CAPTION = new ParentDelegateProperty(
            "tabCaption", Properties.TAB_CAPTION, TabSheet.class);
    public static final ComponentProperty TAB_ICON = new ParentDelegateProperty(
            "tabIcon", Properties.TAB_ICON, TabSheet.class);
    public static final ComponentProperty TABS_VISIBLE = new BooleanComponentProperty(
            "tabsVisible", Boolean.TRUE, TabSheet.class);
    public static final ComponentProperty DATE_FIELD_RESOLUTION = new EnumComponentProperty<Resolution>(
            "resolution", Resolution.DAY, Resolution.class, DateField.class);
    public static final ComponentProperty EDITOR_CANCEL_CAPTION = new StringComponentProperty(
            "editorCancelCaption", "Cancel", Grid.class);
    public static final ComponentProperty EDITOR_SAVE_CAPTION = new StringComponentProperty(
            "editorSaveCaption", "Save", Grid.class);
    public static final ComponentProperty FROZEN_COMPONENT_COUNT = new IntegerComponentProperty(
            "frozenColumnCount", 0, Grid.class);
    public static final ComponentProperty SPLIT_POSITION = new ComponentDelegateProperty(
            "splitPosition", ComponentPropertyType.STRING,
            Properties.SPLIT_POSITION, AbstractSplitPanel.class);
    public static final ComponentProperty MIN_SPLIT_POSITION = new SplitPositionLimitProperty(
            "minSplitPosition");
    public static final ComponentProperty MAX_SPLIT_POSITION = new SplitPositionLimitProperty(
            "maxSplitPosition");

    /**
     * Whether the component is the "first" or the "second" component of its
     * split panel.
     */
    public static final ComponentProperty SPLITPANEL_COMPONENT_POSITION = new LayoutComponentProperty(
            "splitPanelPosition", null, AbstractSplitPanel.class) {

        @Override
        public Object getValue(Component component) {
            AbstractSplitPanel panel = (AbstractSplitPanel) component.getParent();
            // Any child that is not the first component reads as "second".
            return panel.getFirstComponent() == component ? "first" : "second";
        }

        @Override
        public void setValueFromString(Component component, String value)
                throws PropertyValueException {
            AbstractSplitPanel panel = (AbstractSplitPanel) component.getParent();
            // Only "first" and "second" are accepted; the component is put into that slot of its
            // panel.
            if ("first".equals(value)) {
                panel.setFirstComponent(component);
            } else if ("second".equals(value)) {
                panel.setSecondComponent(component);
            } else {
                throw new PropertyValueException(new IllegalArgumentException(
                        "Unknown split panel position " + value));
            }
        }
    };

    /**
     * The smallest or the largest split position of a split panel, as a CSS
     * size.
     */
    private static class SplitPositionLimitProperty extends ObjectComponentProperty {

        SplitPositionLimitProperty(String property) {
            super(property, null, AbstractSplitPanel.class);
        }

        @Override
        public Object getValue(Component component) {
            try {
                // Reads the getter and the getter of the same name with "Unit" appended, then
                // joins them into a CSS size. Any reflection failure reads as null.
                float position = (Float) unwrap(component).getClass()
                        .getMethod(getGetterName()).invoke(unwrap(component));
                Unit unit = (Unit) unwrap(component).getClass()
                        .getMethod(getGetterName() + "Unit")
                        .invoke(unwrap(component));
                return SizeProperty.cssString(position, unit);
            } catch (ReflectiveOperationException e) {
                return null;
            }
        }

        @Override
        public void setValueFromString(Component component, String value)
                throws PropertyValueException {
            // E.g. "30%" gives 30 with the percentage unit, passed to the setter that takes a
            // float and a Unit. Text that is not a size is rejected before any setter runs.
            SizeWithUnit size = SizeWithUnit.parseStringSize(value);
            if (size == null) {
                throw new PropertyValueException(new IllegalArgumentException(
                        "Not a size: " + value));
            }
            invokeSetter(this, component, new Class[] { float.class, Unit.class },
                    new Object[] { size.getSize(), size.getUnit() });
        }
    }

    /**
     * Returns the names of the font icons (FontAwesome) offered for icons.
     */
    public static List<String> getFontIcons() {
        List<String> names = new ArrayList<String>();
        // Names come in the enum's declaration order.
        for (FontAwesome icon : FontAwesome.values()) {
            names.add(icon.name());
        }
        return names;
    }

    /**
     * Returns the design value of the named font icon, e.g.
     * "fonticon://FontAwesome/f0e8".
     */
    public static String getFontIconUrl(String iconName) {
        // Enum lookup: an unknown name throws IllegalArgumentException and null throws
        // NullPointerException.
        return ResourceProperty.getResourceString(FontAwesome.valueOf(iconName));
    }

    /**
     * Both read the first corner of the component's area: the leftmost column and the top row.
     */
    public static int getColumn(Component component, GridLayout layout) {
        return layout.getComponentArea(component).getColumn1();
    }

    public static int getRow(Component component, GridLayout layout) {
        return layout.getComponentArea(component).getRow1();
    }

    /**
     * The name of the Alignment constant, e.g. "Top Left" for TOP_LEFT.
     */
    private static String getAlignmentName(Alignment alignment) {
        // Takes the name of the first public static field equal to the alignment and capitalizes
        // each underscore-separated word. An alignment no constant equals falls back to its
        // toString.
        for (Field field : Alignment.class.getFields()) {
            try {
                if (Modifier.isStatic(field.getModifiers())
                        && alignment.equals(field.get(null))) {
                    List<String> words = new ArrayList<String>();
                    for (String word : field.getName().split("_")) {
                        words.add(StringUtils.capitalize(word.toLowerCase()));
                    }
                    return StringUtils.join(words, ' ');
                }
            } catch (IllegalAccessException e) {
                // not readable, try the next one
            }
        }
        return alignment.toString();
    }

    /**
     * A place holder stands for the component it wraps, so component properties read and write
     * that instance. A place holder without an instance gives null.
     */
    private static Component unwrap(Component component) {
        if (component instanceof EmptyContainerPlaceHolder) {
            return ((EmptyContainerPlaceHolder) component).getInstance();
        }
        return component;
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private static boolean isDelegateValid(Property delegate,
            Component component) {
        return delegate.isValid(component);
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private static Object getDelegateValue(Property delegate,
            Component component) {
        return delegate.getValue(component);
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private static void setDelegateValue(Property delegate,
            Component component, Serializable value)
            throws PropertyValueException {
        // Only runtime exceptions are wrapped; errors pass through unchanged.
        try {
            delegate.setValue(component, value);
        } catch (RuntimeException e) {
            throw new PropertyValueException(e);
        }
    }

    private VaadinComponentProperties() {
    }
}
