package com.example;

import com.vaadin.ui.CustomComponent;
import com.vaadin.ui.TextField;

/** A component of the project's own, for the palette. */
public class OrderField extends CustomComponent {

    public OrderField() {
        setCompositionRoot(new TextField("Order"));
    }
}
