/*
 * Declares the designer's catalogue of editable component properties as public static constants,
 * each a Property object that pairs a property name with the component class it applies to.
 * Anonymous subclasses add their own validity checks, accessors, accepted values or validation. A
 * static initializer placed after all the constants uses reflection to collect every public static
 * field holding a Property into the unmodifiable ALL collection. getPropertyByName resolves a
 * name, a component class name and a parent class name against ALL, and returns a new
 * AttributeProperty when nothing matches. The class is never instantiated; everything is reached
 * statically.
 */
package com.vaadin.designer.ui.info.properties;

import com.vaadin.client.WidgetUtil;
import com.vaadin.designer.server.components.GenericAddon;
import com.vaadin.designer.services.info.Property;
import com.vaadin.designer.services.info.PropertyValidationResult;
import com.vaadin.server.Resource;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.shared.ui.colorpicker.Color;
import com.vaadin.shared.ui.datefield.Resolution;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.AbstractColorPicker;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.AbstractEmbedded;
import com.vaadin.ui.AbstractField;
import com.vaadin.ui.AbstractMedia;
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
import com.vaadin.ui.Link;
import com.vaadin.ui.MenuBar;
import com.vaadin.ui.NativeSelect;
import com.vaadin.ui.RichTextArea;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.Table;
import com.vaadin.ui.TextArea;
import com.vaadin.ui.Tree;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.reflect.MethodUtils;

/**
 * A class that contains all known properties that might need to be
 * updated in the info panel. The static Collection ALL holds all the found
 * Property objects.
 * 
 */
@SuppressWarnings("serial")
public class Properties implements Serializable {

    /**
     * A Collection of all Property objects defined in this class (only public
     * and static ones).
     */
    public static final Collection<Property<Component, Serializable>> ALL;

    /**
     * Private so the class is used only through its static constants and methods; no instance is
     * ever created.
     */
    private Properties() {
    }

    /**
     * Checks if the component has no parents or if that parent is not a
     * FormLayout instance.
     * 
     * @param component
     *            The component to be checked.
     * @return true if the component's parent is any layout other than
     *         FormLayout, or if it has no parent.
     */
    private static boolean isNotInsideFormLayout(Component component) {
        // Returns false for a null component. A component with no parent yields true, because
        // instanceof is false for a null parent; only a direct FormLayout parent makes the result
        // false.
        if (component != null
                && !(component.getParent() instanceof FormLayout)) {
            return true;
        }
        return false;
    }

    //@formatter:off
    
    /******************** PROPERTY DECLARATIONS **********************/
    
    // PROPERTIES COMMON TO ALL COMPONENTS

