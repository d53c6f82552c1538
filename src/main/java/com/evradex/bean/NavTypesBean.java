package com.evradex.bean;

import java.util.ArrayList;

/**
 * Wraps a list of navigation type names, keeping the given list itself.
 */
public class NavTypesBean {
    private ArrayList<String> navTypes;

    public NavTypesBean(ArrayList<String> navTypes) {
        this.navTypes = navTypes;
    }
}
