package com.evradex.bean;

/**
 * Wraps one picture's base64 text, set only by the constructor.
 */
public class PicBase64DataBean {
    private String picBase64Data;

    public PicBase64DataBean(String picBase64Data) {
        this.picBase64Data = picBase64Data;
    }
}
