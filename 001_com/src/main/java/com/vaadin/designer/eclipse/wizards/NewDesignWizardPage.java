/*
 * Builds the "new design" wizard page, which collects a Java source folder, package and type name,
 * a separate design location and a template. It then writes an HTML design file from the template
 * and, where the Java location allows it, a matching Java class. The design location lives in a
 * SourceSelection whose status changes call back into this page. Each field change recomputes one
 * or more statuses, and doStatusUpdate merges them with the inherited ones. The template list is
 * refilled from bundled templates plus HTML files in the user's "templates" data folder. A user
 * file with the same base name replaces the bundled entry.
 */
package com.vaadin.designer.eclipse.wizards;

import com.vaadin.designer.eclipse.java.ComponentJavaModel;
import com.vaadin.designer.eclipse.util.AdapterUtils;
import com.vaadin.designer.eclipse.util.SourceFolderUtils;
import com.vaadin.designer.eclipse.util.VaadinVersion;
import com.vaadin.designer.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.designer.i18n.Messages;
import com.vaadin.designer.model.ComponentModel;
import com.vaadin.designer.model.DesignConverterUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.NewWizardMessages;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.ui.wizards.NewContainerWizardPage;
import org.eclipse.jdt.ui.wizards.NewTypeWizardPage;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * {@link NewDesignWizard} main page.
 */
public class NewDesignWizardPage extends NewTypeWizardPage {

	/**
	 * Field name passed to handleFieldChanged so that the template status is recomputed; it is not
	 * a file name.
	 */
	protected static final String TEMPLATE = "NewDesignWizardPage.template";
	private static final Logger LOGGER = Logger
			.getLogger(NewDesignWizardPage.class.getCanonicalName());

	private static final String RESOURCE_LABEL = "Design location";

	/**
	 * Page-specific statuses that doStatusUpdate merges with the inherited container, package and
	 * type-name statuses.
	 */
	protected IStatus fProjectStatus;
	protected IStatus fTemplateStatus;

	/**
	 * Design (HTML) location, kept apart from the Java location of the superclass; built in init,
	 * so it exists before createControl uses it.
	 */
	private SourceSelection resourceSelection;
	/**
	 * Recomputes the project status whenever the design location changes; registered in init and
	 * removed in dispose.
	 */
	private ResourceSelectionStatusListener resourceSelectionStatusListener = new ResourceSelectionStatusListener();

	/**
	 * Created only in createTemplateControls, so templateChanged and getSelectedTemplateFile must
	 * not run before createControl.
	 */
	private List templateList;

	public NewDesignWizardPage(IWorkbench workbench,
			IStructuredSelection selection) {
		super(NewTypeWizardPage.CLASS_TYPE,
				Messages.NewDesignWizard_title);
		setTitle(Messages.NewDesignWizard_title);
		setDescription(Messages.NewDesignWizard_description);
		WizardUtils.setVaadinIcon(this);

		setPageComplete(false);

		// Must run in the constructor, because createControl calls into the resourceSelection that
		// init creates.
		init(selection);
	}

	protected static GridData gridDataForLabel(int span) {
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.horizontalSpan = span;
		return gd;
	}

	/**
	 * Keys each file by its name without extension, so "Vertical_Layout.html" becomes
	 * "Vertical_Layout"; when two files share a base name, the later one wins.
	 */
	private static Map<String, File> getFilesByName(Collection<File> files) {
		Map<String, File> map = new LinkedHashMap<>();
		for (File file : files) {
			map.put(FilenameUtils.getBaseName(file.getName()), file);
		}
		return map;
	}

	/**
	 * Rebuilt on every call, so the user folder is read again each time; bundled entries come
	 * first and a user template with the same key replaces the bundled file in place.
	 */
	private static Map<String, File> getTemplatesMap() {
		Map<String, File> map = new LinkedHashMap<>(
				TemplatesLoader.BUNDLED_TEMPLATES);
		map.putAll(readUserTemplates());

		/*
		 * Template file names use underscores instead of spaces, so convert
		 * them back to spaces when displaying for the user.
		 */
		Map<String, File> normalized = new LinkedHashMap<>();
		for (Map.Entry<String, File> entry : map.entrySet()) {
			// Names that differ only by underscore versus space collapse to one key here, and the
			// later entry is kept.
			normalized.put(entry.getKey().replace('_', ' '), entry.getValue());
		}
		return normalized;
	}

