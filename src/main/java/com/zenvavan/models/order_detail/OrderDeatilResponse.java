/*
 * Models an order detail reply: a type, a string code, a message and a list of ResponsePacket
 * entries. Each packet bundles an Order with four lists: priced line items, order status options,
 * driver options (both option lists are Selected/Text/Value triples) and notifications. The nested
 * types are non-static inner classes, so a ListItem, LstOrderStatu, LstDriver or LstNotification
 * needs a ResponsePacket, which in turn needs an OrderDeatilResponse. All behaviour is plain
 * getters and setters, with no validation or derived values.
 */
package com.zenvavan.models.order_detail;

import com.zenvavan.models.Order;

import java.util.ArrayList;

public class OrderDeatilResponse {

    private String ResponseType;
    /**
     * The code is held as a String here, unlike the int code in the other replies. It must be
     * compared with equals rather than ==, and reading it as a number needs parsing.
     */
    private String ResponseCode;
    private String ResponseMessage;
    /**
     * This is null until set, and the getter returns the stored list itself, so changes made
     * through it alter this reply.
     */
    private ArrayList<ResponsePacket> ResponsePacket;

    public String getResponseType() {
        return ResponseType;
    }

    public void setResponseType(String ResponseType) {
        this.ResponseType = ResponseType;
    }

    public String getResponseCode() {
        return ResponseCode;
    }

