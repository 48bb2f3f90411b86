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

    public String getResponseCode() {
        return ResponseCode;
    }

    public String getResponseMessage() {
        return ResponseMessage;
    }

    public ArrayList<CardServerResponse.ResponsePacket> getResponsePacket() {
        return ResponsePacket;
    }

    /**
     * One saved card.
     */
    public class ResponsePacket {

        private String CardNo;

        public String getCardNo() {
            return CardNo;
        }
    }
}