    // Caption treats an empty value as null
    public static final Property<Component, String> CAPTION = new DefaultProperty<Component, String>("caption", String.class,63D){
        @Override
        public void setValue(Component component, Serializable value) {
            String captionStr = (String) value;
            // defaultIfEmpty turns both null and the empty string into null, so clearing the
            // caption removes it instead of storing an empty caption. Any other string, including
            // whitespace only, passes through unchanged.
            captionStr = (String) StringUtils.defaultIfEmpty(captionStr, null);
            super.setValue(component, captionStr);
        }
    };
    public static final Property<Component, String> PRIMARY_STYLE_NAME = new DefaultProperty<Component, String>(
            "primaryStyleName", String.class, 6d); 
    // This is a sort of pseudo property used only for parenting to a GridLayout
    public static final Property<Component, Float> GRIDLAYOUT_COLUMN_EXPAND_RATIO 
        = new ParentProperty<Component, Float>("columnExpandRatio", float.class, 22D){
            @Override
            public boolean isValid(Component component) {
                // Valid only when the direct parent is a GridLayout whose width is not negative;
                // Vaadin reports an undefined size as a negative value. A component with no parent
                // fails the instanceof test before getWidth is reached.
                if (component.getParent() instanceof GridLayout && component.getParent().getWidth() >= 0){
                    return true;
                }
                return false;
            }
              
            // Assumes isValid has passed, since the parent is cast to GridLayout without a check.
            // The ratio belongs to the layout's column, so every component in that column reads
            // the same value.
            public Float getValue(Component component) {
                GridLayout layout = (GridLayout) component.getParent();
                return layout.getColumnExpandRatio(getColumn(component,layout));
            }
            public void setInternalValue(Component component, Float value) {
                GridLayout layout = (GridLayout) component.getParent();
                layout.setColumnExpandRatio(getColumn(component,layout), value);
            };
            private int getColumn(Component component, GridLayout layout){
                // Uses the first column of the component's area, so for a component spanning
                // columns 2 to 3 the ratio is read and written on column 2 only.
                return layout.getComponentArea(component).getColumn1();
            }
            
    };
    public static final Property<Component, Float> GRIDLAYOUT_ROW_EXPAND_RATIO = new ParentProperty<Component, Float>("rowExpandRatio",float.class, 23D){
        @Override
        public boolean isValid(Component component) {
            // Same rule as the column variant but on height: a GridLayout parent with an undefined
            // (negative) height makes the property invalid.
            if (component.getParent() instanceof GridLayout && component.getParent().getHeight() >= 0){
                return true;
            }
            return false;
        }
        
        public Float getValue(Component component) {
            GridLayout layout = (GridLayout) component.getParent();
            return layout.getRowExpandRatio(getRow(component,layout));
        }
        public void setInternalValue(Component component, Float value) {
            GridLayout layout = (GridLayout) component.getParent();
            layout.setRowExpandRatio(getRow(component,layout), value);
            }
        private int getRow(Component component, GridLayout layout) {
            // Takes the top row of the area, so a component spanning rows 0 to 2 maps to row 0.
            return layout.getComponentArea(component).getRow1();
        };
    };
 
    public static final Property<Component, Alignment> COMPONENT_ALIGNMENT = new ParentProperty<Component, Alignment>("componentAlignment", Alignment.class, 33D){
        @Override
        public boolean isValid(Component component) {
            // FormLayout children are rejected first, and the inherited ParentProperty check runs
            // only for components that pass.
            return isNotInsideFormLayout(component) && super.isValid(component);
        }
        @Override
        public Iterable<Alignment> getAcceptedValues() {
            // Builds a fresh list on every call, listing the nine alignments row by row from top
            // left to bottom right, so a caller that changes the returned list does not affect
            // later calls.
            List<Alignment> values = new LinkedList<Alignment>();
            values.add(Alignment.TOP_LEFT);
            values.add(Alignment.TOP_CENTER);
            values.add(Alignment.TOP_RIGHT);
            values.add(Alignment.MIDDLE_LEFT);
            values.add(Alignment.MIDDLE_CENTER);
            values.add(Alignment.MIDDLE_RIGHT);
            values.add(Alignment.BOTTOM_LEFT);
            values.add(Alignment.BOTTOM_CENTER);
            values.add(Alignment.BOTTOM_RIGHT);
            return values;
        };
    };
    // Complex property type
    public static final Property<DateField, Resolution> DATEFIELD_RESOLUTION = new DefaultProperty<DateField, Resolution>("resolution", DateField.class,Resolution.class, 55D);

    /**
     * The five value properties share the name value and are told apart by the component class
     * given to each constructor: DateField, AbstractTextField, RichTextArea, Label and CheckBox.
     */
    public static final Property<DateField, Date> DATEFIELD_VALUE = new DefaultProperty<DateField, Date>("value", DateField.class, Date.class, 60D);
    public static final Property<AbstractTextField, String> TEXTFIELD_VALUE = new DefaultProperty<AbstractTextField, String>("value", AbstractTextField.class, String.class, 60D);
    public static final Property<RichTextArea, String> RTA_VALUE = new DefaultProperty<RichTextArea, String>("value", RichTextArea.class, String.class, 60D);
    public static final Property<Label, String> LABEL_VALUE = new DefaultProperty<Label, String>("value", Label.class, String.class, 60D);
    public static final Property<CheckBox, Boolean> CHECKBOX_VALUE = new DefaultProperty<CheckBox, Boolean>("value", CheckBox.class, Boolean.class, 60D);
    