    public void setResponseCode(String ResponseCode) {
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
     * A non-static inner class, so building one needs an enclosing OrderDeatilResponse instance,
     * and each packet keeps a hidden reference to it.
     */
    public class ResponsePacket {

        /**
         * Order comes from com.zenvavan.models, not from this package.
         */
        private Order order;
        /**
         * The four lists start null and stay so unless a setter assigns them. The getters hand
         * back the stored lists, so check for null before iterating.
         */
        private ArrayList<ListItem> listItem;
        private ArrayList<LstOrderStatu> lstOrderStatus;
        private ArrayList<LstDriver> lstDriver;
        private ArrayList<LstNotification> lstNotification;

        public Order getOrder() {
            return order;
        }

        public void setOrder(Order order) {
            this.order = order;
        }

        public ArrayList<ListItem> getListItem() {
            return listItem;
        }

        public void setListItem(ArrayList<ListItem> listItem) {
            this.listItem = listItem;
        }

        public ArrayList<LstOrderStatu> getLstOrderStatus() {
            return lstOrderStatus;
        }

        public void setLstOrderStatus(ArrayList<LstOrderStatu> lstOrderStatus) {
            this.lstOrderStatus = lstOrderStatus;
        }

        public ArrayList<LstDriver> getLstDriver() {
            return lstDriver;
        }

        public void setLstDriver(ArrayList<LstDriver> lstDriver) {
            this.lstDriver = lstDriver;
        }

        public ArrayList<LstNotification> getLstNotification() {
            return lstNotification;
        }

        public void setLstNotification(ArrayList<LstNotification> lstNotification) {
            this.lstNotification = lstNotification;
        }

        /**
         * One priced line of an order. It is also non-static, so it can only exist inside an
         * enclosing ResponsePacket.
         */
        public class ListItem {

            private int ID;
            /**
             * OrderID is a String here but an int in LstNotification. Matching a line item to a
             * notification therefore needs a conversion, such as Integer.parseInt("42") before
             * comparing with 42.
             */
            private String OrderID;
            private int ClothTypeID;
            private int SericeTypeID;
            private int Quantity;
            /**
             * Cost is a double, so sums of costs can carry binary rounding error; for example, 0.1
             * + 0.2 gives 0.30000000000000004. No total is computed in this class.
             */
            private double Cost;
            private String Notes;
            private String CreatedOn;
            private String UpdateOn;
            /**
             * A primitive boolean, so an item whose flag was never set reads as not deleted.
             */
            private boolean IsDeleted;
            /**
             * The two title strings sit beside the numeric ClothTypeID and SericeTypeID, and
             * nothing here checks that a title matches its ID.
             */
            private String SericeTypeTitle;
            private String ClothTypeTitle;

            public String getSericeTypeTitle() {
                return SericeTypeTitle;
            }

            /**
             * Like the next setter, this assigns without "this." because the parameter differs
             * from the field only in case. A parameter spelled exactly like the field would shadow
             * it, and the assignment would change nothing.
             */
            public void setSericeTypeTitle(String sericeTypeTitle) {
                SericeTypeTitle = sericeTypeTitle;
            }

            public String getClothTypeTitle() {
                return ClothTypeTitle;
            }

            public void setClothTypeTitle(String clothTypeTitle) {
                ClothTypeTitle = clothTypeTitle;
            }

            public int getID() {
                return ID;
            }

            public void setID(int ID) {
                this.ID = ID;
            }

            public String getOrderID() {
                return OrderID;
            }

            public void setOrderID(String OrderID) {
                this.OrderID = OrderID;
            }

            public int getClothTypeID() {
                return ClothTypeID;
            }

            public void setClothTypeID(int ClothTypeID) {
                this.ClothTypeID = ClothTypeID;
            }

            public int getSericeTypeID() {
                return SericeTypeID;
            }

            public void setSericeTypeID(int SericeTypeID) {
                this.SericeTypeID = SericeTypeID;
            }

            public int getQuantity() {
                return Quantity;
            }

            public void setQuantity(int Quantity) {
                this.Quantity = Quantity;
            }

            public double getCost() {
                return Cost;
            }

            public void setCost(double Cost) {
                this.Cost = Cost;
            }

            public String getNotes() {
                return Notes;
            }

            public void setNotes(String Notes) {
                this.Notes = Notes;
            }

            public boolean getIsDeleted() {
                return IsDeleted;
            }

            public void setIsDeleted(boolean IsDeleted) {
                this.IsDeleted = IsDeleted;
            }

            public String getCreatedOn() {
                return CreatedOn;
            }

            public void setCreatedOn(String CreatedOn) {
                this.CreatedOn = CreatedOn;
            }

            public String getUpdateOn() {
                return UpdateOn;
            }

            public void setUpdateOn(String UpdateOn) {
                this.UpdateOn = UpdateOn;
            }
        }

        /**
         * It has the same three fields and accessors as LstDriver but is a separate type, so a
         * list of one cannot be assigned where the other is expected.
         */
        public class LstOrderStatu {

            private boolean Selected;
            private String Text;
            private String Value;

            public boolean getSelected() {
                return Selected;
            }

            public void setSelected(boolean Selected) {
                this.Selected = Selected;
            }

            public String getText() {
                return Text;
            }

            public void setText(String Text) {
                this.Text = Text;
            }

            public String getValue() {
                return Value;
            }

            public void setValue(String Value) {
                this.Value = Value;
            }
        }

        public class LstDriver {

            private boolean Selected;
            private String Text;
            private String Value;

            public boolean getSelected() {
                return Selected;
            }

            public void setSelected(boolean Selected) {
                this.Selected = Selected;
            }

            public String getText() {
                return Text;
            }

            public void setText(String Text) {
                this.Text = Text;
            }

            public String getValue() {
                return Value;
            }

            public void setValue(String Value) {
                this.Value = Value;
            }
        }

        public class LstNotification {

            /**
             * All three IDs are ints, so an absent ID reads 0 rather than null.
             */
            private int ID;
            private int AdminID;
            private int OrderID;
            private String NotificationMessage;
            /**
             * ActionTaken and IsDeleted are primitives that read false when unset.
             */
            private boolean ActionTaken;
            private boolean IsDeleted;
            /**
             * CreatedOn is kept as an unparsed string, as are CreatedOn and UpdateOn in ListItem.
             */
            private String CreatedOn;

            public int getID() {
                return ID;
            }

            public void setID(int ID) {
                this.ID = ID;
            }

            public int getAdminID() {
                return AdminID;
            }

            public void setAdminID(int AdminID) {
                this.AdminID = AdminID;
            }

            public int getOrderID() {
                return OrderID;
            }

            public void setOrderID(int OrderID) {
                this.OrderID = OrderID;
            }

            public String getNotificationMessage() {
                return NotificationMessage;
            }

            public void setNotificationMessage(String NotificationMessage) {
                this.NotificationMessage = NotificationMessage;
            }

            public boolean getActionTaken() {
                return ActionTaken;
            }

            public void setActionTaken(boolean ActionTaken) {
                this.ActionTaken = ActionTaken;
            }

            public boolean getIsDeleted() {
                return IsDeleted;
            }

            public void setIsDeleted(boolean IsDeleted) {
                this.IsDeleted = IsDeleted;
            }

            public String getCreatedOn() {
                return CreatedOn;
            }

            public void setCreatedOn(String CreatedOn) {
                this.CreatedOn = CreatedOn;
            }
        }
    }
}
