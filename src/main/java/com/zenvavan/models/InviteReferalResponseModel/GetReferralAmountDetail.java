/*
 * Holds a four-part reply: a type string, an int code, a message and a list of ResponsePacket
 * entries, each with an ID, two amount strings and four free-text messages. Plain getters and
 * setters are the only behaviour. Nothing is validated or derived, and unset fields stay null or
 * 0, with the list itself null until set. Both classes implement Serializable, so an instance can
 * pass through Java serialization.
 */
package com.zenvavan.models.InviteReferalResponseModel;

import java.io.Serializable;
import java.util.ArrayList;

public class GetReferralAmountDetail  implements Serializable {

    private String ResponseType;
    private int ResponseCode;
    private String ResponseMessage;
    /**
     * The getter hands out this same list, not a copy, so adding or removing entries through it
     * changes this object. It is null until setResponsePacket is called.
     */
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
     * A non-static inner class, so each instance keeps a hidden reference to its enclosing
     * GetReferralAmountDetail and needs one to be created. Serializing a packet writes that
     * enclosing object too.
     */
    public class ResponsePacket implements Serializable {

        private int ID;
        /**
         * Both amounts are kept as text, so any arithmetic on them first needs a parse step, which
         * throws on null or non-numeric values.
         */
        private String ReferrelAmountForNewUser;
        private String ReferrelAmountForOldUser;
        private String Message1;
        private String Message2;
        private String Message3;
        private String Message4;

        public int getID() {
            return ID;
        }

        public void setID(int ID) {
            this.ID = ID;
        }

        public String getReferrelAmountForNewUser() {
            return ReferrelAmountForNewUser;
        }

        public void setReferrelAmountForNewUser(String ReferrelAmountForNewUser) {
            this.ReferrelAmountForNewUser = ReferrelAmountForNewUser;
        }

        public String getReferrelAmountForOldUser() {
            return ReferrelAmountForOldUser;
        }

        public void setReferrelAmountForOldUser(String ReferrelAmountForOldUser) {
            this.ReferrelAmountForOldUser = ReferrelAmountForOldUser;
        }

        public String getMessage1() {
            return Message1;
        }

        public void setMessage1(String Message1) {
            this.Message1 = Message1;
        }

        public String getMessage2() {
            return Message2;
        }

        public void setMessage2(String Message2) {
            this.Message2 = Message2;
        }

        public String getMessage3() {
            return Message3;
        }

        public void setMessage3(String Message3) {
            this.Message3 = Message3;
        }

        public String getMessage4() {
            return Message4;
        }

        public void setMessage4(String Message4) {
            this.Message4 = Message4;
        }
    }
}
