/*
 * Holds a reply with a type, an int code, a message and a list of packets, each pairing a status
 * string with a boolean flag. Getters and setters are the only behaviour, and the class does not
 * implement Serializable.
 */
package com.zenvavan.models.UpdateOrder;

import java.util.ArrayList;

public class UpdateHistoryOrderDetailsServerResponse {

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
     * A non-static inner class, so a packet can only be created through an enclosing
     * UpdateHistoryOrderDetailsServerResponse instance.
     */
    public class ResponsePacket {

        private String Status;
        /**
         * A primitive boolean, so an unset flag reads false, and a caller cannot tell an explicit
         * false from a missing value.
         */
        private boolean Isupdate;

        public boolean getIsupdate() {
            return Isupdate;
        }

        public void setIsupdate(boolean Isupdate) {
            this.Isupdate = Isupdate;
        }

        public String getStatus() {
            return Status;
        }

        public void setStatus(String Status) {
            this.Status = Status;
        }
    }
}
