/*
 * Carries a reply with a type string, an int code, a message and a list of ResponsePacket entries
 * that each hold one data string. Getters and setters are the only behaviour, and nothing is
 * checked.
 */
package com.zenvavan.models.InviteReferalResponseModel;

import java.io.Serializable;
import java.util.ArrayList;

public class ReferralCodeValidService  implements Serializable {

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

    /**
     * A non-static inner class, so every packet is created through an enclosing
     * ReferralCodeValidService instance and keeps a reference to it. Serializing a packet also
     * writes that instance.
     */
    public class ResponsePacket implements Serializable {

        private String data;

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }
    }
}
