package com.zenvavan.Interface;

public interface ServiceCallback {

    public void onSuccessResponse(String successResponse, int responseCode);

    public void onFailure();

}
