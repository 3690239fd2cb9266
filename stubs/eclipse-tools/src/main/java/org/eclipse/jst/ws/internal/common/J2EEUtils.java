/*
 * Stand-in for JST's J2EEUtils, written from the Eclipse plug-in's VisualDesignerPluginUtil: tells
 * whether a project is a web project and where its web content folder lies. The folder is the one
 * the project's web component settings (.settings/org.eclipse.wst.common.component) deploy at
 * "/"; without those settings, the first of WebContent and src/main/webapp that exists.
 */
package org.eclipse.jst.ws.internal.common;

import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Web project helpers.
 */
public final class J2EEUtils {
    private static final Logger LOGGER = Logger.getLogger(J2EEUtils.class.getName());

    static final String COMPONENT_FILE = ".settings/org.eclipse.wst.common.component";
    private static final String[] DEFAULT_WEB_CONTENT_FOLDERS = { "WebContent",
            "src/main/webapp" };

    private J2EEUtils() {
    }

    /**
     * @return {@code true} if the project is an open project with a web content folder
     */
    public static boolean isWebComponent(IProject project) {
        return getWebContentFolder(project) != null;
    }

    /**
     * @return the workspace path of the project's web content folder, or {@code null} if it has
     *         none
     */
    public static IPath getWebContentPath(IProject project) {
        IFolder folder = getWebContentFolder(project);
        return folder == null ? null : folder.getFullPath();
    }

    private static IFolder getWebContentFolder(IProject project) {
        if (project == null || !project.isOpen()) {
            return null;
        }
        String configured = readDeployedRoot(project.getFile(COMPONENT_FILE));
        if (configured != null) {
            IFolder folder = project.getFolder(configured);
            return folder.exists() ? folder : null;
        }
        for (String name : DEFAULT_WEB_CONTENT_FOLDERS) {
            IFolder folder = project.getFolder(name);
            if (folder.exists()) {
                return folder;
            }
        }
        return null;
    }

    /**
     * @return the project-relative source path of the wb-resource deployed at "/", or
     *         {@code null} when the file is missing, unreadable or has none
     */
    private static String readDeployedRoot(IFile componentFile) {
        if (!componentFile.exists()) {
            return null;
        }
        try (InputStream in = componentFile.getContents(true)) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            NodeList resources = builder.parse(in).getElementsByTagName("wb-resource");
            for (int i = 0; i < resources.getLength(); i++) {
                Element resource = (Element) resources.item(i);
                String sourcePath = resource.getAttribute("source-path");
                if ("/".equals(resource.getAttribute("deploy-path")) && !sourcePath.isEmpty()) {
                    return sourcePath;
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Can't read " + componentFile.getFullPath(), e);
        }
        return null;
    }
}
