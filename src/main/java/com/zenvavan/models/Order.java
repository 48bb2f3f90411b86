/*
 * Holds one order as a mutable bean: private fields, each with a public getter and setter, and no
 * constructor, validation or derived values, so the code that fills an instance decides what every
 * field holds. Some data is stored more than once in separate fields, such as the pickup address
 * as one string and as postcode, lines, town and county, and the voucher as a double and as a
 * string. Nothing here keeps these copies in step, so a caller must set each one it later reads.
 * Fields never set keep Java defaults: null, 0, 0.0 or false.
 */
package com.zenvavan.models;

import com.zenvavan.models.get_date.DatesSelect;

/**
 * Only the implicit no-argument constructor exists, so an instance starts with every field at its
 * default and is filled through setters in any order.
 */
public class Order {
	private int ID;
	/**
	 * Both date-times are plain strings with no parsing or format check, and this class never
	 * compares pickup against drop-off.
	 */
	private String PickupDateTime;
	private String DropoffDateTime;
	private String CustomerNotes;
	private String DriverNotes;
	/**
	 * Stored exactly as given; setting VoucherAmounts, MinimumOrder or VoucherCode does not
	 * recompute it.
	 */
	private double OrderCost;
	/**
	 * The confirm, complete and deleted flags are set one at a time, with no rule tying them to
	 * each other or to OrderStatusID, and each starts as false.
	 */
	private boolean IsConfirm;
	private boolean IsComplete;
	private boolean IsDeleted;
	private String CreatedOn;
	private String UpdateOn;
	/**
	 * Each int ID reads 0 until set, so an unset status or driver looks the same as one whose ID
	 * really is 0.
	 */
	private int OrderStatusID;
	private int PickupDriverID;
	private int DropoffDriverID;
	private String PickupSignature;
	private String DropoffSignature;
	/**
	 * These history strings are separate from PickupDateTime and DropoffDateTime; setting either
	 * side leaves the other unchanged.
	 */
	private String PickupDateTimeStrHistory;
	private String DropoffDateTimeStrHistory;
	/**
	 * Postcode, PickupPostCode and DroffPostcode are three independent fields, and none is filled
	 * from another.
	 */
	private String Postcode;
	private String DropoffSignatureDate;
	private String PickupSignatureDate;
	private int AreaID;
	private boolean IsDropOffProcess;
	private boolean IsPickUpProcess;
	private String DriverAddItem;
	/**
	 * The four Search and Searh date and time strings have no link to the stored pickup and
	 * drop-off date-times.
	 */
	private String SearchPickupDate;
	private String SearchPickupTime;
	private String SearhDropOffDate;
	private String SearhDropOffTime;
	private String AdminNote;
	private String PickupPostCode;
	private String PickupAddress1;
	private String PickupAddress2;
	private String PickupTown;
	private String PickupCounty;
	private String DroffPostcode;
	private String DroffAddress1;
	private String DroffAddress2;
	private String DroffTown;
	private String DroffCounty;
	/**
	 * The signature image fields, the PickupSignature and DropoffSignature strings and the two
	 * signature dates are all set separately.
	 */
	private String SignatureImagPickUp;
	private String SignatureImageDropOff;
	private String CustomerName;
	private String CustomerEmail;
	private String CustomerPhone;
	/**
	 * VoucherAmounts is a double while VoucherAmount is a String; each has its own setter, and
	 * neither converts into the other.
	 */
	private double VoucherAmounts;
	private double MinimumOrder;
	private String VoucherCode;
	private String VoucherAmount;
	/**
	 * PickeupAddress and DropoffAddress hold one combined string each, apart from the split pickup
	 * and Droff address fields.
	 */
	private String PickeupAddress;
	private String DropoffAddress;
	private String CustomerPickupNote;
	private String CustomerDropoffNote;
	private String DropoffNote;
	private String PickupNote;
	/**
	 * CreatedOnStr, DropoffDateTimeStr and PickupDateTimeStr sit beside CreatedOn, DropoffDateTime
	 * and PickupDateTime but are not derived from them.
	 */
	private String CreatedOnStr;
	private String DropoffDateTimeStr;
	private String PickupDateTimeStr;
	/**
	 * The driver names are not looked up from PickupDriverID or DropoffDriverID, so a name and an
	 * ID can disagree if only one is set.
	 */
	private String PickupDriverName;
	private String DropoffDriverName;
	/**
	 * Held apart from OrderStatusID; changing the ID does not update this title.
	 */
	private String OrderStatusTitle;
	private boolean IsEditOrder;
	private int AdminID;
	private String PaymentReceiptID;
	/**
	 * Both DatesSelect values are held by reference and stay null until a setter supplies one.
	 */
	private DatesSelect PickupDateModel;
	private DatesSelect DropoffDateModel;

	public String getOrderStatusTitle()
	{
		return OrderStatusTitle;
	}
	public void setOrderStatusTitle(String value)
	{
		this.OrderStatusTitle = value;
	}

	
	
