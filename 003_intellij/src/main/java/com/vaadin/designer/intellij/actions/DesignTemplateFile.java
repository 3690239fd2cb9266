package com.vaadin.designer.intellij.actions;

import com.vaadin.designer.intellij.util.VaadinUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * A design template: one of the templates shipped with the plug-in, or an HTML file in the user's
 * templates folder. A user template of the same file name replaces the shipped one.
 */
public class DesignTemplateFile {

    /**
     * Classpath folder of the shipped templates.
     */
    private static final String BUNDLED_FOLDER = "com/vaadin/designer/intellij/templates/";
    private static final List<String> BUNDLED = Arrays.asList("Blank.html", "Vertical_Layout.html",
            "Horizontal_Layout.html", "Form_Layout.html");

    private final String fileName;
    /**
     * Null for a shipped template, and the user's file otherwise.
     */
    private final File file;

    private DesignTemplateFile(String fileName, File file) {
        this.fileName = fileName;
        this.file = file;
    }

    /**
     * The shipped templates, then the user's own.
     */
    public static List<DesignTemplateFile> getTemplates() {
        List<DesignTemplateFile> templates = new ArrayList<>();
        File userFolder = VaadinUtil.getUserDataFolder(VaadinUtil.TEMPLATE_FOLDER);
        // Only regular .html files are taken. listFiles returns null when the folder is missing or
        // cannot be read.
        File[] userFiles = userFolder == null ? null : userFolder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isFile() && file.getName().endsWith(".html");
            }
        });
        List<String> userNames = new ArrayList<>();
        if (userFiles != null) {
            // Sorted, so user templates are listed in path order.
            Arrays.sort(userFiles);
            for (File userFile : userFiles) {
                userNames.add(userFile.getName());
            }
        }
        for (String name : BUNDLED) {
            // A shipped template is left out when a user file has the same name, and the user file
            // is added after all shipped ones.
            if (!userNames.contains(name)) {
                templates.add(new DesignTemplateFile(name, null));
            }
        }
        if (userFiles != null) {
            for (File userFile : userFiles) {
                templates.add(new DesignTemplateFile(userFile.getName(), userFile));
            }
        }
        return templates;
    }

    /**
     * The template's file name, e.g. "Vertical_Layout.html".
     */
    public String getFileName() {
        return fileName;
    }

    public boolean exists() {
        // A shipped template exists when its resource is on the classpath.
        return file == null ? DesignTemplateFile.class.getClassLoader().getResource(BUNDLED_FOLDER + fileName) != null
                : file.isFile();
    }

    /**
     * The template's HTML.
     */
    public String getText() throws IOException {
        if (file != null) {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        }
        try (InputStream in = DesignTemplateFile.class.getClassLoader().getResourceAsStream(BUNDLED_FOLDER + fileName)) {
            if (in == null) {
                // A missing resource becomes an IOException, like an unreadable user file.
                throw new IOException("No template " + fileName);
            }
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }

    /**
     * The name shown in the template list, e.g. "Vertical Layout".
     */
    @Override
    public String toString() {
        // e.g. "Form_Layout.html" is shown as "Form Layout".
        return StringUtils.removeEnd(fileName, ".html").replace('_', ' ');
    }
}
