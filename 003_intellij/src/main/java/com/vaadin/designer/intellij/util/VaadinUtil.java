package com.vaadin.designer.intellij.util;

import com.intellij.openapi.diagnostic.Logger;
import com.vaadin.designer.model.vaadin.DesignerDesignContext;
import com.vaadin.designer.model.vaadin.VaadinComponentSource;
import com.vaadin.designer.model.vaadin.VaadinDesignComponentSourceFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Utility methods for Vaadin Designer.
 *
 */
public class VaadinUtil {

    /**
     * The name of the template folder in a .vaadin/designer folder.
     */
    public static final String TEMPLATE_FOLDER = "templates";

    private static final String SNIPPET_FOLDER = "com/vaadin/designer/snippets";
    private static final String VAADIN_CONFIG_FOLDER = ".vaadin";
    private static final String DESIGNER_CONFIG_FOLDER = "designer";
    private final static Logger LOGGER = Logger.getInstance(VaadinUtil.class.getName());

    /**
     * Utility method for getting a folder by path inside the current user data
     * directory.
     *
     * @param subfolder The subfolder within the DESIGNER_CONFIG_FOLDER folder
     *
     * @return The folder containing the given persistent data, or null if it
     * does not exist
     */
    public static File getUserDataFolder(String subfolder) {
        String homeProperty = System.getProperty("user.home");
        File home = new File(homeProperty);
        // Returns null rather than creating anything when the home directory is missing; this
        // method never creates folders.
        if (!home.exists()) {
            return null;
        }

        File config = new File(home, VAADIN_CONFIG_FOLDER);
        File designer = new File(config, DESIGNER_CONFIG_FOLDER);
        File folder = new File(designer, subfolder);
        // The folder is returned only if it already exists, so callers must call
        // createUserDataFolder first to get a non-null result.
        if (folder.exists()) {
            return folder;
        }
        // No proper place to store data
        return null;
    }

    /**
     * Utility method for making sure the given folder exists inside the
     * designer home folder.
     *
     * @param subfolder The name of the folder to ensure the existence of
     */
    public static void createUserDataFolder(String subfolder) {
        String homeProperty = System.getProperty("user.home");
        File home = new File(homeProperty);
        if (!home.exists()) {
            return;
        }

        File config = new File(home, VAADIN_CONFIG_FOLDER);
        File designer = new File(config, DESIGNER_CONFIG_FOLDER);
        File folder = new File(designer, subfolder);

        // Creates all folders needed
        folder.mkdirs();
    }

    /**
     * Gets the default HTML snippet for the given component class name. First
     * tries to find the snippet from the class path. If not found,
     * synthesizes the snippet from the component's Vaadin source.
     *
     * @param serviceFactoryProviderId The id to use for the service factory
     *                                 provider
     * @param className                The component class name, for the
     *                                 template HTML file name
     * @return The snippet or null if a snippet cannot be found or synthesized
     */
    public static String getComponentTemplateSnippet(String serviceFactoryProviderId, String className) {
        String templateURI = SNIPPET_FOLDER + "/" + className + ".html";
        // ClassLoader.getResourceAsStream resolves names without a leading slash, so the path
        // is given relative to the class path root, e.g. "com/vaadin/designer/snippets/Button.html".
        InputStream templateStream = VaadinUtil.class.getClassLoader().getResourceAsStream(templateURI);
        if (templateStream == null) {
            return createSnippetFromSource(serviceFactoryProviderId, className);
        }

        String snippet = null;
        try (InputStream stream = templateStream) {
            snippet = IOUtils.toString(stream, StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOGGER.error("Failed to get snippet for " + className, e);
        }

        // An empty or whitespace-only file, or a read that failed with an IOException, is treated
        // the same as a missing file: the snippet is synthesized from source instead.
        if (StringUtils.isBlank(snippet)) {
            // fall back to the source-based default template
            LOGGER.warn("Custom template is missing for " + className + ". Falling back to default template.");
            snippet = createSnippetFromSource(serviceFactoryProviderId, className);
        }
        return snippet;
    }

    private static String createSnippetFromSource(String serviceFactoryProviderId, String className) {
        VaadinComponentSource customComponentSource = new VaadinDesignComponentSourceFactory(new DesignerDesignContext(false), serviceFactoryProviderId, false).createComponentSource(className);
        // The component source is written to memory and decoded as UTF-8, which matches how class
        // path snippets are read.
        try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
            customComponentSource.write(outputStream);
            final String fullSnippet = new String(outputStream.toByteArray(), StandardCharsets.UTF_8);
            Document document = Jsoup.parse(fullSnippet);
            // Only the inner HTML of the body is returned, so the html and head wrappers that
            // Jsoup adds when parsing are dropped from the snippet.
            return document.body().html();
        } catch (IOException exception) {
            // On failure the method logs and returns null, which callers of
            // getComponentTemplateSnippet receive as "no snippet".
            LOGGER.error("Failed to create default template");
        }
        return null;
    }
}
