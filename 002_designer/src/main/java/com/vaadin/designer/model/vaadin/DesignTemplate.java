/*
 * Turns an HTML template into design markup and extracts the CSS from the style elements in its
 * head. getDesign registers an inner service provider with ServiceFactory under a fixed id. It
 * then gives that provider's ViewPortService editor properties built from the optional settings,
 * reads the template into a DesignModel and serializes it back to HTML. The provider is
 * unregistered in a finally block. The setters affect only getDesign calls made after them, while
 * getStyles depends on the template alone.
 */
package com.vaadin.designer.model.vaadin;

import com.vaadin.designer.model.DesignModel;
import com.vaadin.designer.model.extension.ModelUtil;
import com.vaadin.designer.services.ServiceFactory;
import com.vaadin.designer.services.ServiceFactoryProvider;
import com.vaadin.designer.services.VaadinVersion;
import com.vaadin.designer.services.ViewPortService;
import com.vaadin.designer.services.annotations.LocalServiceProvider;
import com.vaadin.designer.services.viewport.EditorProperties;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Converts a template into Design and its accompanying styles.
 */
public class DesignTemplate {

    private static final String STYLE_TAG = "style";

    private static final String BASE_URI = "";

    private final String template;

    /**
     * Settings that are left null are not passed to the editor properties at all.
     */
    private String javaSourceRoot;
    private String theme;
    private VaadinVersion vaadinVersion;
    /**
     * Always passed on, so it defaults to false.
     */
    private boolean generateGetters;

    private DesignTemplate(String template) {
        this.template = template;
    }

    /**
     * Creates a new template converter from the given template String.
     *
     * @param template
     *            template to create design from
     * @return the new converter
     */
    public static DesignTemplate from(String template) {
        return new DesignTemplate(template);
    }

    /**
     * Creates a new template converter from the given InputStream.
     *
     * @param templateInputStream
     *            template to create design from; will be read
     * @return the new converter
     * @throws IOException
     *             if failed to read stream
     */
    public static DesignTemplate from(InputStream templateInputStream) throws IOException {
        return from(IOUtils.toString(templateInputStream, StandardCharsets.UTF_8));
    }

    public void setJavaSourceRoot(String javaSourceRoot) {
        this.javaSourceRoot = javaSourceRoot;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public void setVaadinVersion(VaadinVersion vaadinVersion) {
        this.vaadinVersion = vaadinVersion;
    }

    public void setGenerateGetters(boolean generateGetters) {
        this.generateGetters = generateGetters;
    }

    /**
     * Gets the Design content from the template.
     *
     * @return the content
     */
    public String getDesign() {
        // Every call builds a fresh converter and reads the template again, so the result reflects
        // the settings at the time of the call.
        return new TemplateConverter().convert();
    }

    /**
     * Gets the CSS styles related to template.
     *
     * @return the styles
     */
    public String getStyles() {
        // Only style elements inside head are collected; their contents are joined with "\n" and
        // trimmed, and the result is an empty string when there are none.
        Document document = Jsoup.parse(template, BASE_URI);
        if (document.head() != null) {
            Elements styleElements = document.head().getElementsByTag(STYLE_TAG);
            if (!styleElements.isEmpty()) {
                StringBuilder style = new StringBuilder();
                for (int i = 0; i < styleElements.size(); i++) {
                    Element element = styleElements.get(i);
                    style.append(element.html());
                    style.append("\n");
                }
                return style.toString().trim();
            }
        }
        return "";
    }

    @LocalServiceProvider
    private class TemplateConverter implements ServiceFactoryProvider {

        /**
         * Each converter owns its factory, which getServiceFactory hands out while the converter
         * is registered.
         */
        private ServiceFactory serviceFactory = new ServiceFactory(this);

        private String convert() {
            String design = "";
            // Registration must come first, because getViewPortService and the model source look
            // services up by this provider's id. The finally block unregisters it even when
            // conversion throws.
            ServiceFactory.registerServiceFactoryProvider(this);
            try {
                design = convertTemplateToDesign();
            } finally {
                ServiceFactory.unregisterServiceFactoryProvider(this);
            }
            return design;
        }

        private String convertTemplateToDesign() {
            // Properties are set before the model is read, so lookups of the ViewPortService by
            // this id during reading already see them.
            setEditorProperties();
            return readAndSerialize();
        }

        private void setEditorProperties() {
            EditorProperties editorProperties = EditorProperties.create();
            if (javaSourceRoot != null) {
                editorProperties.setJavaSourcesRoot(javaSourceRoot);
            }
            if (theme != null) {
                editorProperties.setTheme(theme);
            }
            if (vaadinVersion != null) {
                editorProperties.setVaadinVersion(vaadinVersion);
            }
            editorProperties.setGenerateGetters(generateGetters);

            getViewPortService().setProperties(editorProperties);
        }

        private String readAndSerialize() {
            VaadinDesignModelSource source = new VaadinDesignModelSource(getServiceFactoryId(),
                    IOUtils.toInputStream(template, StandardCharsets.UTF_8), false);
            return ModelUtil.toHTML(new DesignModel(source));
        }

        private ViewPortService getViewPortService() {
            return ServiceFactory.getService(getServiceFactoryId(), ViewPortService.class);
        }

        @Override
        public String getServiceFactoryId() {
            // Every converter uses the same fixed id.
            return "DesignTemplate";
        }

        @Override
        public ServiceFactory getServiceFactory() {
            return serviceFactory;
        }

    }

}
