package com.evradex.bean;

/**
 * The answer to a bridge call: code "success" unless set, and a message.
 */
public class JsMsgBean {
    private String code = "success";
    private String message;

    public JsMsgBean code(String code) {
        this.code = code;
        return this;
    }

    public JsMsgBean message(String message) {
        this.message = message;
        return this;
    }
}
