/*
 * Callback receiving a service response string with its request code, or failure.
 */
package com.zenvavan.Interface;

public interface ServiceCallback {

    public void onSuccessResponse(String response, int requestCode);

    public void onFailure();

}
