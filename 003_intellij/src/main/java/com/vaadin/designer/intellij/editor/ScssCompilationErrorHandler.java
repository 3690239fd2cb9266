/*
 * Collects SCSS compiler errors as formatted message strings for later display. Parse errors
 * arrive through error and fatalError, which share one formatter and differ only in the prefix.
 * Traversal errors arrive as exceptions or plain messages and are kept only when non-empty. Every
 * addition and read locks the same list, and getScssErrors hands out a copy, so callers never see
 * later additions.
 */
package com.vaadin.designer.intellij.editor;

import com.vaadin.sass.internal.handler.SCSSErrorHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.w3c.css.sac.CSSException;
import org.w3c.css.sac.CSSParseException;

/**
 * Handles the thread safe collection of errors that happen during the re-compilation of a SCSS file
 *
 */
public class ScssCompilationErrorHandler extends SCSSErrorHandler {

    /**
     * Guarded by its own monitor; every access below synchronizes on this list.
     */
    private final ArrayList<String> scssErrorList = new ArrayList<>();

    @Override
    public void error(CSSParseException e){
        addScssParseException(e, "Error");
    }

    @Override
    public void fatalError(CSSParseException e) throws CSSException {
        addScssParseException(e, "FATAL error");
    }

    @Override
    public void traverseError(Exception e){
        if (e!=null) {
            // Only the message text is kept, so an exception without a message adds nothing.
            traverseError(e.getMessage());
        }
    }

    @Override
    public void traverseError(String message){
        if (StringUtils.isNotEmpty(message)) {
            addSassError(message);
        }
    }

    private void addSassError(String message){
        synchronized (scssErrorList) {
            scssErrorList.add(message);
        }
    }

    /**
     * Returns list of Errors (thread safe)
     * @return list of error messages
     */
    public List<String> getScssErrors(){
        synchronized (scssErrorList) {
            // The empty case returns the shared immutable empty list instead of allocating a copy.
            return scssErrorList.isEmpty() ? Collections.emptyList() : new ArrayList<>(scssErrorList);
        }
    }

    private void addScssParseException(CSSParseException e, String prefix) {
        if (e==null) {
            return;
        }
        String message = String.format(prefix+" when parsing file %s on line %d, column %d %n %s %n",
                e.getURI(), e.getLineNumber(), e.getColumnNumber(), e.getMessage());
        addSassError(message);
    }

}
