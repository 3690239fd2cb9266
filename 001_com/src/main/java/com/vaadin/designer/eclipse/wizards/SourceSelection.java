/*
 * Reuses a Java container wizard page, without showing it as a page, to provide a second
 * source-folder field with its own label and validation. Its controls are placed in another page's
 * composite, and each container change is passed to the registered listeners. Messages are
 * reworded with the custom label, and "not a Java project" counts as OK.
 */
package com.vaadin.designer.eclipse.wizards;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.NewWizardMessages;
import org.eclipse.jdt.ui.wizards.NewContainerWizardPage;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;

public class SourceSelection {
	private ContainerPage containerPage;
	private String label;
	/**
	 * Listeners are notified in the order they were added, and adding one twice has no effect.
	 */
	private Set<StatusChangedListener> statusListeners = new LinkedHashSet<>();

	public SourceSelection(String label, IPackageFragmentRoot initialSource) {
		this.label = label;
		containerPage = new ContainerPage(initialSource);
	}

	public SourceSelection(String label, IStructuredSelection initialSelection) {
		this.label = label;
		containerPage = new ContainerPage(initialSelection);
	}

	public void addStatusChangeListener(StatusChangedListener listener) {
		statusListeners.add(listener);
	}

	public void createContainerControls(Composite parent, int nColumns) {
		containerPage.createContainerControls(parent, nColumns);
	}

	public IPackageFragmentRoot getPackageFragmentRoot() {
		return containerPage.getPackageFragmentRoot();
	}

	public IStatus getStatus() {
		return containerPage.getStatus();
	}

	public void removeStatusChangeListener(StatusChangedListener listener) {
		statusListeners.remove(listener);
	}

	protected void fireStatusChange(IStatus status) {
		for (StatusChangedListener listener : statusListeners) {
			listener.statusChanged(status);
		}
	}

	/**
	 * Only its container field is used; createControl does nothing, so the field shows only where
	 * createContainerControls places it.
	 */
	private class ContainerPage extends NewContainerWizardPage {
		public ContainerPage(IPackageFragmentRoot initialSource) {
			super("");
			setPackageFragmentRoot(initialSource, true);
		}

		public ContainerPage(IStructuredSelection initialSelection) {
			super("");
			IJavaElement jelem = getInitialJavaElement(initialSelection);
			initContainerPage(jelem);
		}

		@Override
		public void createControl(Composite parent) {

		}

		@Override
		public IPackageFragmentRoot getPackageFragmentRoot() {
			return super.getPackageFragmentRoot();
		}

		@Override
		protected void createContainerControls(Composite parent, int nColumns) {
			super.createContainerControls(parent, nColumns);
		}

		@Override
		protected String getContainerLabel() {
			return label + ":";
		}

		/**
		 * Last status computed by containerChanged for this field.
		 */
		protected IStatus getStatus() {
			return fContainerStatus;
		}

		@Override
		protected IStatus containerChanged() {
			IStatus status = super.containerChanged();
			// A location outside a Java project is acceptable for designs, so this warning is
			// turned into OK.
			if (Objects.equals(status.getMessage(),
					NewWizardMessages.NewContainerWizardPage_warning_NotAJavaProject)
					&& status.getSeverity() != IStatus.OK) {
				// Ok if the container is not a Java project.
				return new Status(IStatus.OK,
						"com.vaadin.designer", null);
			}
			return status;
		}

		@Override
		protected void handleFieldChanged(String fieldName) {
			// Puts the custom label in place of "Source folder" in non-OK messages and keeps their
			// severity; unrecognized severities become info.
			if (!fContainerStatus.isOK()) {
				StatusInfo statusInfo = ((StatusInfo) fContainerStatus);
				String message = statusInfo.getMessage().replace("Source folder",
						label);
				switch (statusInfo.getSeverity()) {
				case IStatus.INFO:
					statusInfo.setInfo(message);
					break;
				case IStatus.WARNING:
					statusInfo.setWarning(message);
					break;
				case IStatus.ERROR:
					statusInfo.setError(message);
					break;
				default:
					statusInfo.setInfo(message);
					break;
				}
			}
			// Listeners are notified on every field change, even when the status is OK.
			fireStatusChange(getStatus());
		}
	}

	public interface StatusChangedListener {
		void statusChanged(IStatus status);
	}
}
