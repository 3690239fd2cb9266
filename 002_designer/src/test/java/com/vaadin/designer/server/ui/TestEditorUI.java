package com.vaadin.designer.server.ui;

import com.vaadin.designer.model.vaadin.VaadinDesignModelSource;
import com.vaadin.server.VaadinRequest;
import com.vaadin.util.CurrentInstance;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

/**
 * The editable UI of a design as the editor builds it (editable source over the shared model),
 * opened for the context path without a browser.
 */
public class TestEditorUI extends AbstractDesignerUI {

    public TestEditorUI(String contextPath) {
        // The request answers only getPathInfo, with "/" plus the context path, e.g. "/drops".
        // Every other method returns null, so a method with a primitive return type would throw
        // NullPointerException on unboxing.
        VaadinRequest request = (VaadinRequest) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] { VaadinRequest.class },
                (proxy, method, args) -> "getPathInfo".equals(method.getName()) ? "/" + contextPath : null);
        // The request is registered as the current one before init runs with it.
        CurrentInstance.set(VaadinRequest.class, request);
        init(request);
    }

    @Override
    protected VaadinDesignModelSource createSource() {
        // The design's text is read as UTF-8.
        return new VaadinDesignModelSource(getContextPath(),
                IOUtils.toInputStream(getDesign(), StandardCharsets.UTF_8), true);
    }
}