	public String getPickupDriverName()
	{
		return PickupDriverName;
	}
	public void setPickupDriverName(String value)
	{
		this.PickupDriverName = value;
	}
	
	
	public String getDropoffDriverName()
	{
		return DropoffDriverName;
	}
	public void setDropoffDriverName(String value)
	{
		this.DropoffDriverName = value;
	}
	
	public String getPickupDateTimeStr()
	{
		return PickupDateTimeStr;
	}
	public void setPickupDateTimeStr(String value)
	{
		this.PickupDateTimeStr = value;
	}
	
	public String getDropoffDateTimeStr()
	{
		return DropoffDateTimeStr;
	}
	public void setDropoffDateTimeStr(String value)
	{
		this.DropoffDateTimeStr = value;
	}
	
	public String getCreatedOnStr()
	{
		return CreatedOnStr;
	}
	public void setCreatedOnStr(String value)
	{
		this.CreatedOnStr = value;
	}


	
	public String getPickupNote() {
		return PickupNote;
	}
	public void setPickupNote(String value) {
		this.PickupNote = value;
	}
	
	public String getDropoffNote() {
		return DropoffNote;
	}
	public void setDropoffNote(String value) {
		this.DropoffNote = value;
	}
	
	public String getCustomerPickupNote() {
		return CustomerPickupNote;
	}
	public void setCustomerPickupNote(String value) {
		this.CustomerPickupNote = value;
	}
	
	public String getCustomerDropoffNote() {
		return CustomerDropoffNote;
	}
	public void setCustomerDropoffNote(String value) {
		this.CustomerDropoffNote = value;
	}


	
	public String getPickeupAddress() {
		return PickeupAddress;
	}
	public void setPickeupAddress(String value) {
		this.PickeupAddress = value;
	}

	public String getDropoffAddress() {
		return DropoffAddress;
	}
	public void setDropoffAddress(String value) {
		this.DropoffAddress = value;
	}

	public String getVoucherCode() {
		return VoucherCode;
	}
	public void setVoucherCode(String value) {
		this.VoucherCode = value;
	}

	public String getVoucherAmount() {
		return VoucherAmount;
	}
	public void setVoucherAmount(String value) {
		this.VoucherAmount = value;
	}
	
	public double getMinimumOrder() {
		return MinimumOrder;
	}

	public void setMinimumOrder(double minimumOrder) {
		this.MinimumOrder = minimumOrder;
	}
	
	public double getVoucherAmounts() {
		return VoucherAmounts;
	}
	public void setVoucherAmounts(double voucherAmounts) {
		this.VoucherAmounts = voucherAmounts;
	}
	
	public String getCustomerName() {
		return CustomerName;
	}
	public void setCustomerName(String value) {
		this.CustomerName = value;
	}

	public String getCustomerEmail() {
		return CustomerEmail;
	}
	public void setCustomerEmail(String value) {
		this.CustomerEmail = value;
	}

	public String getCustomerPhone() {
		return CustomerPhone;
	}
	public void setCustomerPhone(String value) {
		this.CustomerPhone = value;
	}
	
	public String getSignatureImagPickUp() {
		return SignatureImagPickUp;
	}
	public void setSignatureImagPickUp(String value) {
		this.SignatureImagPickUp = value;
	}
	
	public String getSignatureImageDropOff() {
		return SignatureImageDropOff;
	}

	public void setSignatureImageDropOff(String value) {
		this.SignatureImageDropOff = value;
	}
	
	public String getPickupPostCode() {
		return PickupPostCode;
	}

