/*
 * Property named "position" for a component placed in an AbsoluteLayout, read and written as the
 * layout's CSS position string. The value is kept by the parent layout, not by the component
 * itself. So the getter and setter are invoked reflectively on component.getParent(), with the
 * component as an argument. Any reflection failure is wrapped in CannotGetValueException or
 * CannotSetValueException.
 */
package com.vaadin.designer.ui.info.properties;

import com.vaadin.ui.AbsoluteLayout;
import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AbsoluteLayoutPositionProperty extends
        ParentProperty<Component, String> {

    public AbsoluteLayoutPositionProperty() {
        super("position", String.class);
    }
    
    public AbsoluteLayoutPositionProperty(double weight) {
        super("position", String.class, weight);
    }

    @Override
    public void setInternalValue(Component component, String value) {

        // ComponentPosition is an inner class, so it needs an enclosing AbsoluteLayout instance. A
        // throwaway layout serves only to build the position object that parses the CSS text.
        AbsoluteLayout layout = new AbsoluteLayout();
        AbsoluteLayout.ComponentPosition position = layout.new ComponentPosition();
        position.setCSSString(value);

        try {
            // Calls the parent's setter with the component and the parsed position. Wrong argument
            // types or a missing method end up as a CannotSetValueException.
            getSetterMethod(component)
                    .invoke(component.getParent(), component, position);
        } catch (IllegalAccessException | IllegalArgumentException
                | InvocationTargetException | NoSuchMethodException e) {
            throw new CannotSetValueException(component, getName(), value, e);
        }
    }
    
    @Override
    protected Method getSetterMethod(Component component) throws NoSuchMethodException {
        // The method is looked up on the parent's runtime class with Class.getMethod. It must
        // therefore be public and take exactly the component class and ComponentPosition as its
        // parameter types.
        HasComponents parent = ParentProperty.getParent(component);
        return parent.getClass().getMethod(getSetterName(), getComponentClass(), 
                AbsoluteLayout.ComponentPosition.class);
    }

    @Override
    public String getValue(Component component) {

        try {
            AbsoluteLayout.ComponentPosition position = 
                    (AbsoluteLayout.ComponentPosition) getGetterMethod(component)
                    .invoke(component.getParent(), component);
            // The getter's result is cast to ComponentPosition and turned back into CSS text; a
            // result of another type makes the cast throw ClassCastException, which is not in the
            // catch list.
            return position.getCSSString();
        } catch (IllegalAccessException | IllegalArgumentException
                | InvocationTargetException | NoSuchMethodException e) {
            throw new CannotGetValueException(component, getName(), e);
        }
    }

    @Override
    public String getDefaultValue() {
        // The default is the CSS text of a fresh ComponentPosition, built on a throwaway layout
        // for the same reason as in setInternalValue.
        AbsoluteLayout layout = new AbsoluteLayout();
        return layout.new ComponentPosition().getCSSString();
    }

    @Override
    public Class<? extends Component> getParentClass() {
        return AbsoluteLayout.class;
    }
}
