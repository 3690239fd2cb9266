/*
 * Searches the project and its libraries for inheritors of AbstractComponent once indexing is done
 * and keeps concrete, top-level, non-deprecated, non-anonymous classes outside the vaadin-server
 * jar that are not UI subclasses and are not named after the ignored file. It hands their
 * qualified names to the listener on the UI thread, but only when the list has changed. startScan
 * waits for smart mode, resolves the AbstractComponent PSI and then runs this task. An inProgress
 * flag shared by startScan and run allows one scan at a time, and ignoreCompanionFor must be
 * called first or nothing is scanned.
 */
package com.vaadin.designer.intellij.components;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiAnonymousClass;
import com.intellij.psi.PsiClass;
import com.intellij.psi.search.ProjectScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.searches.ClassInheritorsSearch;
import com.intellij.util.Query;
import com.vaadin.designer.intellij.Messages;
import com.vaadin.designer.intellij.util.PsiUtil;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.UI;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;
import org.apache.commons.collections4.Transformer;
import org.jetbrains.annotations.NotNull;

/**
 * A background task for scanning
 * {@link com.vaadin.ui.AbstractComponent} children instances.
 *
 */
public class CustomComponentsScanner extends Task.Backgroundable {

    private final static Logger LOGGER = Logger.getInstance(CustomComponentsScanner.class);
    /**
     * Matched with find(), so it hits anywhere in a file URL: any class inside a jar named
     * vaadin-server-<anything>.jar matches, whatever path surrounds the jar name.
     */
    private static final String VAADIN_SERVER_REGEXP = "vaadin-server-.+\\.jar";
    private static final Pattern VAADIN_SERVER_PATTERN = Pattern.compile(VAADIN_SERVER_REGEXP);
    private final CustomComponentFoundListener palette;
    private final SearchScope scope;
    /**
     * Holds the last list handed to the listener and stays null until a scan completes, so the
     * first result, even an empty one, always counts as a change.
     */
    private final AtomicReference<List<String>> componentNamesReference = new AtomicReference<>();
    /**
     * Set by startScan and cleared on every exit path; a startScan call made while it is set is
     * ignored, not queued.
     */
    private final AtomicBoolean inProgress = new AtomicBoolean(false);
    private PsiClass psiAbstractComponentClass;
    /**
     * A class whose simple name equals this file's name without its extension is excluded; while
     * the field is null, startScan clears the flag and skips the scan.
     */
    private VirtualFile file;

    public CustomComponentsScanner(Project project, CustomComponentFoundListener palette) {
        super(project, Messages.SCANNING_JOB_NAME);
        this.palette = palette;
        scope = ProjectScope.getAllScope(project);
    }

    public void ignoreCompanionFor(VirtualFile file) {
        this.file = file;
    }

    public void startScan() {
        if (inProgress.compareAndSet(false, true)) {
            // Inheritor search needs built indexes, so the work waits until the IDE leaves dumb
            // mode.
            DumbService.getInstance(getProject()).runWhenSmart(new Runnable() {
                @Override
                public void run() {
                    if (file != null) {
                        // Clearing the flag here lets a later startScan retry when the project was
                        // not initialized or the lookup failed.
                        if ( !initAbstractComponentPsi() ) {
                            inProgress.set(false);
                            return;
                        }
                        ProgressManager.getInstance().run(CustomComponentsScanner.this);
                    } else {
                        inProgress.set(false);
                    }
                }
            });
        }
    }

    @Override
    public void run(@NotNull ProgressIndicator indicator) {
        try {
            internalRun();
        } finally {
            inProgress.set(false);
        }
    }

