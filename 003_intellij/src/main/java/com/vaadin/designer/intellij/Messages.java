/*
 * Looks up the plugin's user-facing texts in the resource bundle
 * "com.vaadin.designer.i18n.messages" through IntelliJ's CommonBundle. Fixed texts are resolved
 * once into static final constants while the class initializes. The static methods format texts
 * that take parameters each time they are called. Both paths go through message, which gets the
 * bundle from getBundle. getBundle keeps the bundle behind a soft reference and loads it again
 * whenever that reference is empty or has been cleared.
 */
package com.vaadin.designer.intellij;

import com.intellij.CommonBundle;
import com.intellij.reference.SoftReference;

import java.lang.ref.Reference;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * Non-instantiable holder of localized strings. Because every constant below calls message in its
 * initializer, the bundle is first loaded during class initialization, and a missing bundle makes
 * that initialization fail.
 */
public class Messages {

	private static final String BUNDLE = "com.vaadin.designer.i18n.messages";
	/**
	 * Starts out null and is only written by getBundle. It is declared before the constants and
	 * has no initializer, so the reference that the first constant's lookup stores here is not
	 * overwritten later in static initialization.
	 */
	private static Reference<ResourceBundle> ourBundle;

	/**
	 * The first constant in declaration order, so this call performs the first bundle load. The
	 * remaining constants reuse the cached bundle as long as the soft reference has not been
	 * cleared.
	 */
	public final static String PALETTE_TITLE = message("Palette_title");
	public final static String PALETTE_GRID_BUTTON = message( "Palette_grid_button");
	public final static String PALETTE_LIST_BUTTON = message( "Palette_list_button");

	public final static String OUTLINE_TITLE = message("Outline_title");
	public final static String OUTLINE_DESIGN_NAME = message("Outline_design_name");
	public final static String OUTLINE_ACTION_WRAP_WITH = message("Outline_action_wrap_with");
	public final static String OUTLINE_ACTION_REPLACE_WITH = message("Outline_action_replace_with");

	public final static String PLUGIN_TITLE = message("Plugin_title");

	/**
	 * Key strings are passed exactly as written: some carry an "intellij." prefix and others do
	 * not, and both kinds are looked up in the same bundle.
	 */
	public final static String NEW_VAADIN_DESIGN_TITLE = message("intellij.NewDesignWizard_title");
	public final static String NEW_VAADIN_DESIGN_DESIGN_LOCATION = message("NewDesignWizard_designLocation");
	public final static String NEW_VAADIN_DESIGN_JAVA_LOCATION = message("NewDesignWizard_javaLocation");
	public final static String NEW_VAADIN_DESIGN_JAVA_PACKAGE = message("NewDesignWizard_javaPackage");
	public final static String NEW_VAADIN_DESIGN_DESIGN_NAME = message("NewDesignWizard_designName");
	public final static String NEW_VAADIN_DESIGN_TEMPLATE = message("NewDesignWizard_template");
	public final static String NEW_VAADIN_DESIGN_TEMPLATE_INVALID = message("NewDesignWizard_template_invalid");
	public final static String NEW_VAADIN_DESIGN_TEMPLATE_FILE_NOT_FOUND = message("NewDesignWizard_template_file_not_found");
	public final static String NEW_VAADIN_DESIGN_ERROR_NAME_REQUIRED = message("NewDesignWizard_error_name_required");
	public final static String NEW_VAADIN_DESIGN_ERROR_NAME_FORMAT = message("NewDesignWizard_error_name_format");
	public final static String NEW_VAADIN_DESIGN_ERROR_DESIGN_LOCATION = message("NewDesignWizard_error_design_location");
	public final static String NEW_VAADIN_DESIGN_ERROR_JAVA_LOCATION = message("NewDesignWizard_error_java_location");
	public final static String NEW_VAADIN_DESIGN_ERROR_PACKAGE_NAME_FORMAT = message("NewDesignWizard_error_package_name_format");
	/**
	 * As with every constant here, the text is frozen at class initialization; changing the
	 * default locale afterwards does not change these fields, only the results of the formatting
	 * methods below.
	 */
	public final static String NEW_VAADIN_INCOMPATIBLE_PROJECT_SHORT_DESCRIPTION = message("NewDesignWizard_incompatible_project_short_description");
	public final static String NEW_VAADIN_DESIGN_INCOMPATIBLE_PROJECT_DESCRIPTION = message("intellij.NewDesignWizard_incompatible_project_description");
	public final static String NEW_VAADIN_DESIGN_INCOMPATIBLE_PROJECT_DESCRIPTION_DESIGNER2_INSTALLED = message("intellij.NewDesignWizard_incompatible_project_description_designer2_installed");
	public final static String SELECT_FOLDER_TITLE = message("intellij.select_folder_title");
	public final static String SELECT_FOLDER_DESCRIPTION = message("intellij.select_folder_description");
	public final static String SELECT_PACKAGE_TITLE = message("intellij.select_package_title");

