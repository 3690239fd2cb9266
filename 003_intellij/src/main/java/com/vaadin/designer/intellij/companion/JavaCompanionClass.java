/*
 * Edits a Java companion class through IntelliJ's PSI so that it mirrors a list of exported
 * components. setBaseClass replaces the extends clause and imports the base type. exportNames
 * first deletes all fields and every method whose name starts with get, then adds one field per
 * export, plus a public getter when generateGetters is set. Each referenced type is imported
 * unless an identical import already exists. The generateGetters flag must be set before
 * exportNames, since exportField reads it for each component.
 */
package com.vaadin.designer.intellij.companion;

import com.intellij.ide.highlighter.JavaFileType;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.psi.JavaDirectoryService;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementFactory;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiImportList;
import com.intellij.psi.PsiImportStatement;
import com.intellij.psi.PsiJavaCodeReferenceElement;
import com.intellij.psi.PsiJavaFile;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiReferenceList;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.util.IncorrectOperationException;
import com.vaadin.designer.intellij.util.PsiUtil;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class JavaCompanionClass {
    private static final Logger LOGGER = Logger.getInstance(
            JavaCompanionClass.class.getName());
    /**
     * Name of the file template from which create builds new companion classes.
     */
    private static final String JAVA_TEMPLATE_NAME = "DesignerCompanion.java";
    private final PsiClass companionClass;
    /**
     * Defaults to false, which produces protected fields and no getters.
     */
    private boolean generateGetters;

    public JavaCompanionClass(PsiClass companionClass) {
        this.companionClass = companionClass;
    }

    /**
     * Creates the class file in the directory from the template and returns the raw PsiClass, not
     * a companion wrapper.
     */
    public static PsiClass create(PsiDirectory directory, String className) {
        return JavaDirectoryService.getInstance().createClass(directory,
                className, JAVA_TEMPLATE_NAME);
    }

    public void setGenerateGetters(boolean generateGetters) {
        this.generateGetters = generateGetters;
    }

    /**
     * Resolves the fully qualified name to a reference, makes it the only superclass, then adds
     * its import.
     */
    public void setBaseClass(Project project, String baseClassFqn) {
        PsiJavaCodeReferenceElement baseClassRef = PsiUtil
                .getReferenceElementForClass(project, baseClassFqn);
        setExtends(baseClassRef);
        addImport(baseClassFqn);
    }

    public void exportNames(List<ExportedComponent> exports) {
        // Clearing before adding makes the call repeatable, so rerunning it with the same list
        // yields the same members rather than duplicates. Methods starting with get are removed
        // whether or not they were generated here.
        deleteExistingFields();
        deleteExistingGetters();

        // Members are appended in list order, each field after the last existing field and each
        // getter after the last method.
        for (ExportedComponent component : exports) {
            exportField(component);
        }
    }

    private void setExtends(PsiJavaCodeReferenceElement baseClassRef) {
        PsiReferenceList extendsList = companionClass.getExtendsList();
        if (extendsList != null) {
            // Removes the whole current clause content, so the class ends up extending only
            // baseClassRef.
            extendsList.deleteChildRange(extendsList.getFirstChild(),
                    extendsList.getLastChild());
            extendsList.add(baseClassRef);
        } else {
            throw new IllegalStateException(
                    "Unexpected return value from getExtendsList()");
        }
    }

    private void deleteExistingFields() {
        // Removes every field in the class, including fields that exportNames did not create.
        for (PsiField field : companionClass.getFields()) {
            field.delete();
        }
    }

    private void deleteExistingGetters() {
        for (PsiMethod method : companionClass.getMethods()) {
            if (isGetter(method)) {
                method.delete();
            }
        }
    }

    private static boolean isGetter(PsiMethod method) {
        String methodName = method.getName();
        if (methodName == null) {
            throw new IllegalStateException("methodName is null");
        }
        // Any name starting with get matches, regardless of its parameters or return type.
        return methodName.startsWith("get");
    }

    private void exportField(ExportedComponent exportedComponent) {
        // A failure for one component is logged and skipped, so the remaining exports still run;
        // its import may already have been added by then.
        try {
            addImport(exportedComponent.getFullClassName());
            if (generateGetters) {
                addPrivateField(exportedComponent);
                addGetter(exportedComponent);
            } else {
                addProtectedField(exportedComponent);
            }
        } catch (IncorrectOperationException e) {
            String message =  "Export to java companion file for component " + exportedComponent.getExportName() + " can't be performed";
            LOGGER.warn(message, e);
        }
    }

    /*
     * Adds an import statement for the given class unless it is already
     * imported. Returns true if an import was added.
     */
    private boolean addImport(String className) {
        // check if already imported
        PsiJavaFile file = (PsiJavaFile) companionClass.getContainingFile();
        // Comparison is by exact qualified name, so an on-demand import such as com.vaadin.ui.*
        // does not count as already importing com.vaadin.ui.Button.
        PsiImportList imports = file.getImportList();
        if (imports != null) {
            for (PsiImportStatement stat : imports.getImportStatements()) {
                if (className.equals(stat.getQualifiedName()))
                    return false;
            }
        }
        // create
        PsiImportStatement stat = createImportStatement(file.getProject(), className);
        // Null comes back only when the parsed dummy file has no import list.
        if (stat == null) {
            LOGGER.error("Failed to create import statement for class "
                    + className);
            return false;
        }

        // insert after the last import, or after the package statement
        PsiElement o = imports != null && imports.getLastChild() != null ? imports.getLastChild() : file.getPackageStatement();
        // The anchor is the import list's last child, else the package statement. A file with
        // neither gets no import, and the method returns false.
        if (o != null && o.getParent() != null) {
            o.getParent().addAfter(stat, o);
            return true;
        } else {
            return false;
        }
    }

    private PsiImportStatement createImportStatement(Project project,
                                                     String className) {
        // Parses a throwaway file holding only the import line so the platform builds a real
        // PsiImportStatement, which is reformatted to the project's code style before it is
        // returned.
        PsiJavaFile aFile = (PsiJavaFile) PsiFileFactory.getInstance(project)
                .createFileFromText("_ImportDummyFile_.java",
                        JavaFileType.INSTANCE, "import " + className + ";");
        PsiImportList importList = aFile.getImportList();
        if (importList == null) {
            return null;
        }
        // The dummy text holds exactly one import, so index 0 is that statement.
        PsiImportStatement statement = importList.getImportStatements()[0];

        return (PsiImportStatement) CodeStyleManager.getInstance(project)
                .reformat(statement);
    }

    private void addPrivateField(ExportedComponent exportedComponent) {
        addField(getFieldDeclaration("private", exportedComponent));
    }

    private void addProtectedField(ExportedComponent exportedComponent) {
        addField(getFieldDeclaration("protected", exportedComponent));
    }

    private void addField(String fieldDeclaration) {
        PsiField field = PsiElementFactory.SERVICE.getInstance(
                companionClass.getProject()).createFieldFromText(
                fieldDeclaration, null);

        PsiField[] fields = companionClass.getFields();

        // Places the field after the last existing field, or right after the opening brace when
        // there is none. Since exportNames clears fields first, the first export lands after the
        // brace and later ones follow in order.
        PsiElement anchor = fields.length > 0
                ? fields[fields.length - 1] : companionClass.getLBrace();
        companionClass.addAfter(field, anchor);
    }

    /**
     * With visibility protected and export okButton of type com.vaadin.ui.Button, this returns
     * protected Button okButton;
     */
    private String getFieldDeclaration(String visibility,
                                       ExportedComponent exportedComponent) {
        StringBuilder fieldDeclaration = new StringBuilder();
        fieldDeclaration.append(visibility);
        fieldDeclaration.append(" ");
        fieldDeclaration.append(exportedComponent.getSimpleClassName());
        fieldDeclaration.append(" ");
        fieldDeclaration.append(exportedComponent.getExportName());
        fieldDeclaration.append(";");
        return fieldDeclaration.toString();
    }

    private void addGetter(ExportedComponent exportedComponent) {
        PsiMethod getter = PsiElementFactory.SERVICE.getInstance(
                companionClass.getProject()).createMethodFromText(
                getGetterDeclaration(exportedComponent), null);

        // A getter goes after the last method, or before the closing brace if the class has no
        // methods.
        PsiMethod[] methods = companionClass.getMethods();
        if (methods.length > 0) {
            companionClass.addAfter(getter, methods[methods.length - 1]);
        } else {
            companionClass.addBefore(getter, companionClass.getRBrace());
        }
    }

    /**
     * For export okButton of type com.vaadin.ui.Button this builds public Button getOkButton() {
     * return okButton; }, with capitalize upper-casing only the first letter.
     */
    private String getGetterDeclaration(ExportedComponent exportedComponent) {
        StringBuilder getterDeclaration = new StringBuilder();
        String fieldName = exportedComponent.getExportName();

        getterDeclaration.append("public ");
        getterDeclaration.append(exportedComponent.getSimpleClassName());
        getterDeclaration.append(" get");
        getterDeclaration.append(StringUtils.capitalize(fieldName));
        getterDeclaration.append("() { return ");
        getterDeclaration.append(fieldName);
        getterDeclaration.append("; }");
        return getterDeclaration.toString();
    }
}
