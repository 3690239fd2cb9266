/*
 * Validates HTML design source by building a non-editable VaadinDesignModelSource from it and then
 * checking that the root has no name. A DesignException from either step is returned inside the
 * result, and a result holding null means the source passed.
 */
package com.vaadin.designer.model.vaadin;

import com.vaadin.ui.declarative.DesignException;

import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class VaadinModelUtil {

    public static HtmlSourceValidationResult validateHtmlSource(
            String serviceFactoryProviderId, String htmlSource) {
        // This overload of IOUtils.toInputStream encodes with the platform default charset, while
        // parsing then decodes as UTF-8.
        return validateHtmlSource(serviceFactoryProviderId,
                IOUtils.toInputStream(htmlSource));
    }

    public static HtmlSourceValidationResult validateHtmlSource(
            String serviceFactoryProviderId, InputStream designStream) {
        try {
            VaadinDesignModelSource vaadinDesignModelSource = new VaadinDesignModelSource(
                    serviceFactoryProviderId, designStream, false);
            vaadinDesignModelSource.validateRootComponentName();
        } catch (DesignException de) {
            return new HtmlSourceValidationResult(de);
        }
        return new HtmlSourceValidationResult(null);
    }

}
