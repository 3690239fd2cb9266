package com.vaadin.designer.model.vaadin;

import com.vaadin.designer.services.VaadinVersion;
import com.vaadin.designer.services.viewport.EditorProperties;
import com.vaadin.designer.services.viewport.PropertiesProvider;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Utility class working on the whole HTML document or whole page structure and providing methods to dump/parse
 * Designer-specific meta elements to HTML data in document head.
 *
 */
public class HtmlDocumentFormatter {

    private static final String META = "meta";
    private static final String NAME = "name";
    private static final String DESIGN_PROPERTIES_NAME = "design-properties";
    private static final String VAADIN_VERSION_NAME = "vaadin-version";
    private static final String PACKAGE_NAMESPACE_NAME = "package-mapping";
    private static final String CONTENT = "content";
    private static final String CHARSET = "charset";

    /**
     * Returns {@code true} if {@code html} contains at least one root element in body; {@code false} otherwise.
     *
     * @param html a string object containing HTML code
     * @return {@code true} if {@code html} can be used as a component snippet; {@code false} otherwise. For
     *         example, an empty string or a design without content in body can't be extracted to the "snippet"
     *         HTML fragment.
     */
    public static boolean isValidHtmlSnippet(String html) {
        // Null or empty input returns false without parsing.
        if (StringUtils.isEmpty(html)) {
            return false;
        }
        final Document parsed = Jsoup.parse(html);
        final Elements roots = parsed.body().children();

        // Only element children count; text directly in body gives false.
        return !roots.isEmpty();
    }

    /**
     * Parses given {@code html} string and returns a list of strings, each of them being outer html of a root
     * element parsed. For example, if {@code html} has contains value of {@code <html><body></body></html>}, result list
     * will be of size zero. If {@code html} value is {@code <html><body><div></div><span></span></body></html>}, the size
     * of result list will be 2, and order of children in list will be the same as their order in parsed html.
     *
     * @param html source html to parse
     * @return list with parsed roots, preserving order of parsed entities.
     * @see #isValidHtmlSnippet(String)
     */
    public static List<String> getSnippetRoots(String html) {
        Document document = Jsoup.parse(html);
        final Elements roots = document.body().children();
        final List<String> snippets = new ArrayList<>(roots.size());
        for (Element e : roots) {
            snippets.add(e.outerHtml());
        }
        return snippets;
    }

    /**
     * Read designer properties, Vaadin version and namespace metadata from design file.
     *
     * @param html HTML of design file
     * @return loaded metadata container
     */
    public PropertiesProvider parseProperties(String html) {
        final Document document = Jsoup.parse(html);
        return parseProperties(document);
    }

    private PropertiesProvider parseProperties(Document document) {
        Element tag;
        String content;
        Element head = document.head();
        final PropertiesProvider properties;
        // Only the first matching meta tag is used; duplicates are ignored. The attribute value is
        // matched as a regular expression, not compared exactly.
        tag = head.getElementsByAttributeValueMatching(NAME, DESIGN_PROPERTIES_NAME).first();
        content = tag == null ? null : tag.attr(CONTENT);
        if (StringUtils.isBlank(content)) {
            properties = EditorProperties.create();
        } else {
            properties = EditorProperties.create(content);
        }
        tag = head.getElementsByAttributeValueMatching(NAME, VAADIN_VERSION_NAME).first();
        content = tag == null ? null : tag.attr(CONTENT);
        if (StringUtils.isBlank(content)) {
            // A missing or blank version tag clears any version rather than keeping a default.
            properties.setVaadinVersion(null);
        } else {
            properties.setVaadinVersion(new VaadinVersion(content));
        }
        Elements metas = head.getElementsByAttributeValueMatching(NAME, PACKAGE_NAMESPACE_NAME);
        for (Element tag1 : metas) {
            content = tag1.attr(CONTENT);
            // Splits on the first colon only, so "v:com.example:x" gives prefix "v" and namespace
            // "com.example:x". Entries without a colon, or with a blank side, are skipped.
            int index = content.indexOf(':');
            if (index != -1) {
                String prefix = content.substring(0, index);
                String namespace = content.substring(index + 1);
                if (StringUtils.isNotBlank(prefix) && StringUtils.isNotBlank(namespace)) {
                    properties.addNamespace(prefix, namespace);
                }
            }
        }
        return properties;
    }

