package com.vaadin.designer.model.vaadin;

/**
 * Interface of the Vaadin components which expose default size of the component.
 *
 */
public interface HasDefaultSize {

    /**
     * Handlers that implements this interface MUST check target result of {@link DefaultComponentSizeHandler} and must remove
     * default size during write of {@link com.vaadin.designer.model.DesignComponentSource} by calling {@link DefaultComponentSizeHandler#beforeWrite()}
     * method if it is necessary.
     */
    void removeDefaultSize();

    /**
     * Handlers that implements this interface MUST check target result of {@link DefaultComponentSizeHandler} and
     * must set default size during write of {@link com.vaadin.designer.model.DesignComponentSource} by calling {@link DefaultComponentSizeHandler#afterWrite()}
     * method.
     */
    void setDefaultSize();
}
