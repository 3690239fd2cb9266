// Stand-in for the IntelliJ Platform: file templates: Velocity templates fileTemplates/internal/NAME.ft on the class path.
package com.intellij.psi.impl;

import com.intellij.util.IncorrectOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

public final class FileTemplates {
    private static final String FOLDER = "fileTemplates/internal/";

    /**
     * The template's text with NAME and PACKAGE_NAME filled in.
     */
    public static String render(String templateName, String name, String packageName) {
        String template = load(templateName);
        VelocityContext context = new VelocityContext();
        // Only NAME and PACKAGE_NAME are set, while IntelliJ also supplies defaults such as USER
        // and DATE.
        context.put("NAME", name);
        context.put("PACKAGE_NAME", packageName);
        VelocityEngine engine = new VelocityEngine();
        engine.init();
        StringWriter out = new StringWriter();
        engine.evaluate(context, out, templateName, template);
        return out.toString();
    }

    private static String load(String templateName) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = FileTemplates.class.getClassLoader();
        }
        try (InputStream in = loader.getResourceAsStream(FOLDER + templateName + ".ft")) {
            if (in != null) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IncorrectOperationException("Cannot read the template " + templateName, e);
        }
        throw new IncorrectOperationException("No file template " + templateName);
    }
}