	public final static String EDITOR_TOOLBAR_DESIGN_MODE = message("Editor_toolbar_design_mode");
	public final static String EDITOR_TOOLBAR_SOURCE_MODE = message("Editor_toolbar_source_mode");
	public final static String EDITOR_TOOLBAR_PREVIEW_MODE = message("Editor_toolbar_preview_mode");
	public final static String EDITOR_ERROR_DIALOG_TITLE = message("Editor_error_dialog_title");
	public final static String EDITOR_WARNING_FILE_READONLY = message("Editor_warning_file_readonly");
	public final static String EDITOR_WARNING_FILE_READONLY_TITLE = message("Editor_warning_file_readonly_title");
	public final static String EDITOR_EXTERNAL_CONNECTION_REMOTE_DESC = message("Editor_external_connection_remote_desc");
	public final static String EDITOR_EXTERNAL_CONNECTION_LOCAL_DESC = message("Editor_external_connection_local_desc");
	public final static String EDITOR_EXTERNAL_CONNECTION_ALLOW_LOCAL_ONLY = message("Editor_external_connection_allow_local_only");
	public final static String EDITOR_EXTERNAL_CONNECTION_NO_EXTERNAL_BROWSERS = message("Editor_external_connection_no_external_browsers");
	public final static String EDITOR_EXTERNAL_PREVIEW_OPEN = message("Editor_external_preview_open");
	public final static String EDITOR_DESIGN_MULTIPLE_VERIONS_CONFLICT_TITLE = message("Editor_version_conflict_prevention_title");
	public final static String EDITOR_DESIGN_VERSIONING_CONFLICT = message("Editor_design_versioning_conflict");
	public final static String EDITOR_NEWER_MAJOR_DESIGN_VERSION = message("Editor_newer_major_design_version");
	public final static String EDITOR_LATEST_DESIGN_VERSION = message("Editor_latest_design_version");
	public final static String EDITOR_LEGACY_DESIGN_VERSION_DESCRIPTION = message("Editor_legacy_design_version_description");
	public final static String EDITOR_LEGACY_DESIGN_VERSION_LINK = message("Editor_legacy_design_version_link");
	public final static String EDITOR_OLDER_DESIGN_VERSION = message("Editor_older_design_version");
	public final static String EDITOR_NEWER_DESIGN_VERSION = message("Editor_newer_design_version");
	public final static String EDITOR_DESIGN_VERSION_RELEASE_NOTES = message("Editor_design_version_release_notes");
	public final static String ERROR_SCSS_EXCEPTION_TITLE = message("Error_scss_exception_title");
	public final static String ERROR_SCSS_EXCEPTION_MESSAGE = message("Error_scss_exception_message");
	public final static String ERROR_SCSS_EXCEPTION_VIEW_ERRORS_LINK = message("Error_scss_exception_view_errors_link");

