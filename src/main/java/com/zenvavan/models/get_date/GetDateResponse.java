/*
 * Holds a reply with a type, an int code, a message and a list of DatesSelect entries. Unlike the
 * other replies here, the packet type is a top-level class, so entries can be built without an
 * enclosing response.
 */
package com.zenvavan.models.get_date;

import java.io.Serializable;
import java.util.ArrayList;

public class GetDateResponse  implements Serializable {

    private String ResponseType;
    private int ResponseCode;
    private String ResponseMessage;
    /**
     * This is null until set, and the getter returns this same list rather than a copy. Callers
     * must check for null before iterating.
     */
    private ArrayList<DatesSelect> ResponsePacket;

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

    public ArrayList<DatesSelect> getResponsePacket() {
        return ResponsePacket;
    }

    public void setResponsePacket(ArrayList<DatesSelect> ResponsePacket) {
        this.ResponsePacket = ResponsePacket;
    }

}
