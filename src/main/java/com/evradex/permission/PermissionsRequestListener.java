/*
 * Callback for a permissions request, with one method per outcome; failure carries a message.
 */
package com.evradex.permission;

public interface PermissionsRequestListener {
    void onGot();

    void onGotFailed(String message);
}
