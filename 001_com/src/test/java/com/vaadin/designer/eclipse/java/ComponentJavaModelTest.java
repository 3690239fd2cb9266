package com.vaadin.designer.eclipse.java;

import static org.junit.Assert.assertTrue;

import com.vaadin.designer.eclipse.EclipsePlatform;
import com.vaadin.designer.model.ComponentModel;
import com.vaadin.designer.model.DesignConverterUtil;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The companion Java class of a design, written into a Java project.
 */
public class ComponentJavaModelTest {

    @BeforeClass
    public static void startPlatform() throws Exception {
        EclipsePlatform.start();
    }

    @Test
    public void companionClassOfADesignHoldsItsNamedComponents() throws Exception {
        IJavaProject project = EclipsePlatform.createJavaProject("companion");
        // getPackageFragment only makes a handle; nothing exists in the workspace yet.
        IPackageFragment pkg = project.getPackageFragmentRoot(project.getProject().getFolder("src"))
                .getPackageFragment("com.example");
        // Only the button has an _id, so only it becomes a field. The root layout gives the class
        // its superclass.
        ComponentModel root = DesignConverterUtil.parseHtml("<!DOCTYPE html><html><head></head><body>"
                + "<vaadin-vertical-layout><vaadin-button _id=\"okButton\">OK</vaadin-button>"
                + "<vaadin-label>Hello</vaadin-label></vaadin-vertical-layout></body></html>", null);

        // the package does not exist yet: it is made in the given source folder
        ICompilationUnit unit = ComponentJavaModel.createJavaClassFromRoot(root, "LoginDesign", pkg,
                project.getPackageFragmentRoot(project.getProject().getFolder("src")));

        assertTrue(unit.exists());
        String source = unit.getSource();
        assertTrue(source, source.startsWith("package com.example;"));
        assertTrue(source, source.contains("import com.vaadin.ui.Button;"));
        assertTrue(source, source.contains("@DesignRoot"));
        assertTrue(source, source.contains("public class LoginDesign extends VerticalLayout {"));
        assertTrue(source, source.contains("protected Button okButton;"));
        assertTrue(source, source.contains("Design.read(this);"));
        // The label has no _id, so it gets no field and no import, and its class name must not
        // appear at all.
        assertTrue(source, !source.contains("Label"));
    }
}
