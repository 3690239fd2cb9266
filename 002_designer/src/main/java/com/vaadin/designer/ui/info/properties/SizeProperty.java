package com.vaadin.designer.ui.info.properties;

import com.google.gwt.dom.client.Style;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.Component;

import java.lang.reflect.InvocationTargetException;

/**
 * A property class to get proper value format for sizes.
 *
 */
public class SizeProperty<T extends Component> extends DefaultProperty<T, String> {

    /**
     * Constructor
     * @param name
     */
    public SizeProperty(String name) {
        super(name, String.class);
    }

    /**
     * Constructor
     * @param name
     * @param weight
     */
    public SizeProperty(String name, double weight) {
        super(name, String.class, weight);
    }

    /**
     * Returns a size with a unit as a CSS length string; pixel sizes are
     * written without decimals.
     *
     * @param size
     * @param units
     */
    public static String cssString(float size, Sizeable.Unit units) {
        // Pixel sizes are truncated instead of rounded, so 10.7 px becomes "10px"; other units
        // keep the float text, e.g. "50.0%".
        if (units == Sizeable.Unit.PIXELS) {
            return (int) size + units.getSymbol();
        } else {
            return size + units.getSymbol();
        }
    }

    /**
     * Returns the conversion between a Vaadin unit and a GWT unit.
     *
     * @param vaadinUnit
     * @return
     */
    public static Style.Unit gwtUnitFromVaadinUnit(Sizeable.Unit vaadinUnit) {
        switch (vaadinUnit) {
        case CM:
            return Style.Unit.CM;
        case EM:
            return Style.Unit.EM;
        case EX:
            return Style.Unit.EX;
        case INCH:
            return Style.Unit.IN;
        case MM:
            return Style.Unit.MM;
        case PERCENTAGE:
            return Style.Unit.PCT;
        case PICAS:
            return Style.Unit.PC;
        case PIXELS:
            return Style.Unit.PX;
        case POINTS:
            return Style.Unit.PT;
        // REM has no matching GWT unit here, so null is returned.
        case REM:
        default:
            return null;
        }
    }

    /**
     * Returns the conversion between a GWT unit and a Vaadin unit.
     *
     * @param gwtUnit
     * @return
     */
    public static Sizeable.Unit vaadinUnitFromGwtUnit(Style.Unit gwtUnit) {
        switch (gwtUnit) {
        case CM:
            return Sizeable.Unit.CM;
        case EM:
            return Sizeable.Unit.EM;
        case EX:
            return Sizeable.Unit.EX;
        case IN:
            return Sizeable.Unit.INCH;
        case MM:
            return Sizeable.Unit.MM;
        case PC:
            return Sizeable.Unit.PICAS;
        case PCT:
            return Sizeable.Unit.PERCENTAGE;
        case PT:
            return Sizeable.Unit.POINTS;
        case PX:
            return Sizeable.Unit.PIXELS;
        default:
            return null;
        }
    }

    /**
     * Gets the property value as a string with proper units included.
     *
     * @param component
     * @return property value as a string
     *
     */
    @Override
    public String getValue(T component) {
        try {
            // Needs both getX() and getXUnits() on the component; the units getter name is built
            // from the capitalized property name.
            Float value = (Float) findMethod(component.getClass(), getGetterName()).invoke(component);
            Sizeable.Unit units = (Sizeable.Unit) findMethod(component.getClass(), getUnitsMethodName()).invoke(component);
            return cssString(value, units);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException e) {
            throw new CannotGetValueException(component, getName(), e);
        }
    }

    /**
     * @return method name for getting units
     */
    protected String getUnitsMethodName() {
        return "get" + capitalizedName + "Units";
    }

    @Override
    public boolean isValid(Component element) {
        return true;
    }

}
