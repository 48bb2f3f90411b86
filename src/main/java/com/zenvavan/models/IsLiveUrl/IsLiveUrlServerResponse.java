/*
 * Holds a reply with a type, an int code, a message and a list of packets that each carry one
 * boolean. Unlike the referral models, it does not implement Serializable, so Java serialization
 * of it as written throws.
 */
package com.zenvavan.models.IsLiveUrl;

import java.util.ArrayList;

public class IsLiveUrlServerResponse {

    private String ResponseType;
    private int ResponseCode;
    private String ResponseMessage;
    private ArrayList<ResponsePacket> ResponsePacket;

    public String getResponseType() {
        return ResponseType;
    }

    public void setResponseType(String ResponseType) {
        this.ResponseType = ResponseType;
    }

    public int getResponseCode() {
        return ResponseCode;
    }

    public void setResponseCode(int ResponseCode) {
        this.ResponseCode = ResponseCode;
    }

    public String getResponseMessage() {
        return ResponseMessage;
    }

    public void setResponseMessage(String ResponseMessage) {
        this.ResponseMessage = ResponseMessage;
    }

    public ArrayList<ResponsePacket> getResponsePacket() {
        return ResponsePacket;
    }

    public void setResponsePacket(ArrayList<ResponsePacket> ResponsePacket) {
        this.ResponsePacket = ResponsePacket;
    }

    public class ResponsePacket {

        /**
         * A primitive boolean, so a packet whose value was never set reads false rather than null.
         */
        private boolean data;

        public boolean getData() {
            return data;
        }

        public void setData(boolean data) {
            this.data = data;
        }
    }

}
