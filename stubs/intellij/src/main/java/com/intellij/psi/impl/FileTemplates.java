// Stand-in for the IntelliJ Platform: file templates: Velocity templates fileTemplates/{internal,j2ee,code,}/NAME.ft on the class path.
package com.intellij.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.util.IncorrectOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

public final class FileTemplates {
    private static final String[] FOLDERS = {"fileTemplates/internal/", "fileTemplates/j2ee/", "fileTemplates/code/",
            "fileTemplates/"};

    /**
     * The template's text with NAME, PACKAGE_NAME, USER, PROJECT_NAME and the date and time filled in.
     */
    public static String render(String templateName, String name, String packageName, Project project) {
        String template = load(templateName);
        VelocityContext context = new VelocityContext();
        LocalDateTime now = LocalDateTime.now();
        context.put("NAME", name);
        context.put("PACKAGE_NAME", packageName);
        context.put("USER", System.getProperty("user.name"));
        context.put("PROJECT_NAME", project == null ? "" : project.getName());
        context.put("DATE", now.format(DateTimeFormatter.ofPattern("M/d/yy")));
        context.put("TIME", now.format(DateTimeFormatter.ofPattern("h:mm a")));
        context.put("YEAR", String.valueOf(now.getYear()));
        context.put("MONTH", String.format("%02d", now.getMonthValue()));
        context.put("DAY", String.format("%02d", now.getDayOfMonth()));
        context.put("HOUR", String.format("%02d", now.getHour()));
        context.put("MINUTE", String.format("%02d", now.getMinute()));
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
        for (String folder : FOLDERS) {
            try (InputStream in = loader.getResourceAsStream(folder + templateName + ".ft")) {
                if (in != null) {
                    return new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            } catch (IOException e) {
                throw new IncorrectOperationException("Cannot read the template " + templateName, e);
            }
        }
        throw new IncorrectOperationException("No file template " + templateName);
    }
}
