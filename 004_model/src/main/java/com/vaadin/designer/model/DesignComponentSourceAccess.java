package com.vaadin.designer.model;

/**
 * Gives access to the source behind a design component.
 */
public interface DesignComponentSourceAccess<SOURCE extends DesignComponentSource>
{
    /**
     * Gets a {@linkplain DesignComponentSource} associated with a {@link DesignComponent} so that operations that
     *  require specific source functionality can be performed.
     *
     * @param component the component that the retrieved source should represent.
     * @return the {@linkplain DesignComponentSource} of the component.
     */
    SOURCE getSource(DesignComponent component);
}
