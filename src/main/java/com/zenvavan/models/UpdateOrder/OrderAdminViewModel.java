/*
 * Stores one order's schedule and address data as plain strings. These are an ID, pickup and
 * drop-off times, a customer note for each leg, and two parallel address groups (two lines, town,
 * county, postcode). Getters and setters are the only behaviour. No field is parsed, trimmed or
 * validated, so dates and postcodes stay in whatever text form they were set with.
 */
package com.zenvavan.models.UpdateOrder;

public class OrderAdminViewModel {
    /**
     * The ID is text here, so numeric comparison or sorting needs a parse first.
     */
    private String ID;

    /**
     * Both times stay unparsed strings, and nothing in this class enforces that pickup comes
     * before drop-off.
     */
    private String PickupDateTime;
    private String DropoffDateTime;
    private String CustomerPickupNote;
    private String CustomerDropoffNote;
    private String PickupAddress1;
    private String PickupAddress2;
    private String PickupTown;
    private String PickupCounty;
    private String PickupPostCode;
    /**
     * These five fields and their accessors carry the Droff prefix, while the pickup group uses
     * Pickup. DroffPostcode also differs in case from PickupPostCode, so the accessors are
     * getDroffPostcode and getPickupPostCode.
     */
    private String DroffAddress1;
    private String DroffAddress2;
    private String DroffTown;
    private String DroffCounty;
    private String DroffPostcode;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getPickupDateTime() {
        return PickupDateTime;
    }

    /**
     * The parameter differs from the field only in case, which Java treats as a different name, so
     * the bare assignment reaches the field. Spelling the parameter exactly like the field would
     * make this a self-assignment that leaves the field unchanged. Every setter in this class
     * except setID follows this pattern.
     */
    public void setPickupDateTime(String pickupDateTime) {
        PickupDateTime = pickupDateTime;
    }

    public String getDropoffDateTime() {
        return DropoffDateTime;
    }

    public void setDropoffDateTime(String dropoffDateTime) {
        DropoffDateTime = dropoffDateTime;
    }

    public String getCustomerPickupNote() {
        return CustomerPickupNote;
    }

    public void setCustomerPickupNote(String customerPickupNote) {
        CustomerPickupNote = customerPickupNote;
    }

    public String getCustomerDropoffNote() {
        return CustomerDropoffNote;
    }

    public void setCustomerDropoffNote(String customerDropoffNote) {
        CustomerDropoffNote = customerDropoffNote;
    }

    public String getPickupAddress1() {
        return PickupAddress1;
    }

    public void setPickupAddress1(String pickupAddress1) {
        PickupAddress1 = pickupAddress1;
    }

    public String getPickupAddress2() {
        return PickupAddress2;
    }

    public void setPickupAddress2(String pickupAddress2) {
        PickupAddress2 = pickupAddress2;
    }

    public String getPickupTown() {
        return PickupTown;
    }

    public void setPickupTown(String pickupTown) {
        PickupTown = pickupTown;
    }

    public String getPickupCounty() {
        return PickupCounty;
    }

    public void setPickupCounty(String pickupCounty) {
        PickupCounty = pickupCounty;
    }

    public String getPickupPostCode() {
        return PickupPostCode;
    }

    public void setPickupPostCode(String pickupPostCode) {
        PickupPostCode = pickupPostCode;
    }

    public String getDroffAddress1() {
        return DroffAddress1;
    }

    public void setDroffAddress1(String droffAddress1) {
        DroffAddress1 = droffAddress1;
    }

    public String getDroffAddress2() {
        return DroffAddress2;
    }

    public void setDroffAddress2(String droffAddress2) {
        DroffAddress2 = droffAddress2;
    }

    public String getDroffTown() {
        return DroffTown;
    }

    public void setDroffTown(String droffTown) {
        DroffTown = droffTown;
    }

    public String getDroffCounty() {
        return DroffCounty;
    }

    public void setDroffCounty(String droffCounty) {
        DroffCounty = droffCounty;
    }

    public String getDroffPostcode() {
        return DroffPostcode;
    }

    public void setDroffPostcode(String droffPostcode) {
        DroffPostcode = droffPostcode;
    }
}
