package com.evradex.bean;

/**
 * Holds a single content string, set through its one setter.
 */
public class ItemBean {
    private String content;

    public void setContent(String content) {
        this.content = content;
    }
}