    // Component properties
    public static final Property<AbstractComponent, String> DESCRIPTION = new DefaultProperty<AbstractComponent, String>("description", String.class, 62D);
    public static final Property<Component, String> DOM_ID = new DefaultProperty<Component, String>("domId", String.class, 7D){
        @Override
        public String getValue(Component component) {
            // The property is named domId, but its value is the component's id, so both accessors
            // are overridden to call getId and setId directly.
            return component.getId();
        }
        @Override
        public void setInternalValue(Component component, String value) {
            component.setId(value);
        }
    };
    public static final NameProperty NAME = new NameProperty(67D);
    public static final ModelOnlyProperty<Component, String> CONTENT = new ModelOnlyProperty<Component, String>("content", Component.class, String.class, 58D){
        public boolean isValid(Component component) {
            // Only selects, grids, menu bars and generic add-ons, including their subclasses
            // because instanceof is used, accept content. Every other component reports the
            // property as invalid.
            if(!(component instanceof AbstractSelect || component instanceof Grid || component instanceof GenericAddon || component instanceof MenuBar)) return false;
            return true;
        }
    };

    //Embedded component properties
    public static final Property<Embedded, String> EMBEDDED_ARCHIVE = new DefaultProperty<Embedded, String>("archive", String.class, 50D);
    public static final Property<Embedded, String> EMBEDDED_CLASSID = new DefaultProperty<Embedded, String>("classId", String.class, 49D);
    public static final Property<Embedded, String> EMBEDDED_CODEBASE = new DefaultProperty<Embedded, String>("codebase", String.class, 48D);
    public static final Property<Embedded, String> EMBEDDED_CODETYPE = new DefaultProperty<Embedded, String>("codetype", String.class, 47D);
    public static final Property<Embedded, String> EMBEDDED_MIME_TYPE = new DefaultProperty<Embedded, String>("mimeType", String.class, 51D);
    public static final ResourceProperty<AbstractEmbedded> EMBEDDED_SOURCE = new ResourceProperty<AbstractEmbedded>("source", AbstractEmbedded.class, 53D);
    public static final Property<Embedded, String> EMBEDDED_STANDBY = new DefaultProperty<Embedded, String>("standby", String.class, 46D);
    public static final Property<Embedded, Integer> EMBEDDED_TYPE = new DefaultProperty<Embedded, Integer>("type", int.class, 52D){
        @Override
        public Iterable<Integer> getAcceptedValues() {
            List<Integer> values = new LinkedList<Integer>();
            // Offers a single accepted value, so the type can only be chosen as
            // Embedded.TYPE_OBJECT.
            values.add(Embedded.TYPE_OBJECT);
            return values;
        }
    };

    /**
     * Unlike the other resource properties, the value is one string holding several resources
     * separated by the platform line separator. It is converted to and from a Resource array.
     */
    public static final ResourceProperty<AbstractMedia> MEDIA_SOURCES = new ResourceProperty<AbstractMedia>("sources", AbstractMedia.class, Resource[].class, 53D){
    	@Override
        public void setValue(AbstractMedia component, Serializable value) {
    	    try {
    	        if (value == null) {
    	            // A null value clears the sources. new Object[1] passes a single null argument
    	            // to the setter, which is a null array rather than an empty one.
    	            getSetterMethod(component).invoke(component, new Object[1]);
    	            return;
    	        }

    	        // StringUtils.split treats each character of the separator as a delimiter and
    	        // drops empty tokens, so blank lines vanish; with a two-character separator such
    	        // as CR LF, either character splits. For example, a.png, an empty line, then b.png
    	        // yields two entries.
    	        String[] stringResources = StringUtils.split((String) value,System.lineSeparator());
    	        List<Resource> listResource = new ArrayList<Resource>();
    	        for (String string : stringResources) {
    	            Resource resource = getResource(string);
    	            // Entries that getResource cannot turn into a resource are skipped instead of
    	            // failing the whole update.
    	            if (resource!=null) listResource.add(resource);
    	        }

                // The list is copied into a Resource array because the setter is invoked with one
                // array argument.
                getSetterMethod(component).invoke(component, new Object[] {listResource.toArray(new Resource[listResource.size()])});
            } catch (Exception e) {
                // Any failure, including a value that is not a String, a reflection error or an
                // exception thrown by the setter, is wrapped together with the component, the
                // property name and the value.
                throw new CannotSetValueException(component, getName(), value, e);
            }
        }

    	@Override
    	public String getValue(AbstractMedia component){
    		try {
    			// The getter is looked up by name with no parameter types on the runtime class,
    			// and its result is treated as a list of resources.
    			Method getterMethod = MethodUtils.getMatchingAccessibleMethod(component.getClass(), getGetterName(), new Class[0]);
    			List<Resource> listResources = (List<Resource>) getterMethod.invoke(component);

    			ArrayList<String> listStringResources = new ArrayList<String>();
    			for (Resource res : listResources) {
    			    listStringResources.add(getResourceString(res));
                }
    			// Joins with the same separator that setValue splits on; an empty list yields an
    			// empty string.
    			return StringUtils.join(listStringResources, System.lineSeparator());


    		} catch (Exception e) {
    			throw new CannotGetValueException(component, getName(), e);
    		}
    	}
    };

