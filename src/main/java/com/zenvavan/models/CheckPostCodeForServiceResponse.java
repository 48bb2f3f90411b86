package com.zenvavan.models;

import java.util.ArrayList;

/**
 * Reply of CheckPostCodeForService. A postcode that is not served comes back with a null packet
 * and a message.
 */
public class CheckPostCodeForServiceResponse {
    private String ResponseType;

    private String ResponseCode;

    private String ResponseMessage;

    private ArrayList<ResponsePacket> ResponsePacket;

    public String getResponseType() {
        return ResponseType;
    }

    public void setResponseType(String value) {
        this.ResponseType = value;
    }

    public String getResponseCode() {
        return ResponseCode;
    }

    public void setResponseCode(String value) {
        this.ResponseCode = value;
    }

    public String getResponseMessage() {
        return ResponseMessage;
    }

    public void setResponseMessage(String value) {
        this.ResponseMessage = value;
    }

    public ArrayList<CheckPostCodeForServiceResponse.ResponsePacket> getResponsePacket() {
        return ResponsePacket;
    }

    public void setResponsePacket(ArrayList<CheckPostCodeForServiceResponse.ResponsePacket> value) {
        this.ResponsePacket = value;
    }

    /**
     * One served postcode and the area that serves it.
     */
    public class ResponsePacket {

        private String PostCodeNo;
        private int AreaID;

        public String getPostCodeNo() {
            return PostCodeNo;
        }

        public void setPostCodeNo(String value) {
            this.PostCodeNo = value;
        }

        public int getAreaID() {
            return AreaID;
        }

        public void setAreaID(int value) {
            this.AreaID = value;
        }
    }
}