	public void setPickupPostCode(String value) {
		this.PickupPostCode = value;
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
	
	public String getDroffPostcode() {
		return DroffPostcode;
	}

	public void setDroffPostcode(String value) {
		this.DroffPostcode = value;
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
	
	public String getAdminNote() {
		return AdminNote;
	}
	
	public void setAdminNote(String value) {
		this.AdminNote = value;
	}
	
	public String getSearchPickupDate() {
		return SearchPickupDate;
	}

	public void setSearchPickupDate(String value) {
		this.SearchPickupDate = value;
	}

	public String getSearchPickupTime() {
		return SearchPickupTime;
	}

	public void setSearchPickupTime(String value) {
		this.SearchPickupTime = value;
	}
	
	public String getSearhDropOffDate() {
		return SearhDropOffDate;
	}

	public void setSearhDropOffDate(String value) {
		this.SearhDropOffDate = value;
	}
	
	public String getSearhDropOffTime() {
		return SearhDropOffTime;
	}

	public void setSearhDropOffTime(String value) {
		this.SearhDropOffTime = value;
	}
	
	 public String getPaymentReceiptID() {
			return PaymentReceiptID;
		}

		public void setPaymentReceiptID(String value) {
			this.PaymentReceiptID = value;
		}

	 
	 public boolean getIsPickUpProcess() {
			return IsPickUpProcess;
		}

		public void setIsPickUpProcess(boolean value) {
			this.IsPickUpProcess = value;
		}
		
		public boolean getIsDropOffProcess() {
			return IsDropOffProcess;
		}

		public void setIsDropOffProcess(boolean value) {
			this.IsDropOffProcess = value;
		}
		
		public int getAdminID() {
			return AdminID;
		}

		public void setAdminID(int value) {
			this.AdminID = value;
		}
	 
		public int getAreaID() {
			return AreaID;
		}

		public void setAreaID(int value) {
			this.AreaID = value;
		}
		
		public String getDriverAddItem() {
			return DriverAddItem;
		}

		public void setDriverAddItem(String value) {
			this.DriverAddItem = value;
		}
		
		public boolean getIsEditOrder() {
			return IsEditOrder;
		}

		public void setIsEditOrder(boolean value) {
			this.IsEditOrder = value;
		}
	 
	 
		public String getPostcode() {
			return Postcode;
		}

		public void setPostcode(String value) {
			this.Postcode = value;
		}
		
		 public String getDropoffSignatureDate() {
				return DropoffSignatureDate;
			}

			public void setDropoffSignatureDate(String value) {
				this.DropoffSignatureDate = value;
			}
			
			 public String getPickupSignatureDate() {
					return PickupSignatureDate;
				}

				public void setPickupSignatureDate(String value) {
					this.PickupSignatureDate = value;
				}
		
	public int getID() {
		return ID;
	}

	public void setID(int value) {
		this.ID = value;
	}
	public String getPickupDateTime() {
		return PickupDateTime;
	}

	public void setPickupDateTime(String value) {
		this.PickupDateTime = value;
	}

	public String getDropoffDateTime() {
		return DropoffDateTime;
	}

	public void setDropoffDateTime(String value) {
		this.DropoffDateTime = value;
	}

	public String getCustomerNotes() {
		return CustomerNotes;
	}

	public void setCustomerNotes(String value) {
		this.CustomerNotes = value;
	}

	public String getDriverNotes() {
		return DriverNotes;
	}

	public void setDriverNotes(String value) {
		this.DriverNotes = value;
	}

	public double getOrderCost() {
		return OrderCost;
	}

	public void setOrderCost(double value) {
		this.OrderCost = value;
	}

	/**
	 * With the get prefix on a boolean, JavaBeans introspection names this property isConfirm
	 * rather than confirm, and the same holds for the other getIs methods.
	 */
	public boolean getIsConfirm() {
		return IsConfirm;
	}

	public void setIsConfirm(boolean value) {
		this.IsConfirm = value;
	}
	
	public boolean getIsComplete() {
		return IsComplete;
	}

	public void setIsComplete(boolean value) {
		this.IsComplete = value;
	}
	
	public boolean getIsDeleted() {
		return IsDeleted;
	}

	public void setIsDeleted(boolean value) {
		this.IsDeleted = value;
	}

	public String getCreatedOn() {
		return CreatedOn;
	}

	public void setCreatedOn(String value) {
		this.CreatedOn = value;
	}
	
	public String getUpdateOn() {
		return UpdateOn;
	}

	public void setUpdateOn(String value) {
		this.UpdateOn = value;
	}
	public int getOrderStatusID() {
		return OrderStatusID;
	}

	public void setOrderStatusID(int value) {
		this.OrderStatusID = value;
	}
	public int getPickupDriverID() {
		return PickupDriverID;
	}

	public void setPickupDriverID(int value) {
		this.PickupDriverID = value;
	}	
	public int getDropoffDriverID() {
		return DropoffDriverID;
	}

	public void setDropoffDriverID(int value) {
		this.DropoffDriverID = value;
	}
	public String getPickupSignature() {
		return PickupSignature;
	}

	public void setPickupSignature(String value) {
		this.PickupSignature = value;
	}

	public String getDropoffSignature() {
		return DropoffSignature;
	}

	public void setDropoffSignature(String value) {
		this.DropoffSignature = value;
	}

	public String getPickupDateTimeStrHistory() {
		return PickupDateTimeStrHistory;
	}

	public void setPickupDateTimeStrHistory(String value) {
		this.PickupDateTimeStrHistory = value;
	}

	public String getDropoffDateTimeStrHistory() {
		return DropoffDateTimeStrHistory;
	}

	public void setDropoffDateTimeStrHistory(String value) {
		this.DropoffDateTimeStrHistory = value;
	}

	
	 public DatesSelect getPickupDateModel() {
			return PickupDateModel;
		}

		/**
		 * Stores the given reference itself, so later changes to that DatesSelect object show
		 * through getPickupDateModel; the drop-off setter works the same way.
		 */
		public void setPickupDateModel(DatesSelect value) {
			this.PickupDateModel = value;
		}

		 public DatesSelect getDropoffDateModel() {
				return DropoffDateModel;
			}

			public void setDropoffDateModel(DatesSelect value) {
				this.DropoffDateModel = value;
			}

}
