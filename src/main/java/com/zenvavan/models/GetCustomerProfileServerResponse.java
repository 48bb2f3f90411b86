/*
 * Holds a parsed profile reply: a status, a message and a list of packets. Each packet carries the
 * customer's name, last name, e-mail, phone, password, referral amount and the five address parts
 * of each saved address. Every value, the referral amount included, is a String, so a number from
 * the reply arrives as text. The address parts have setters so they can be changed after parsing,
 * while the personal details are read-only.
 */
package com.zenvavan.models;

import java.util.ArrayList;

/**
 * Reply of GetCustomerProfile (also read for the CustomerUpdateProfile reply). Empty profile
 * values arrive as JSON null and stay null here.
 */
public class GetCustomerProfileServerResponse {
    private String ResponseType;

    /**
     * A String here, while the previous-order reply models its code as an int, so compare it as
     * text.
     */
    private String ResponseCode;

    private String ResponseMessage;

    /**
     * Filled by field name from the reply, as are the packet fields below, so each field name must
     * match its key letter for letter.
     */
    private ArrayList<ResponsePacket> ResponsePacket;

    public String getResponseCode() {
        return ResponseCode;
    }

    public String getResponseMessage() {
        return ResponseMessage;
    }

    public ArrayList<GetCustomerProfileServerResponse.ResponsePacket> getResponsePacket() {
        return ResponsePacket;
    }

    /**
     * The customer's details and saved pick-up and drop-off addresses.
     */
    public class ResponsePacket {

        /**
         * Name and LastName are separate fields, so a screen that shows a full name has to join
         * them.
         */
        private String Name;
        private String LastName;
        private String EmailID;
        private String PhoneNumber;
        private String Password;
        private String ReferrelAmountForOldUser;
        private String PickupAddress1;
        private String PickupAddress2;
        private String PickupTown;
        private String PickupCounty;
        /**
         * Capital C: the pick-up key is "PickupPostCode" but the drop-off key below is
         * "DroffPostcode", and the two setter names follow that spelling.
         */
        private String PickupPostCode;
        private String DroffAddress1;
        private String DroffAddress2;
        private String DroffTown;
        private String DroffCounty;
        private String DroffPostcode;

        public String getName() {
            return Name;
        }

        public String getLastName() {
            return LastName;
        }

        public String getEmailID() {
            return EmailID;
        }

        public String getPhoneNumber() {
            return PhoneNumber;
        }

        public String getPassword() {
            return Password;
        }

        public String getReferrelAmountForOldUser() {
            return ReferrelAmountForOldUser;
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

        public String getPickupPostCode() {
            return PickupPostCode;
        }

        public void setPickupPostCode(String value) {
            this.PickupPostCode = value;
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