	public final static String PROPERTY_EDITOR_TITLE = message("Property_editor_title");
	public final static String PROPERTY_EDITOR_ERROR_TITLE = message("Property_editor_error_title");
	public final static String PROPERTY_EDITOR_INT_ERROR = message("Property_editor_int_error");
	public final static String PROPERTY_EDITOR_FLOAT_ERROR = message("Property_editor_float_error");

	public final static String ICON_PROPERTY_EDITOR_TITLE = message("Icon_property_editor_title");
	public final static String ICON_PROPERTY_EDITOR_FILTER = message("Icon_property_editor_font_filter");
	public final static String ICON_PROPERTY_EDITOR_ICON_URL = message("Icon_property_editor_external_url_title");
	public final static String ICON_PROPERTY_EDITOR_FONT_ICONS = message("Icon_property_editor_font_item_title");

	public final static String STYLE_PROPERTY_EDITOR_TITLE = message("Style_property_editor_title");
	public final static String STYLE_PROPERTY_EDITOR_COMPONENT_STYLE = message("Style_property_editor_style_name");
	public final static String STYLE_PROPERTY_EDITOR_SELECT_THEME = message("Style_property_editor_themes");
	public final static String STYLE_PROPERTY_EDITOR_ENTER_CUSTOM_STYLE = message("Style_property_editor_custom_style");
	public final static String STYLE_PROPERTY_EDITOR_AVAILABLE_STYLES = message("Style_property_editor_available_styles");
	public final static String STYLE_PROPERTY_EDITOR_ADD_STYLE = message("Style_property_editor_add");
	public final static String STYLE_PROPERTY_EDITOR_SELECTED_STYLES = message("Style_property_editor_selected_styles");
	public final static String STYLE_PROPERTY_EDITOR_REMOVE_STYLE = message("Style_property_editor_remove");

	public final static String MARGIN_PROPERTY_EDITOR_TITLE = message("Margin_property_editor_title");

	public final static String SIZE_PRESET_ACTION_ADD = message("Size_preset_action_add");
	public final static String SIZE_PRESET_ACTION_ADD_CURRENT = message("Size_preset_action_add_current");
	public final static String SIZE_PRESET_ACTION_DELETE = message("Size_preset_action_delete");
	public final static String SIZE_PRESET_ACTION_CANCEL = message("Size_preset_action_cancel");
	public final static String SIZE_PRESET_VIEWPORT = message("Size_preset_viewport");
	public final static String SIZE_PRESET_ADD_CURRENT_AS_PRESET = message("Size_preset_add_current_as_preset");
	public final static String SIZE_PRESET_PRESET_NAME = message("Size_preset_preset_name");

	public final static String SCANNING_JOB_NAME = message("Scanning_job_name");
	public final static String SCANNING_ACTION_TITLE = message("Scanning_action_title");

	public final static String PALETTE_REFRESH = message("Palette_refresh");

	public final static String EDITOR_TOOLBAR_PROVIDE_FEEDBACK = message("Editor_toolbar_provide_feedback");
	public final static String EDITOR_TOOLBAR_REPORT_ERROR = message("Editor_toolbar_report_error");
	public final static String MAIL_SUBJECT_PROVIDE_FEEDBACK = message("Mail_subject_provide_feedback");
	public final static String MAIL_BODY_PROVIDE_FEEDBACK = message("Mail_body_provide_feedback");
	public final static String MAIL_SUBJECT_REPORT_ERROR = message("Mail_subject_report_error");
	public final static String MAIL_BODY_REPORT_ERROR = message("Mail_body_report_error");