    public static final Property<AbstractColorPicker, Color> COLOR = new DefaultProperty<AbstractColorPicker, Color>("color", Color.class, Color.WHITE, 59D);
        
    //Components properties
    public static final Property<Component, Boolean> ENABLED = new DefaultProperty<Component, Boolean>("enabled", boolean.class, 10D);
    public static final Property<Component, Float> EXPAND_RATIO = new ParentProperty<Component, Float>("expandRatio", float.class, 32D){
        @Override
        public boolean isValid(Component component) {
            // Like component alignment, this is not offered for children of a FormLayout.
            return isNotInsideFormLayout(component) && super.isValid(component);
        }
    };
    
    public static final Property<AbstractField, Boolean> FIELD_INVALID_ALLOWED = new DefaultProperty<AbstractField, Boolean>("invalidAllowed", boolean.class, 4D);
    public static final Property<AbstractField, Boolean> FIELD_INVALID_COMMITTED = new DefaultProperty<AbstractField, Boolean>("invalidCommitted", boolean.class, 3D);
    public static final Property<AbstractField, Boolean> VALIDATION_VISIBLE = new DefaultProperty<AbstractField, Boolean>("validationVisible", AbstractField.class, Boolean.class, Boolean.FALSE, 17D);
    public static final Property<AbstractField, Boolean> FIELD_REQUIRED = new DefaultProperty<AbstractField, Boolean>("required", AbstractField.class, Boolean.class, 25D);
    public static final Property<AbstractField, String> FIELD_REQUIRED_ERROR = new DefaultProperty<AbstractField, String>("requiredError", AbstractField.class, String.class, 24D);
    public static final Property<AbstractSelect, AbstractSelect.ItemCaptionMode> SELECT_ITEM_CAPTION_MODE = new DefaultProperty<AbstractSelect, AbstractSelect.ItemCaptionMode>("itemCaptionMode", AbstractSelect.class, AbstractSelect.ItemCaptionMode.class, AbstractSelect.ItemCaptionMode.ID, 58D);
    public static final Property<AbstractSelect, Boolean> SELECT_MULTI_SELECT = new DefaultProperty<AbstractSelect, Boolean>("multiSelect", AbstractSelect.class, Boolean.class, Boolean.FALSE, 18D){
    	@Override
        public boolean isValid(Component component) {
    		// Rejects ComboBox, NativeSelect and their subclasses even when the inherited check
    		// accepts them.
    		if (super.isValid(component) && !(ComboBox.class.isAssignableFrom(component.getClass()) || NativeSelect.class.isAssignableFrom(component.getClass()))) return true;
    		else return false;
        }
    };
    public static final Property<AbstractSelect, Boolean> SELECT_SELECTABLE = new DefaultProperty<AbstractSelect, Boolean>("selectable", AbstractSelect.class, Boolean.class, Boolean.TRUE, 19D){
        @Override
        public boolean isValid(Component component) {
            // Accepted only for Table, Tree and their subclasses, and only if the inherited check
            // also passes.
            if (super.isValid(component) && (Table.class.isAssignableFrom(component.getClass()) || Tree.class.isAssignableFrom(component.getClass()))) return true;
            else return false;
        }
    };

