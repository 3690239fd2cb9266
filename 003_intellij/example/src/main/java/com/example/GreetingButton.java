package com.example;

import com.vaadin.ui.Button;

/**
 * A button of the project, for the palette's project components.
 */
@SuppressWarnings("serial")
public class GreetingButton extends Button {
    /**
     * The no-argument constructor gives every instance the caption "Hello".
     */
    public GreetingButton() {
        super("Hello");
    }
}
