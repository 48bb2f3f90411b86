package com.zenvavan.models;

import java.util.ArrayList;

/**
 * Reply of GetCustomerCardDetailsList. The packet is empty when no card is saved.
 */
public class CardServerResponse {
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

    public ArrayList<CardServerResponse.ResponsePacket> getResponsePacket() {
        return ResponsePacket;
    }

    public void setResponsePacket(ArrayList<CardServerResponse.ResponsePacket> value) {
        this.ResponsePacket = value;
    }

    /**
     * One saved card.
     */
    public class ResponsePacket {

        private String CardNo;
        private String ExpiryMonth;
        private String ExpiryYear;
        private String CardHolderName;

        public String getCardNo() {
            return CardNo;
        }

        public void setCardNo(String value) {
            this.CardNo = value;
        }

        public String getExpiryMonth() {
            return ExpiryMonth;
        }

        public void setExpiryMonth(String value) {
            this.ExpiryMonth = value;
        }

        public String getExpiryYear() {
            return ExpiryYear;
        }

        public void setExpiryYear(String value) {
            this.ExpiryYear = value;
        }

        public String getCardHolderName() {
            return CardHolderName;
        }

        public void setCardHolderName(String value) {
            this.CardHolderName = value;
        }
    }
}