    public static final Property<Grid, Grid.SelectionMode> GRID_SELECTION_MODE = new DefaultProperty<Grid, Grid.SelectionMode>("selectionMode", Grid.class, Grid.SelectionMode.class, Grid.SelectionMode.SINGLE, 31D){
        @Override
        public boolean isValid(Component component) {
            // Replaces the inherited check without calling super: any Grid or subclass is valid.
            return Grid.class.isAssignableFrom(component.getClass());
        }
        public Grid.SelectionMode getValue(Grid component) {
        	Grid.SelectionModel selectionModel = component.getSelectionModel();
			// Compares exact classes, so a subclass of one of the three models matches none of
			// them and the method returns null. For example, a Grid whose model is exactly
			// MultiSelectionModel reports MULTI.
			if (selectionModel.getClass().equals(Grid.SingleSelectionModel.class)) {
				return Grid.SelectionMode.SINGLE;
			} else if (selectionModel.getClass().equals(Grid.MultiSelectionModel.class)) {
				return Grid.SelectionMode.MULTI;
			} else if (selectionModel.getClass().equals(Grid.NoSelectionModel.class)) {
				return Grid.SelectionMode.NONE;
			} else return null;
        };
    };
    public static final Property<Grid, Boolean> GRID_HEADER_VISIBLE = new DefaultProperty<Grid, Boolean>("headerVisible", Grid.class, Boolean.class, Boolean.TRUE, 30D);
    public static final Property<Grid, Integer> GRID_FROZEN_COLUMN_COUNT = new DefaultProperty<Grid, Integer>("frozenColumnCount", Grid.class, Integer.class, 29D);
    
    public static final Property<Grid, Boolean> GRID_EDITOR_ENABLED = new DefaultProperty<Grid, Boolean>("editorEnabled", Grid.class, Boolean.class, Boolean.TRUE, 28D);
    public static final Property<Grid, String> GRID_EDITOR_SAVE_CAPTION = new DefaultProperty<Grid, String>("editorSaveCaption", Grid.class, String.class, "Save", 27D);
    public static final Property<Grid, String> GRID_EDITOR_CANCEL_CAPTION = new DefaultProperty<Grid, String>("editorCancelCaption", Grid.class, String.class, "Cancel", 26D);
    
    public static final Property<GridLayout, Integer> GRIDLAYOUT_COLUMNS = new DefaultProperty<GridLayout, Integer>("columns", int.class, 37D){
        @Override
        public PropertyValidationResult validateTyped(Integer value) {
            // The null check must come first because value > 0 unboxes and would throw on null.
            // Null passes, while zero or a negative count is rejected: 0 gives an invalid result
            // with the message, and 3 is accepted.
            if(value==null || value>0)return new PropertyValidationResult(true);
            else return new PropertyValidationResult(false, "GridLayout must have at least 1 column");
        } 
    };
    public static final Property<GridLayout, Integer> GRIDLAYOUT_ROWS = new DefaultProperty<GridLayout, Integer>("rows", int.class, 38D){
        @Override
        public PropertyValidationResult validateTyped(Integer value) {
            // Same rule for rows: null passes, and a count below 1 fails with the row message.
            if(value==null || value>0)return new PropertyValidationResult(true);
            else return new PropertyValidationResult(false, "GridLayout must have at least 1 row");
        } 
    };
    public static final Property<Component, String> HEIGHT = new SizeProperty<Component>("height", 41D);
    public static final Property<Component, String> ICON = new ResourceProperty<Component>("icon", 65D);
    public static final Property<Button, String> ICON_ALTERNATE_TEXT = new DefaultProperty<Button, String>("iconAlternateText", String.class, 64D);
    public static final Property<AbstractComponent, Boolean> IMMEDIATE = new DefaultProperty<AbstractComponent, Boolean>("immediate", boolean.class, 5D);
    public static final Property<Label, ContentMode> LABEL_CONTENT_MODE = new DefaultProperty<Label, ContentMode>("contentMode", ContentMode.class, 57D) {
        @Override
        public Iterable<ContentMode> getAcceptedValues() {
            List<ContentMode> values = new LinkedList<ContentMode>();
            values.add(ContentMode.TEXT);
            values.add(ContentMode.PREFORMATTED);
            values.add(ContentMode.HTML);
            return values;
        }
    };
    public static final Property<Component, Integer> MARGIN = new DefaultProperty<Component, Integer>("margin", Integer.class, 44D){
        @Override public Integer getValue(Component component) {
            // The cast relies on isValid having accepted the component as a MarginHandler. The
            // margin is exposed as the bit mask of its MarginInfo, one integer that encodes all
            // sides.
            Layout.MarginHandler marginHandler = (Layout.MarginHandler) component;
            MarginInfo marginInfo = marginHandler.getMargin();
            return marginInfo.getBitMask();
        }
        @Override public void setInternalValue(Component component, Integer value) {
            Layout.MarginHandler marginHandler = (Layout.MarginHandler) component;
            // A null value is passed on as a null margin. Any integer is rebuilt into a MarginInfo
            // from the same kind of bit mask that getValue returns.
            if(value != null) marginHandler.setMargin(new MarginInfo(value));
            else marginHandler.setMargin(null);
        }
        @Override public boolean isValid(Component component) {
            return component instanceof Layout.MarginHandler;
        }
    };
    public static final Property<Component, String> POSITION = new AbsoluteLayoutPositionProperty(35D);
    public static final Property<Component, Boolean> READ_ONLY = new DefaultProperty<Component, Boolean>("readOnly", boolean.class, 9D);
    public static final Property<Component, String> GRIDLAYOUT_POSITION = new GridLayoutPositionProperty();

