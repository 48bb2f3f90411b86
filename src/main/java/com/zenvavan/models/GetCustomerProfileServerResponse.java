package com.zenvavan.models;

import java.util.ArrayList;

/**
 * Reply of GetCustomerProfile (also read for the CustomerUpdateProfile reply). Empty profile
 * values arrive as JSON null and stay null here.
 */
public class GetCustomerProfileServerResponse {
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

    public ArrayList<GetCustomerProfileServerResponse.ResponsePacket> getResponsePacket() {
        return ResponsePacket;
    }

    public void setResponsePacket(ArrayList<GetCustomerProfileServerResponse.ResponsePacket> value) {
        this.ResponsePacket = value;
    }

    /**
     * The customer's details and saved pick-up and drop-off addresses.
     */
    public class ResponsePacket {

        private String Name;
        private String LastName;
        private String EmailID;
        private String PhoneNumber;
        private String Password;
        private String ReferralCode;
        private String ReferrelAmountForOldUser;
        private String ReferralMessage;
        private String PickupAddress1;
        private String PickupAddress2;
        private String PickupTown;
        private String PickupCounty;
        private String PickupPostCode;
        private String DroffAddress1;
        private String DroffAddress2;
        private String DroffTown;
        private String DroffCounty;
        private String DroffPostcode;

        public String getName() {
            return Name;
        }

        public void setName(String value) {
            this.Name = value;
        }

        public String getLastName() {
            return LastName;
        }

        public void setLastName(String value) {
            this.LastName = value;
        }

        public String getEmailID() {
            return EmailID;
        }

        public void setEmailID(String value) {
            this.EmailID = value;
        }

        public String getPhoneNumber() {
            return PhoneNumber;
        }

        public void setPhoneNumber(String value) {
            this.PhoneNumber = value;
        }

        public String getPassword() {
            return Password;
        }

        public void setPassword(String value) {
            this.Password = value;
        }

        public String getReferralCode() {
            return ReferralCode;
        }

        public void setReferralCode(String value) {
            this.ReferralCode = value;
        }

        public String getReferrelAmountForOldUser() {
            return ReferrelAmountForOldUser;
        }

        public void setReferrelAmountForOldUser(String value) {
            this.ReferrelAmountForOldUser = value;
        }

        public String getReferralMessage() {
            return ReferralMessage;
        }

        public void setReferralMessage(String value) {
            this.ReferralMessage = value;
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
