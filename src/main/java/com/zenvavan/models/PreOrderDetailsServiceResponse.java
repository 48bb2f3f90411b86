/*
 * Holds one service reply: type, code and message strings plus a list of ResponsePacket entries,
 * each carrying a customer's credit figures and details of an area such as its minimum order.
 * Everything is plain getters and setters with no checks. The list is stored and returned as the
 * same reference, so a change made through either side is seen by the other.
 */
package com.zenvavan.models;

import java.util.ArrayList;

public class PreOrderDetailsServiceResponse {

    private String ResponseType;

    private String ResponseCode;

    private String ResponseMessage;

    /**
     * The field shares its name with the nested class; Java keeps types and variables apart, so
     * ArrayList<ResponsePacket> here names the class. It is null until set.
     */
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

    public ArrayList<PreOrderDetailsServiceResponse.ResponsePacket> getResponsePacket() {
        return ResponsePacket;
    }

    public void setResponsePacket(ArrayList<PreOrderDetailsServiceResponse.ResponsePacket> value) {
        this.ResponsePacket = value;
    }

    /**
     * A non-static inner class, so each instance needs an enclosing
     * PreOrderDetailsServiceResponse, created as outer.new ResponsePacket().
     */
    public class ResponsePacket {

        private int CustomerID;
        /**
         * Credited amount, pending amount and the credit-used flag are set independently, with no
         * arithmetic linking them.
         */
        private double CreditedAmount;
        private double PendingAmount;
        private boolean IsCreditUsed;
        private int AreaID;
        private int AreaAdminID;
        private String AreaName;
        private double AreaMinimumOrder;
        private String AreaNotificationEmail;

        public int getCustomerID()
        {
            return CustomerID;
        }
        public void setCustomerID(int value)
        {
            this.CustomerID = value;
        }

        public double getCreditedAmount()
        {
            return CreditedAmount;
        }
        public void setCreditedAmount(double value)
        {
            this.CreditedAmount = value;
        }

        public double getPendingAmount()
        {
            return PendingAmount;
        }
        public void setPendingAmount(double value)
        {
            this.PendingAmount = value;
        }

        public boolean getIsCreditUsed()
        {
            return IsCreditUsed;
        }
        public void setIsCreditUsed(boolean value)
        {
            this.IsCreditUsed = value;
        }

        public int getAreaID(){return AreaID;}
        public void setAreaID(int value){this.AreaID=value;}
        public int getAreaAdminID(){return AreaAdminID;}
        public void setAreaAdminID(int value){this.AreaAdminID=value;}

        public String getAreaName(){return AreaName;}
        public void setAreaName(String value){this.AreaName = value;}

        public double getAreaMinimumOrder(){return AreaMinimumOrder;}
        public void setAreaMinimumOrder(double value){this.AreaMinimumOrder=value;}

        public String getAreaNotificationEmail(){return AreaNotificationEmail;}
        public void setAreaNotificationEmail(String value){this.AreaNotificationEmail=value;}
    }
}