	public static final Property<Component, Boolean> SPACING = new DefaultProperty<Component, Boolean>("spacing", Boolean.class, 43D){
        @Override
        public boolean isValid(Component component) {
            // Valid only for components that implement SpacingHandler; the inherited check is not
            // consulted.
            return component instanceof Layout.SpacingHandler;
        }
    };
    public static final Property<AbstractSplitPanel, String> SPLIT_POSITION = new SizeProperty<AbstractSplitPanel>("splitPosition", 21D){
        @Override
        public boolean isValid(Component component) {
            // Valid only for split panels; the inherited check is not consulted.
            return component instanceof AbstractSplitPanel;
        }
        @Override
        public void setInternalValue(AbstractSplitPanel component, String value) {
            AbstractSplitPanel splitPanel = component;
            // CssSize.fromString parses a size such as 30% or 200px into a number and a unit. When
            // it returns null, the split position is left unchanged.
            WidgetUtil.CssSize cssSize = WidgetUtil.CssSize.fromString(value);
            // The parsed unit is client-side, so it is converted to the server-side unit before
            // the split position is set.
            if(cssSize!=null) splitPanel.setSplitPosition(cssSize.getValue(), vaadinUnitFromGwtUnit(cssSize.getUnit()));
        };
        @Override
        protected String getUnitsMethodName() {
            // Builds the unit getter name from the capitalized property name. For example,
            // SplitPosition gives getSplitPositionUnit, the name AbstractSplitPanel uses for its
            // unit getter.
            return "get"+capitalizedName+"Unit";
        };
    };

    public static final Property<AbstractSplitPanel, Boolean> SPLIT_PANEL_LOCKED = new DefaultProperty<AbstractSplitPanel, Boolean>("locked", AbstractSplitPanel.class, Boolean.class, Boolean.FALSE, 18D);
    public static final Property<Component, String> STYLE_NAME = new DefaultProperty<Component, String>("styleName", String.class, 66D);
    public static final Property<Component, String> TAB_CAPTION = new TabSheetProperty<String>("tabCaption", String.class, 39D){
        public String getValue(Component component) {
            // Tab properties live on the TabSheet's Tab object for this component, not on the
            // component itself, so both accessors reach the tab through the parent.
            TabSheet tabsheet = (TabSheet) component.getParent();
            return tabsheet.getTab(component).getCaption();
        }
        public void setInternalValue(Component component, String value) {
            TabSheet tabsheet = (TabSheet) component.getParent();
            tabsheet.getTab(component).setCaption(value);
        }
    };
    public static final Property<Component, String> TAB_ICON = new TabSheetProperty<String>("tabIcon", String.class,  40D){
        public String getValue(Component component) {
            TabSheet tabsheet = (TabSheet) component.getParent();
            Resource resource = tabsheet.getTab(component).getIcon();
            // Turned into a string with the same static ResourceProperty helper that the media
            // sources use, so tab icons are edited in the same text form as other resources.
            return ResourceProperty.getResourceString(resource);
        }
        public void setInternalValue(Component component, String value) {
            TabSheet tabsheet = (TabSheet) component.getParent();
            // The edited string is turned back into a Resource before it is set on the tab.
            Resource resource = ResourceProperty.getResource(value);
            tabsheet.getTab(component).setIcon(resource);
        }
    };
    public static final Property<Component, Integer> TAB_INDEX = new DefaultProperty<Component, Integer>("tabIndex", int.class, 45D);

