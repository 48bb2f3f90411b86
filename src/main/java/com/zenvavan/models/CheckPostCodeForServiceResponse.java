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

    public String getResponseCode() {
        return ResponseCode;
    }

    public String getResponseMessage() {
        return ResponseMessage;
    }

    public ArrayList<CheckPostCodeForServiceResponse.ResponsePacket> getResponsePacket() {
        return ResponsePacket;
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

        public int getAreaID() {
            return AreaID;
        }

        public void setAreaID(int value) {
            this.AreaID = value;
        }
    }
}