	public final static String LICENSE_DIALOG_OPEN_IN_BROWSER = message("License_dialog_open_in_browser");
	public final static String LICENSE_DIALOG_LICENSE_KEY = message("License_key_caption");
	public final static String LICENSE_DIALOG_EXPIRED_CAPTION = message("License_dialog_expired_caption");
	public final static String LICENSE_DIALOG_EXPIRED_HEADER  = message("License_dialog_expired_header");
	public final static String LICENSE_DIALOG_EXPIRED_URL_TITLE  = message("License_dialog_expired_url_title" );
	public final static String LICENSE_DIALOG_EXPIRED_OK  = message("License_dialog_expired_ok");
	public final static String LICENSE_DIALOG_TRIAL_CAPTION  = message("License_dialog_trial_caption" );
	public final static String LICENSE_DIALOG_TRIAL_HEADER  = message("License_dialog_trial_header" );
	public final static String LICENSE_DIALOG_TRIAL_URL_TITLE  = message("License_dialog_trial_url_title");
	public final static String LICENSE_DIALOG_TRIAL_OK  = message("License_dialog_trial_ok");
	public final static String LICENSE_DIALOG_UNLICENSED_CAPTION  = message("License_dialog_unlicensed_caption");
	public final static String LICENSE_DIALOG_UNLICENSED_HEADER  = message("License_dialog_unlicensed_header" );
	public final static String LICENSE_DIALOG_UNLICENSED_FOOTER  = message("License_dialog_unlicensed_footer");
	public final static String LICENSE_DIALOG_UNLICENSED_URL_TITLE  = message("License_dialog_unlicensed_url_title");
	public final static String LICENSE_DIALOG_UNLICENSED_OK  = message("License_dialog_unlicensed_ok" );
	public final static String LICENSE_STATUS_BAR_EXPIRED  = message("Editor_expired_license_message");
	public final static String LICENSE_STATUS_BAR_EVALUATION  = message("Editor_trial_licensed_message");
	public final static String LICENSE_STATUS_BAR_UNLICENSED  = message("Editor_unlicensed_message");

	public final static String SETTINGS_ACTION_TOOLTIP = message("Settings_action_tooltip");
	public final static String SETTINGS_LABEL_TITLE = message("Settings_label_title");

	public final static String SETTINGS_CHECKBOX_GETTERS  = message("Settings_checkbox_getters");
	public final static String SETTINGS_CHECKBOX_RULERS  = message("Settings_checkbox_rulers");
	public final static String SETTINGS_CHECKBOX_GUIDELINES  = message("Settings_checkbox_guidelines");
	public final static String SETTINGS_CHECKBOX_SNAP_TO_OBJECTS  = message("Settings_checkbox_snap_to_objects");
	public final static String SETTINGS_CHECKBOX_SNAP_TO_GRID  = message("Settings_checkbox_snap_to_grid");
	public final static String SETTINGS_SLIDER_SNAPPING_DISTANCE  = message("Settings_slider_snapping_distance");
	public final static String SETTINGS_SLIDER_GRID  = message("Settings_slider_grid");
	public final static String SETTINGS_SLIDER_GRID_SIZE  = message("Settings_slider_grid_size");
	public final static String SETTINGS_SLIDER_COLUMN_WIDTH  = message("Settings_slider_column_width");
	public final static String SETTINGS_SLIDER_GUTTER_WIDTH  = message("Settings_slider_gutter_width");

	public final static String SETTINGS_COMBOBOX_DISABLED  = message("Settings_combobox_disabled");
	public final static String SETTINGS_COMBOBOX_REGULAR  = message("Settings_combobox_regular");
	public final static String SETTINGS_COMBOBOX_REGULAR_VAL  = message("Settings_combobox_regular_val");
	public final static String SETTINGS_COMBOBOX_COLUMN  = message("Settings_combobox_column");
	public final static String SETTINGS_COMBOBOX_COLUMN_VAL = message("Settings_combobox_column_val");


	/**
	 * Private so the class is only used through its static members.
	 */
	private Messages() {
    }

	/**
	 * Fills the key's pattern with fileName as the only argument, for example a "{0}" placeholder
	 * becomes the given file name. The lookup is repeated on each call rather than cached.
	 */
	public static String designWizardErrorFileExists(String fileName) {
		return message("NewDesignWizard_error_file_exists",
				fileName);
	}