    public static final Property<TabSheet, Boolean> TABSHEET_TABS_VISIBLE = new DefaultProperty<TabSheet, Boolean>("tabsVisible", boolean.class, Boolean.FALSE, 16D);
    /**
     * Shares the name rows with the GridLayout rows property; lookups tell them apart by component
     * class, TextArea versus GridLayout.
     */
    public static final Property<TextArea, Integer> TEXTAREA_ROWS = new DefaultProperty<TextArea, Integer>("rows", TextArea.class, int.class, 38D);
    public static final Property<TextArea, Boolean> TEXTAREA_WORDWRAP = new DefaultProperty<TextArea, Boolean>("wordwrap", TextArea.class, boolean.class, Boolean.TRUE, 56D);
    /**
     * Shares the name columns with the GridLayout columns property and is separated from it the
     * same way, by component class.
     */
    public static final Property<AbstractTextField, Integer> TEXTFIELD_COLUMNS = new DefaultProperty<AbstractTextField, Integer>("columns", AbstractTextField.class, int.class, 37D);
    public static final Property<AbstractTextField, String> TEXTFIELD_INPUT_PROMPT = new DefaultProperty<AbstractTextField, String>("inputPrompt", AbstractTextField.class, String.class, 61D);
    
    public static final Property<AbstractTextField, Integer> TEXTFIELD_MAX_LENGTH = new DefaultProperty<AbstractTextField, Integer>("maxLength", AbstractTextField.class, int.class, 36D);

    public static final Property<AbstractTextField, String> TEXTFIELD_NULL_REPRESENTATION = new DefaultProperty<AbstractTextField, String>("nullRepresentation", AbstractTextField.class, String.class, "null", 14D);
    public static final Property<AbstractTextField, Boolean> TEXTFIELD_NULL_SETTING_ALLOWED = new DefaultProperty<AbstractTextField, Boolean>("nullSettingAllowed", AbstractTextField.class, boolean.class, 13D);
    public static final Property<AbstractTextField, AbstractTextField.TextChangeEventMode> TEXTFIELD_TEXT_CHANGE_EVENT_MODE = new DefaultProperty<AbstractTextField, AbstractTextField.TextChangeEventMode>("textChangeEventMode", AbstractTextField.class, AbstractTextField.TextChangeEventMode.class, 2D);
    public static final Property<AbstractTextField, Integer> TEXTFIELD_TEXT_CHANGE_TIMEOUT = new DefaultProperty<AbstractTextField, Integer>("textChangeTimeout", AbstractTextField.class, int.class, 1D);
    public static final Property<Component, Boolean> VISIBLE = new DefaultProperty<Component, Boolean>("visible", boolean.class, 11D);
    public static final Property<Component, String> WIDTH = new SizeProperty<Component>("width", 42D);

    public static final ResourceProperty<Link> LINK_RESOURCE = new ResourceProperty<Link>("resource", Link.class, 54D);
    
    public static final Property<Tree, Boolean> TREE_HTML_CONTENT_ALLOWED = new DefaultProperty<Tree, Boolean>("htmlContentAllowed", Tree.class, Boolean.class, Boolean.FALSE, 12D);
    public static final Property<ComboBox, String> COMBOBOX_INPUT_PROMPT = new DefaultProperty<ComboBox, String>("inputPrompt", ComboBox.class, String.class, null, 61D);
    public static final Property<ComboBox, String> COMBOBOX_POPUP_WIDTH = new DefaultProperty<ComboBox, String>("popupWidth", ComboBox.class, String.class, null, 62D);
    