    private void internalRun() {
        Query<PsiClass> query = ClassInheritorsSearch.search(psiAbstractComponentClass, scope, true);
        Collection<PsiClass> classes = query.findAll();
        List<String> customComponentNames = filter(classes);
        List<String> oldComponentNames = componentNamesReference.get();
        // If another scan replaced the stored list after it was read, this result is discarded
        // rather than overwriting the newer one.
        if (componentNamesReference.compareAndSet(oldComponentNames, customComponentNames)) {
            // List equality is order-sensitive, so the same names returned in a different order
            // still trigger a palette update.
            if ( !Objects.equals(customComponentNames, oldComponentNames) ) {
                updatePalette(customComponentNames);
            }
        }
    }

    private void updatePalette(final List<String> customComponentNames) {
        ApplicationManager.getApplication().invokeLater(new Runnable() {
            @Override
            public void run() {
                palette.newComponentsFound(customComponentNames);
            }
        });
    }

    private boolean initAbstractComponentPsi() {
        // The lookup runs only once the project is initialized and only while nothing is cached; a
        // failed lookup is logged and leaves the field null, so false is returned.
        if (getProject().isInitialized() && psiAbstractComponentClass == null) {
            try {
                psiAbstractComponentClass = PsiUtil.getPsiForClass(getProject(), AbstractComponent.class);
            } catch (Exception e) {
                LOGGER.error("Failed to initialize PSI for AbstractComponent", e);
            }
        }
        return psiAbstractComponentClass != null;
    }

    /**
     * Removes UI inheritors and rejected classes from the given collection in place, then maps the
     * rest to qualified names and drops any null ones; the PSI reads need the read action.
     */
    private List<String> filter(final Collection<PsiClass> classes) {
        final List<String> names = new ArrayList<>(classes.size());
        ApplicationManager.getApplication().runReadAction(new Runnable() {
            @Override
            public void run() {
                //remove UI class instances
                classes.removeAll(getUiClasses());
                CollectionUtils.filter(classes, new Predicate<PsiClass>() {
                    @Override
                    public boolean evaluate(PsiClass clazz) {
                        return isCustomComponentClass(clazz);
                    }
                });
                CollectionUtils.collect(classes, new Transformer<PsiClass, String>() {
                    @Override
                    public String transform(PsiClass input) {
                        return input.getQualifiedName();
                    }
                }, names);
                CollectionUtils.filter(names, new Predicate<String>() {
                    @Override
                    public boolean evaluate(String qname) {
                        return qname != null;
                    }
                });
            }
        });
        return names;
    }

    private Collection<PsiClass> getUiClasses() {
        // A deep search, so a class that extends UI at any depth is removed from the candidates.
        PsiClass psiUi = PsiUtil.getPsiForClass(getProject(), UI.class);
        Query<PsiClass> abstractUiQuery = ClassInheritorsSearch.search(psiUi, scope, true);
        return abstractUiQuery.findAll();

    }

    /**
     * Example: with the ignored file MyView.html, a class MyView is rejected and MyViewImpl is
     * kept; only the simple name is compared, so a MyView in any package is rejected too.
     */
    private boolean isCustomComponentClass(PsiClass clazz) {
        if (isProvidedByVaadin(clazz)) {
            return false;
        }
        if (isAnonymousClass(clazz) || PsiUtil.isAbstract(clazz) || clazz.isDeprecated() || isMember(clazz)) {
            return false;
        }
        String name = clazz.getName();
        return !Objects.equals(name, file.getNameWithoutExtension());
    }

    /**
     * A class whose PSI parent is another class is nested, static or not, and is left out.
     */
    private boolean isMember(PsiClass clazz) {
        //Filter nested member class instances
        return clazz.getParent() instanceof PsiClass;
    }

    private boolean isAnonymousClass(PsiClass clazz) {
        //Filter anonymous class instances
        return clazz instanceof PsiAnonymousClass;
    }

    private boolean isProvidedByVaadin(PsiClass clazz) {
        VirtualFile virtualFile = clazz.getContainingFile().getVirtualFile();
        String url = virtualFile.getUrl();
        Matcher matcher = VAADIN_SERVER_PATTERN.matcher(url);
        return matcher.find();
    }

    public interface CustomComponentFoundListener {

        void newComponentsFound(List<String> components);
    }

}
