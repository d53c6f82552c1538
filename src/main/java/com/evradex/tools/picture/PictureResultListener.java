/*
 * Reports the outcome of a picture load: the picture as a string, or a message saying why it
 * failed.
 */
package com.evradex.tools.picture;

public interface PictureResultListener {
    void onLoadPicSuccess(String picBase64Data);

    void onLoadPicFailed(String message);
}