    public static final Property<AbstractComponent, Boolean> RESPONSIVE = new DefaultProperty<AbstractComponent, Boolean>("responsive", AbstractComponent.class, Boolean.class, Boolean.FALSE, 8D);
    
    //@formatter:on

    // Runs after all property fields above have been initialized
    static {
        Logger logger = Logger.getLogger(Properties.class.getCanonicalName());
        // getFields returns only public fields, including any inherited ones, so non-public
        // members are never collected.
        Field[] fields = Properties.class.getFields();
        // The field count is only an upper bound for the capacity, since fields that do not hold a
        // Property are left out.
        List<Property<Component, Serializable>> list = new ArrayList<Property<Component, Serializable>>(
                fields.length);
        for (Field f : fields) {
            try {
                // A static field is read with a null receiver. ALL is itself a public field, but
                // it is still null at this point, so the instanceof test skips it.
                Object value = f.get(null);
                if (value instanceof Property<?, ?>) {

                    @SuppressWarnings("unchecked")
                    Property<Component, Serializable> prop = (Property<Component, Serializable>) value;

                    list.add(prop);
                }
            } catch (IllegalArgumentException | IllegalAccessException e) {
                // A field that cannot be read is logged and skipped, so one failure does not abort
                // class initialization.
                logger.log(Level.SEVERE, "Field " + f + " not retrieved.", e);
            }
        }
        // Wrapped as unmodifiable so callers can iterate over ALL but cannot add or remove
        // properties.
        ALL = Collections.unmodifiableCollection(list);
    }
    
    /**
     * Returns the property found by looking at the specified name and the
     * classes of the component and of its parent.
     * 
     * @param name
     *            The name of a property
     * @param componentFQN
     *            The fully qualified class name of the component.
     * @param parentComponentFQN
     *            The fully qualified class name of the parent component, or
     *            null.
     * @return The first property object that matches this name; or a new
     *         AttributeProperty with that name.
     */
    public static Property<Component, Serializable> getPropertyByName(String name, String componentFQN, String parentComponentFQN) {
        Class<?> parentComponentClass = null;
        // With no parent name, parentComponentClass stays null, and parent properties are then
        // matched like ordinary ones, against the component class.
        if (parentComponentFQN != null) {
	        try {
				// Classes are loaded through this class's own loader. A parent name the loader
				// cannot find is treated as GenericAddon instead of failing the lookup.
				parentComponentClass = Properties.class.getClassLoader().loadClass(parentComponentFQN);
	        } catch (ClassNotFoundException e) {
	        	// fall back to the generic add-on class
	        	parentComponentClass = GenericAddon.class;
	        }
        }
        
        Class<?> componentClass;
        try {
			// An unknown component class name falls back to GenericAddon in the same way, so
			// unresolvable add-on components still get properties that match GenericAddon.
			componentClass = Properties.class.getClassLoader().loadClass(componentFQN);
		} catch (ClassNotFoundException e) {
			// fall back to the generic add-on class
        	componentClass = GenericAddon.class;
		}

        // The first property in ALL with a matching name and a compatible class wins. Names such
        // as value, rows, columns and inputPrompt occur more than once and are separated by the
        // class checks.
        for (Property<Component, Serializable> property : ALL) {
            if (property.getName().equals(name)){
            	// When a parent class is known, a parent property matches only if its declared
            	// parent class is the parent's class or a supertype of it. If that test fails, the
            	// component-class branch is not tried for this property.
            	if (property.isParentProperty() && parentComponentClass != null) {
            		if(((ParentProperty<?, ?>) property).getParentClass().isAssignableFrom(parentComponentClass))
            			return property;
            	}else if (property.getComponentClass().isAssignableFrom(componentClass)) {
                	return property;
            	}
            }
        }
        // no matching property: treat the name as a plain attribute
        return new AttributeProperty(name);
    }
    
}
