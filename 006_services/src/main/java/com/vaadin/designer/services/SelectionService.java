/*
 * Local contract for one provider's current selection. A caller sets a Selection together with the
 * id of its source, and listeners receive SelectionEvents that carry both. Selection wraps a
 * single value, and two selections are equal exactly when their wrapped values are equal.
 */
package com.vaadin.designer.services;

import com.vaadin.designer.services.annotations.LocalService;

import java.util.Objects;

import org.apache.commons.lang3.builder.HashCodeBuilder;

@LocalService
public interface SelectionService<T> extends Service {

	public Selection<T> getSelection();

	public void setSelection(Selection<T> selection, String sourceId);

	public void addSelectionListener(SelectionListener selectionUpdater);

	public void removeSelectionListener(SelectionListener selectionUpdater);

	public static class Selection<DATATYPE> {
		private final DATATYPE data;

		public Selection(DATATYPE data) {
			// The check runs only with assertions enabled. Without them a null is stored, and
			// hashCode and equals still work because HashCodeBuilder and Objects.equals accept
			// null.
			assert data != null : "Selection should always have content";
			this.data = data;
		}

		@Override
		public int hashCode() {
			HashCodeBuilder hcb = new HashCodeBuilder();
			hcb.append(data);
			return hcb.toHashCode();
		}

		@SuppressWarnings("rawtypes")
		@Override
		public boolean equals(Object obj) {
			// Comparing with a non-Selection returns false, as equals usually does.
			if (!(obj instanceof Selection)) {
				return false;
			}
			// The cast is raw, so Selections with different type parameters are equal whenever
			// their values are equal. This stays consistent with hashCode, which is built from
			// data alone.
			return Objects.equals(this.data, ((Selection) obj).get());
		}

		public DATATYPE get() {
			return data;
		}

	}

	public static class SelectionEvent {
		@SuppressWarnings("rawtypes")
		private final Selection selection;
		private final String selectionSourceId;

		@SuppressWarnings("rawtypes")
		public SelectionEvent(Selection selection, String selectionSourceId) {
			this.selection = selection;
			this.selectionSourceId = selectionSourceId;
		}

		@SuppressWarnings("rawtypes")
		public Selection getSelection() {
			return selection;
		}

		public String getSelectionSourceId() {
			return selectionSourceId;
		}
	}

	public static interface SelectionListener {
		/**
		 * Both callbacks take the same event type, so one event carries the selection and its
		 * source id to either of them.
		 */
		public void onSelectionAboutToChange(SelectionEvent event);

		public void onSelectionChange(SelectionEvent event);
	}

}
