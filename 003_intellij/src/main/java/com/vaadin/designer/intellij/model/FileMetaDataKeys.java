/*
 * Declares persistent virtual-file attribute keys, each at attribute version 1, for a design's
 * paper size and scroll offsets; the class only holds these constants and cannot be instantiated.
 */
package com.vaadin.designer.intellij.model;

import com.intellij.openapi.vfs.newvfs.FileAttribute;

public class FileMetaDataKeys {

  public static final FileAttribute PAPER_HEIGHT = new FileAttribute("paperHeight", 1, false);
  public static final FileAttribute PAPER_WIDTH = new FileAttribute("paperWidth", 1, false);
  public static final FileAttribute PAPER_SCROLL_TOP = new FileAttribute("paperScrollTop", 1, false);
  public static final FileAttribute PAPER_SCROLL_LEFT = new FileAttribute("paperScrollLeft", 1, false);

  private FileMetaDataKeys() {
  }

}