	/**
	 * Same single-argument lookup as designWizardErrorFileExists, with the design file name as
	 * argument 0.
	 */
	public static String editorWrongContent(String designFilename) {
		return message("Editor_wrong_content",
				designFilename);
	}

	/**
	 * Variant of editorWrongContent under its own key, again taking the design file name as
	 * argument 0.
	 */
	public static String editorWrongContentUnexpectedException(String designFilename) {
		return message("Editor_wrong_content_unexpected_exception",
				designFilename);
	}

	/**
	 * The int count is boxed into the varargs Object array, so the bundle pattern receives it as a
	 * number rather than as text.
	 */
	public static String externalBrowsersConnected(int externalBrowsers) {
		return message("Editor_external_connection_external_browsers_connected",
				 externalBrowsers);
	}

	/**
	 * The three values fill arguments 0, 1 and 2 in the order given, so the key's pattern must
	 * expect them in that order; the third parameter is passed through unchanged.
	 */
	public static String editorVersionConflictMessage(String designVersionConflictingProject, String projectVersion, String s) {
		return message("Editor_version_conflict_prevention_message",
				designVersionConflictingProject,
				projectVersion,
				s);
	}

	/**
	 * Selects one of four keys using two tests: whether the target holds a single child and
	 * whether a single child is being dragged. Only equality with 1 is tested, so a count of 0 or
	 * below goes to the "several" branches.
	 */
	public static String outlineActionReplaceWithDroppedChildren(String name,
																 int maxAllowedChildrenCount,
																 int draggedChildrenCount) {
		// A single-child container uses keys that do not take the maximum. For example, max 1 and
		// dragged 3 selects the "several_dropped_children_single_container" key with arguments
		// name and 3.
		if (maxAllowedChildrenCount == 1) {
			// A single dragged child needs no count, so only the name is passed.
			if (draggedChildrenCount == 1) {
				return message("Outline_action_replace_with_dropped_child_single_container", name);
			} else {
				return message("Outline_action_replace_with_several_dropped_children_single_container", name, draggedChildrenCount);
			}
		} else {
			// Here the maximum is always passed. For example, max 4 and dragged 1 selects
			// "dropped_child" with arguments name and 4, while max 4 and dragged 2 selects
			// "several_dropped_children" with name, 4 and 2.
			if (draggedChildrenCount == 1) {
				return message("Outline_action_replace_with_dropped_child", name, maxAllowedChildrenCount);
			} else {
				return message("Outline_action_replace_with_several_dropped_children", name, maxAllowedChildrenCount, draggedChildrenCount);
			}
		}
	}

	/**
	 * Single-argument lookup that puts the theme name into argument 0 of the key's pattern.
	 */
	public static String getErrorScssExceptionSeeConsole(String themeName) {
		return message("Error_scss_exception_see_console",
				themeName);
	}


	private static String message(@NotNull @PropertyKey(resourceBundle =
			BUNDLE) String key, @NotNull Object... params) {
		//noinspection ConstantConditions
		return CommonBundle.message(getBundle(), key, params);
	}

	/**
	 * Lazily loads and caches the bundle. The only state it touches is ourBundle, and it has no
	 * locking, so two threads racing here may each load and store a bundle; either one serves that
	 * caller's lookup.
	 */
	private static ResourceBundle getBundle() {
		// A null result means the bundle must be loaded, either because nothing has been stored
		// yet or because the collector has cleared the softly referenced bundle.
		ResourceBundle bundle = SoftReference.dereference(ourBundle);
		if (bundle == null) {
			// Uses the default locale and throws MissingResourceException if no bundle of this
			// base name can be found, which during static initialization aborts loading of the
			// whole class.
			bundle = ResourceBundle.getBundle(BUNDLE);
			// A soft reference lets the JVM reclaim the bundle under memory pressure. The next
			// call then reaches the load above again instead of failing.
			ourBundle = new java.lang.ref.SoftReference<>(bundle);
		}
		// Returns the local strong reference, so a clearing of ourBundle that happens after the
		// check cannot turn this call's result into null.
		return bundle;
	}
}