    /**
     * Generate HTML for given view. The HTML code in {@code html} is re-written using standard formatting style
     * throughout Designer, with the designer meta tags added.
     *
     * @param html html source to be formatted
     * @param properties metadata container
     * @return the formatted HTML
     */
    public String format(String html, PropertiesProvider properties) {
        final Document document = Jsoup.parse(html);
        addMetaTags(document, properties);
        return toHtml(document);
    }

    /**
     * Writes document's output settings and writes it into HTML string.
     * @param doc Jsoup document to be converted into HTML
     * @return HTML string representing the document
     */
    private String toHtml(Document doc) {
        doc.outputSettings().prettyPrint(true).charset(StandardCharsets.UTF_8);
        return doc.html();
    }

    /**
     * Write designer properties, Vaadin version and namespace metadata to design file.
     *
     * @param document writing to document
     * @param properties properties list
     */
    private void addMetaTags(Document document, PropertiesProvider properties) {
        // Existing designer tags are removed first so repeated formatting does not duplicate them;
        // this removal uses exact attribute matching, unlike parsing.
        removeDesignerTags(document);
        addDesignerPropertiesMetaTag(document, properties);
        // No version tag is written when the version is null, which parsing reads back as null.
        addDesignerVaadinVersionMetaTag(document, properties);
        addDesignNamespacesMetaTags(document, properties);
    }

    /**
     * Remove all meta designer tags.
     *
     * @param document source document
     */
    private void removeDesignerTags(Document document) {
        removeMetaTag(document, DESIGN_PROPERTIES_NAME);
        removeMetaTag(document, VAADIN_VERSION_NAME);
        removeMetaTag(document, PACKAGE_NAMESPACE_NAME);
    }

    /**
     * Add properties meta tag
     *
     * @param doc HTML document
     * @param properties properties provider
     */
    private void addDesignerPropertiesMetaTag(Document doc, PropertiesProvider properties) {
        appendMetaTag(doc, DESIGN_PROPERTIES_NAME, properties.toJsonString());
    }

    /**
     * Add Vaadin Version meta tag
     *
     * @param doc HTML document
     * @param properties properties provider
     */
    private void addDesignerVaadinVersionMetaTag(Document doc, PropertiesProvider properties) {
        VaadinVersion vaadinVersion = properties.getVaadinVersion();
        if (vaadinVersion != null) {
            appendMetaTag(doc, VAADIN_VERSION_NAME, vaadinVersion.getVersionString());
        }
    }

    /**
     * Add namespace meta tags.
     *
     * @param document HTML document
     * @param properties properties list
     */
    private void addDesignNamespacesMetaTags(Document document, PropertiesProvider properties) {

        for (Map.Entry<String, String> ns : properties.getNamespaces().entrySet()) {
            // One meta tag per namespace, written as "prefix:namespace" to match the split in
            // parseProperties.
            appendMetaTag(document, PACKAGE_NAMESPACE_NAME, ns.getKey() + ":" + ns.getValue());
        }
    }

    /**
     * Remove named meta tag
     *
     * @param document HTML document
     * @param tagName meta tag name
     */
    private void removeMetaTag(Document document, String tagName) {
        document.head().getElementsByAttributeValue(NAME, tagName).remove();
    }

    /**
     * Append content meta tag to HTML document.
     *
     * @param document HTML document
     * @param tagName meta tag name
     * @param content meta tag content
     */
    private void appendMetaTag(Document document, String tagName, String content) {
        Element meta = document.head().appendElement(META);
        // Every designer meta tag also carries a UTF-8 charset attribute.
        meta.attr(CHARSET, StandardCharsets.UTF_8.name())
            .attr(NAME, tagName)
            .attr(CONTENT, content);
    }
}