	/**
	 * Returns an empty map when the data folder is unavailable, or when listFiles gives null
	 * because the path is not a readable directory.
	 */
	private static Map<String, File> readUserTemplates() {
		File templates = VisualDesignerPluginUtil.getUserDataFolder("templates");
		if (templates == null) {
			return Collections.emptyMap();
		}
		File[] listFiles = templates.listFiles(new TemplateFileFilter());
		if (listFiles == null) {
			return Collections.emptyMap();
		}
		return getFilesByName(Arrays.asList(listFiles));
	}

	@Override
	public boolean canFlipToNextPage() {
		// Offers a next page only for templates whose head contains a style element.
		if (super.canFlipToNextPage() && templateHasStyles()) {
			return true;
		}
		return false;
	}

	@Override
	public void createControl(Composite parent) {
		initializeDialogUnits(parent);

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setFont(parent.getFont());

		GridLayout layout = new GridLayout();
		layout.numColumns = 4;
		composite.setLayout(layout);

		// Fills the four-column grid row by row: design location, Java location, package, type
		// name, separator, then the template filter and list.
		resourceSelection.createContainerControls(composite, layout.numColumns);
		createContainerControls(composite, layout.numColumns);
		createPackageControls(composite, layout.numColumns);
		createTypeNameControls(composite, layout.numColumns);
		createSeparator(composite, layout.numColumns);
		createTemplateControls(composite, layout.numColumns);

		setControl(composite);

		Dialog.applyDialogFont(composite);
		// Statuses are computed only after all controls exist, because templateChanged reads
		// templateList and projectChanged reads both locations.
		fContainerStatus = containerChanged();
		fPackageStatus = packageChanged();
		fTypeNameStatus = typeNameChanged();
		fTemplateStatus = templateChanged();
		fProjectStatus = projectChanged();
		doStatusUpdate();

		// Deferred to the UI thread's event queue, so focus is set after the current creation work
		// has finished.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				setFocus();
			}
		});
	}

	/**
	 * Writes the template, with its meta tag initialized, into the design location under the
	 * package folder; an existing file is left unchanged.
	 */
	public IFile createHTMLFile() throws CoreException, IOException {
		IPath projectRelativePath = getModifiedResource()
				.getProjectRelativePath();
		IPackageFragment packageFragment = resourceSelection
				.getPackageFragmentRoot().getPackageFragment(getPackageText());
		// For a package path /proj/src/main/resources/com/foo and type MyDesign, this gives
		// src/main/resources/com/foo/MyDesign.html; dropping the first segment removes the project
		// name.
		projectRelativePath = packageFragment.getPath()
				.append(getTypeName()).addFileExtension("html")
				.removeFirstSegments(1);
		InputStream templateInputStream = getSelectedTemplateInputStream();
		try {
			Document document = Jsoup.parse(templateInputStream,
					StandardCharsets.UTF_8.name(), "");
			// The meta tag receives the Java source folder relative to the project, e.g.
			// /proj/src/main/java becomes src/main/java.
			DesignConverterUtil.initMetaTag(document, getPackageFragmentRoot()
					.getPath().removeFirstSegments(1).toString());
			return getFile(projectRelativePath, new ByteArrayInputStream(
					document.toString().getBytes(StandardCharsets.UTF_8)));
		} finally {
			templateInputStream.close();
		}
	}

	/**
	 * Returns null when the Java location cannot hold a class. Otherwise it generates the class
	 * from the template's component tree and returns the .java handle.
	 */
	public IFile createJavaFile() throws IOException, CoreException {
		if (canCreateJavaFile()) {
			InputStream templateInputStream = getSelectedTemplateInputStream();
			try {
				ComponentModel root = DesignConverterUtil
						.parseHtml(IOUtils.toString(templateInputStream), null);
				ComponentJavaModel.createJavaClassFromRoot(root, getTypeName(),
						getPackageFragment(), getPackageFragmentRoot());

				IPath projectRelativePath = getModifiedResource()
						.getProjectRelativePath();
				projectRelativePath = projectRelativePath.removeFileExtension()
						.addFileExtension("java");
				// With null content, getFile only returns the handle and creates nothing; the
				// class itself was written by createJavaClassFromRoot.
				return getFile(projectRelativePath, null);
			} finally {
				templateInputStream.close();
			}
		}
		return null;
	}

	@Override
	public void dispose() {
		resourceSelection
				.removeStatusChangeListener(resourceSelectionStatusListener);
		super.dispose();
	}

	/**
	 * Requires a selected template. Bundled templates are read through the plugin by file name,
	 * and user templates are opened from disk; the caller must close the stream.
	 */
	public InputStream getSelectedTemplateInputStream() throws IOException {
		File templateFile = getSelectedTemplateFile();
		if (TemplatesLoader.BUNDLED_TEMPLATES.containsValue(templateFile)) {
			return VisualDesignerPluginUtil
					.getHtmlTemplateStream(templateFile.getName());
		}
		return new FileInputStream(templateFile);
	}

	/**
	 * Includes the .html extension, unlike the display names shown in the list.
	 */
	public String getSelectedTemplateName() {
		return getSelectedTemplateFile().getName();
	}

	/**
	 * First re-resolves the package against the new source folder. It switches to the same-named
	 * package there, or clears the package if that root lacks it. An OK result can then be lowered
	 * to a warning.
	 */
	@Override
	protected IStatus containerChanged() {
		IStatus status = super.containerChanged();

		IPackageFragment packageFragment = getPackageFragment();
		IPackageFragmentRoot packageFragmentRoot = getPackageFragmentRoot();
		if (packageFragmentRoot != null && packageFragment != null) {
			IPackageFragment realPackageFragment = packageFragmentRoot
					.getPackageFragment(packageFragment.getElementName());
			if (realPackageFragment != null && realPackageFragment.exists()) {
				if (!packageFragment.equals(realPackageFragment)) {
					setPackageFragment(realPackageFragment, true);
				}
			} else {
				setPackageFragment(null, true);
			}
		}
		// A Vaadin version below the recommended one takes precedence over the classpath warning,
		// because it returns first.
		if (status.isOK()) {
			IJavaProject selectedProject = getSelectedProject();
			if (selectedProject != null) {
				IProject project = selectedProject.getProject();
				VaadinVersion version = AdapterUtils.getAdapter(project,
						VaadinVersion.class);
				if (version != null && version.isLessThanRecommended()) {
					String message = version.getVaadinVersionWarningMessage();
					return new Status(IStatus.WARNING,
							"com.vaadin.designer",
							4, message, null);
				}
			}
			if (!canCreateJavaFile()) {
				return new Status(IStatus.WARNING,
						"com.vaadin.designer",
						"Can't create java file because the selected location is not on classpath.");
			}
			// Fresh OK status, so any info message from the superclass is dropped.
			return new Status(IStatus.OK, "com.vaadin.designer",
					null);
		} else {
			/* 
			 * The Java location is a warning and not an error in pure HTML projects.
			 */
			if (status.getMessage().equals(
					NewWizardMessages.NewContainerWizardPage_warning_NotAJavaProject)) {
				// In a project without Java nature only the HTML file is made, so this error
				// becomes a warning with a note appended.
				return new Status(IStatus.WARNING,
						"com.vaadin.designer", 
						new StringBuilder(status.getMessage()).append(" Java file won't be created.").toString());
			}
		}
		return status;
	}

	private boolean canCreateJavaFile() {
		return VisualDesignerPluginUtil.canCreateJavaFile(
				getPackageFragmentRoot(), getPackageFragment());
	}

	@Override
	protected void createContainerControls(Composite parent, int nColumns) {
		// Super's implementation will add the Java location to the parent.
		int numChildren = parent.getChildren().length;
		super.createContainerControls(parent, nColumns);
		Control firstNewChild = parent.getChildren()[numChildren];
		if (firstNewChild instanceof Label) {
			Label label = (Label) firstNewChild;
			label.setText("Java location:");
		}
	}

	/**
	 * May be null when no Java location is set, in which case getFile throws.
	 */
	protected IJavaProject getSelectedProject() {
		// Use Java location as the reference for sub selections.
		IJavaProject project = VisualDesignerPluginUtil
				.getProject(getPackageFragmentRoot());
		return project;
	}

	@Override
	protected void handleFieldChanged(String fieldName) {
		// The superclass first updates its own statuses; only then are the page-specific statuses
		// refreshed and everything merged.
		super.handleFieldChanged(fieldName);
		if (TEMPLATE.equals(fieldName)) {
			fTemplateStatus = templateChanged();
		}
		if (NewContainerWizardPage.CONTAINER.equals(fieldName)) {
			fProjectStatus = projectChanged();
		}
		doStatusUpdate();
	}

	/**
	 * Without a Java element, the design location starts empty and the Java location and type
	 * fields are left uninitialized. Otherwise the design root is the element's resources root,
	 * falling back to the raw selection.
	 */
	protected void init(IStructuredSelection selection) {
		IJavaElement jelem = getInitialJavaElement(selection);
		if (jelem == null) {
			resourceSelection = new SourceSelection(RESOURCE_LABEL,
					(IPackageFragmentRoot) null);
		} else {
			IPackageFragmentRoot initRoot = SourceFolderUtils
					.getResourcesRootFolder(jelem);
			if (initRoot != null) {
				resourceSelection = new SourceSelection(RESOURCE_LABEL,
						initRoot);
			} else {
				resourceSelection = new SourceSelection(RESOURCE_LABEL,
						selection);
			}
			initContainerPage(jelem);
			initTypePage(jelem);
		}
		resourceSelection.addStatusChangeListener(
				resourceSelectionStatusListener);
		// Aligns the package with a folder picked inside the design location before the first
		// status update.
		ensurePackageFromResource(selection);
		doStatusUpdate();
	}

	/**
	 * Preselects the element's source root as the Java location.
	 */
	protected void initContainerPage(IJavaElement elem) {
		IPackageFragmentRoot initRoot = SourceFolderUtils
				.getSourceRootFolder(elem);
		setPackageFragmentRoot(initRoot, true);
	}

	/**
	 * Error unless both locations are set and belong to the same Java project.
	 */
	protected IStatus projectChanged() {
		StatusInfo status = new StatusInfo();
		IPackageFragmentRoot javaPackage = getPackageFragmentRoot();
		IPackageFragmentRoot resourcePackage = resourceSelection
				.getPackageFragmentRoot();
		if (javaPackage == null || resourcePackage == null
				|| !javaPackage.getJavaProject()
						.equals(resourcePackage.getJavaProject())) {
			status.setError("Source and Design folders must be in the same project.");
		}
		return status;
	}

	/**
	 * An empty selection is an error. A styled template only adds an info message, so the page can
	 * still finish.
	 */
	protected IStatus templateChanged() {
		StatusInfo status = new StatusInfo();
		if (templateList.getSelectionCount() == 0) {
			status.setError("No template selected.");
		} else if (templateHasStyles()) {
			status.setInfo(Messages.NewDesignWizard_template_with_styles_info);
		}
		return status;
	}

	private void createTemplateControls(Composite composite, int nColumns) {
		Label label = new Label(composite, SWT.LEFT | SWT.WRAP);
		label.setText("Template:");

		label.setLayoutData(gridDataForLabel(1));

		// Filter takes nColumns - 2 cells; two empty cells follow, and the second wraps to the
		// next row so the list sits under the filter. For 4 columns: label 1, filter 2, empty 1,
		// then empty 1, list 2, empty 1.
		GridData data = new GridData();
		data.horizontalSpan = nColumns - 2;
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		final Text filter = new Text(composite, SWT.BORDER);
		filter.setMessage("type filter text");
		filter.setLayoutData(data);
		DialogField.createEmptySpace(composite);
		DialogField.createEmptySpace(composite);

		filter.setLayoutData(data);

		filter.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Starts from a fresh template map each time, so clearing the filter restores
				// every name.
				Set<String> templateNames = new LinkedHashSet<>(
						getTemplatesMap().keySet());
				String filterText = filter.getText();
				for (Iterator<String> templateIterator = templateNames
						.iterator(); templateIterator.hasNext();) {
					String fileName = templateIterator.next();
					// Case-sensitive substring match on the display name; empty filter text
					// matches all.
					if (!fileName.contains(filterText)) {
						templateIterator.remove();
					}
				}
				setAvailableTemplates(templateNames);
				handleFieldChanged(TEMPLATE);
			}
		});

		data = new GridData();
		data.horizontalSpan = nColumns - 2;
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		data.verticalAlignment = GridData.FILL;

		templateList = new List(composite, SWT.BORDER);
		templateList.setLayoutData(data);
		setAvailableTemplates(getTemplatesMap().keySet());
		// Both single click and double click or Enter recompute the template status.
		templateList.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				handleFieldChanged(TEMPLATE);
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				handleFieldChanged(TEMPLATE);
			}
		});

		DialogField.createEmptySpace(composite);
	}

	/**
	 * The inherited updateStatus shows the most severe of these statuses on the page.
	 */
	private void doStatusUpdate() {
		// Status of all used components.
		IStatus[] status = new IStatus[] { resourceSelection.getStatus(),
				fContainerStatus,
				fProjectStatus, fPackageStatus, fTypeNameStatus,
				fTemplateStatus };
		updateStatus(status);
	}

	/**
	 * Turns a selected folder under the design root into a package, creating it in the Java root
	 * if needed. For a file, its parent folder is used. For example root src/main/resources and
	 * file src/main/resources/com/foo/a.html give package com.foo.
	 */
	private void ensurePackageFromResource(IStructuredSelection selection) {
		// Sync resource and package selection.
		IPackageFragment currentPackage = getPackageFragment();
		Object selectedElement = selection.getFirstElement();
		if (selectedElement instanceof IResource) {
			IResource resource = (IResource) selectedElement;
			IPath resourceRoot = resourceSelection.getPackageFragmentRoot()
					.getResource().getProjectRelativePath();
			IPath resourcePath = resource.getProjectRelativePath();
			if (resource instanceof org.eclipse.core.internal.resources.File) {
				resourcePath = resourcePath.removeLastSegments(1);
			}
			boolean packageOK = true;
			// Checks that the design root is a prefix of the selected path; segment returns null
			// past the end, so a shorter path fails the check.
			for (int i = 0; i < resourceRoot.segmentCount(); i++) {
				if (!resourceRoot.segment(i).equals(resourcePath.segment(i))) {
					packageOK = false;
				}
			}
			if (packageOK) {
				resourcePath = resourcePath
						.removeFirstSegments(resourceRoot.segmentCount());
				try {
					String packageText = resourcePath.toOSString()
							.replace(File.separator.charAt(0), '.');
					IPackageFragment javaPackage = getPackageFragmentRoot()
							.getPackageFragment(packageText);

					if (!javaPackage.equals(currentPackage)) {
						if (!javaPackage.exists()) {
							javaPackage = getPackageFragmentRoot()
									.createPackageFragment(packageText, true,
											null);
						}
						setPackageFragment(javaPackage, true);
					}
				} catch (JavaModelException e) {
					LOGGER.log(Level.WARNING, "Couldn't set a package.", e);
				}
			}
		}
	}

	/**
	 * Returns a handle in the Java location's project. With content, it creates any missing parent
	 * folder and then the file, but only if absent; an existing file keeps its contents.
	 */
	private IFile getFile(IPath projectRelativePath, InputStream content)
			throws CoreException {
		IJavaProject project = getSelectedProject();
		if (project != null) {
			IFile file = project.getProject().getFile(projectRelativePath);
			if (content != null) {

				if (projectRelativePath.segmentCount() > 1) {
					IFolder folder = project.getProject()
							.getFolder(projectRelativePath.removeLastSegments(1));
					if (!folder.exists()) {
						VisualDesignerPluginUtil.createFolder(folder);
					}
				}

				if (!file.exists()) {
					file.create(content, false, new NullProgressMonitor());
				}
			}
			return file;
		}
		// Reached when the Java location has no project.
		throw new CoreException(new StatusInfo(3,
				"Root project missing."));
	}

	private File getSelectedTemplateFile() {
		// Throws if the list has no selection; returns null if the shown name is missing from the
		// reloaded map.
		File templateFile = getTemplatesMap()
				.get(templateList.getSelection()[0]);
		return templateFile;
	}

	/**
	 * Replaces all list items and then preselects "Vertical Layout"; when no item has that name,
	 * nothing ends up selected.
	 */
	private void setAvailableTemplates(Set<String> templateNames) {
		templateList.removeAll();
		for (String templateName : templateNames) {
			templateList.add(templateName);
		}
		if (!templateNames.isEmpty()) {
			templateList.setSelection(new String[] { "Vertical Layout" });
		}
	}

	/**
	 * A template whose stream cannot be read is logged and treated as having no styles.
	 */
	private boolean templateHasStyles() {
		try (InputStream templateStream = getSelectedTemplateInputStream()) {
			Document document = Jsoup.parse(templateStream,
					StandardCharsets.UTF_8.name(), "");
			return !document.head().getElementsByTag("style").isEmpty();
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, "Could not read template", e);
			return false;
		}
	}

	private class ResourceSelectionStatusListener
			implements SourceSelection.StatusChangedListener {
		@Override
		public void statusChanged(IStatus status) {
			fProjectStatus = projectChanged();

			// Status of all used components.
			doStatusUpdate();
		}
	}

	/**
	 * Case-sensitive suffix match on the name alone, so directories ending in .html also pass.
	 */
	private static class TemplateFileFilter implements FileFilter {
		@Override
		public boolean accept(File pathname) {
			String name = pathname.getName();
			return name.endsWith(".html");
		}
	}

	/**
	 * Holder class, so bundled templates are loaded once, on first access to BUNDLED_TEMPLATES,
	 * and then cannot be modified.
	 */
	private static class TemplatesLoader {
		private static final Map<String, File> BUNDLED_TEMPLATES = Collections
				.unmodifiableMap(loadTemplates());

		private static final Map<String, File> loadTemplates() {
			return getFilesByName(
					VisualDesignerPluginUtil.getFiles("templates", "html"));
		}
	}
}
