/*
 * Editor alias for Upload that adds no behaviour of its own.
 */
package com.vaadin.designer.server.layouts;

import com.vaadin.ui.Upload;

@AliasComponent(Upload.class)
public class EditableUpload extends Upload {

}
