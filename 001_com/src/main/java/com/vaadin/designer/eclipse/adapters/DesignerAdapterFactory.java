/*
 * Resolves designer services for Eclipse projects and for file editor inputs. A project request is
 * answered from values already stored on the project as session properties, keyed by the qualified
 * name built from the requested class, or by asking the stored ProjectComponents for its own
 * adapter. A file editor input is turned into its project, and the request is handed back to that
 * project's getAdapter. Any CoreException while reading properties is reported in the background
 * and yields null.
 */
package com.vaadin.designer.eclipse.adapters;

import com.vaadin.designer.eclipse.EditorApplicationServer;
import com.vaadin.designer.eclipse.ProjectComponents;
import com.vaadin.designer.eclipse.ThemesSupport;
import com.vaadin.designer.eclipse.util.AdapterUtils;
import com.vaadin.designer.eclipse.util.VaadinVersion;
import com.vaadin.designer.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.designer.ui.info.ComponentInfoService;

import java.util.logging.Handler;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.ui.part.FileEditorInput;

public class DesignerAdapterFactory implements IAdapterFactory {

    @Override
    public Object getAdapter(Object adaptableObject, @SuppressWarnings("rawtypes") Class adapterType) {

        try {

            // Adapt from projects
            if (adaptableObject instanceof IProject) {
                IProject project = (IProject) adaptableObject;
                // Both types are answered with the same ProjectComponents session property, so a
                // ThemesSupport request receives that object.
                if (adapterType.equals(com.vaadin.designer.eclipse.ProjectComponents.class)
                        || adapterType.equals(com.vaadin.designer.eclipse.ThemesSupport.class)) {
                    return getComponents(project);
                } else if (adapterType.equals(com.vaadin.designer.ui.info.ComponentInfoService.class)) {
                    // These two are not stored on the project directly; they come from the
                    // ProjectComponents adapter found for the project.
                    return AdapterUtils.getProjectComponents(project).getAdapter(
                            com.vaadin.designer.ui.info.ComponentInfoService.class);
                } else if (adapterType.equals(VaadinVersion.class)) {
                    return AdapterUtils.getProjectComponents(project).getAdapter(VaadinVersion.class);
                } else if (adapterType.equals(com.vaadin.designer.eclipse.EditorApplicationServer.class)) {
                    // Returns whatever was stored under this key, or null when nothing has been
                    // set on the project yet.
                    return project.getSessionProperty(VisualDesignerPluginUtil
                            .getQualifiedName(com.vaadin.designer.eclipse.EditorApplicationServer.class));
                } else if (adapterType.equals(Handler.class)) {
                    return project.getSessionProperty(VisualDesignerPluginUtil.getQualifiedName(Handler.class));
                } else {
                    return null;
                }
            }

            // Adapt from files
            else if (adaptableObject instanceof FileEditorInput) {
                FileEditorInput input = (FileEditorInput) adaptableObject;
                // Files carry no adapters of their own here; the request is answered for the
                // project that contains the file.
                IProject project = input.getFile().getProject();

                // Delegate to adapt from the project
                return project.getAdapter(adapterType);

            }

            return null;
        } catch (CoreException e) {
            // Failures are reported rather than thrown, so callers see null on error.
            VisualDesignerPluginUtil.handleBackgroundException(null, IStatus.ERROR, null, e);

            return null;
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Class<?>[] getAdapterList() {
        return new Class[0];
    }

    private ProjectComponents getComponents(IProject project) throws CoreException {
        return (ProjectComponents) project.getSessionProperty(
                VisualDesignerPluginUtil.getQualifiedName(ProjectComponents.class));
    }

}
