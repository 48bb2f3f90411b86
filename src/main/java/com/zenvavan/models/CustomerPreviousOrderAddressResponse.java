/*
 * Holds one parsed reply: a status, a message and a list of packets. Each packet carries an order
 * id and the five address parts of both the pick-up and the drop-off address. Callers read the
 * status first and then the packets. The setters let most address parts be replaced after parsing.
 */
package com.zenvavan.models;

import java.util.ArrayList;

/**
 * Reply of GetCustomerPreviousOrderAddress. ResponseCode is an int; 0 means the packet holds
 * the addresses of the customer's last order.
 */
public class CustomerPreviousOrderAddressResponse {
    private String ResponseType;

    /**
     * An int, unlike the String codes of the other reply models, so it is compared as a number,
     * for example getResponseCode() == 0.
     */
    private int ResponseCode;

    private String ResponseMessage;

    /**
     * Nothing in this class assigns the fields, so they are filled by name from the reply.
     * Renaming one leaves it null or 0.
     */
    private ArrayList<ResponsePacket> ResponsePacket;

    public int getResponseCode() {
        return ResponseCode;
    }

    public String getResponseMessage() {
        return ResponseMessage;
    }

    public ArrayList<CustomerPreviousOrderAddressResponse.ResponsePacket> getResponsePacket() {
        return ResponsePacket;
    }

    /**
     * The pick-up and drop-off addresses of one previous order.
     */
    public class ResponsePacket {

        /**
         * Stays 0 when the reply has no OrderID.
         */
        private int OrderID;
        private String PickupAddress1;
        private String PickupAddress2;
        private String PickupTown;
        private String PickupCounty;
        /**
         * Unlike the other pick-up parts, this one has no setter, so it keeps the value from the
         * reply. It is spelled "Postcode", while the profile reply uses "PickupPostCode".
         */
        private String PickupPostcode;
        private String DroffAddress1;
        private String DroffAddress2;
        private String DroffTown;
        private String DroffCounty;
        private String DroffPostcode;

        public int getOrderID() {
            return OrderID;
        }

        public String getPickupAddress1() {
            return PickupAddress1;
        }

        public void setPickupAddress1(String value) {
            this.PickupAddress1 = value;
        }

        public String getPickupAddress2() {
            return PickupAddress2;
        }

        public void setPickupAddress2(String value) {
            this.PickupAddress2 = value;
        }

        public String getPickupTown() {
            return PickupTown;
        }

        public void setPickupTown(String value) {
            this.PickupTown = value;
        }

        public String getPickupCounty() {
            return PickupCounty;
        }

        public void setPickupCounty(String value) {
            this.PickupCounty = value;
        }

        public String getPickupPostcode() {
            return PickupPostcode;
        }

        public String getDroffAddress1() {
            return DroffAddress1;
        }

        public void setDroffAddress1(String value) {
            this.DroffAddress1 = value;
        }

        public String getDroffAddress2() {
            return DroffAddress2;
        }

        public void setDroffAddress2(String value) {
            this.DroffAddress2 = value;
        }

        public String getDroffTown() {
            return DroffTown;
        }

        public void setDroffTown(String value) {
            this.DroffTown = value;
        }

        public String getDroffCounty() {
            return DroffCounty;
        }

        public void setDroffCounty(String value) {
            this.DroffCounty = value;
        }

        public String getDroffPostcode() {
            return DroffPostcode;
        }

        public void setDroffPostcode(String value) {
            this.DroffPostcode = value;
        }
    }
}
