/*
 * Runs the checkout screen for a basket. It works out the payable amount from the basket price,
 * the area's minimum order, a voucher discount and the customer's credit, then shows card-payment
 * buttons, or a direct-pay button when nothing is left to pay. The money state sits in a few
 * double fields that getFinalPrice and setGrandtotal combine, while widgets, card details, voucher
 * data and the progress dialog are shared through GlobalVariable statics. The Pay button starts a
 * chain of named server calls: a cart check, then "worldPay", "makePayment", an optional web-view
 * step with "makePayment2", and finally "OrderAddAndUpdate". serverResponse branches on the call
 * name to take each next step. When GlobalVariable.frm_Scrn is "PurchaseHistory", the same layout
 * instead shows a read-only summary of a past order.
 */
package com.zenvavan;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenvavan.AsyncClasses.GetDataFromServer;
import com.zenvavan.Interface.ServiceCallback;
import com.zenvavan.constant.GlobalVariable;
import com.zenvavan.constant.ShowMessageAlert;
import com.zenvavan.errorHandler.ExceptionHandler;
import com.zenvavan.models.CardServerResponse;
import com.zenvavan.models.PreOrderDetailsServiceResponse;
import com.zenvavan.utils.CheckInternetConnection;
import com.zenvavan.utils.HideKeyboard;
import com.zenvavan.utils.Prefs;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ServiceCallback so that GetDataFromServer can hand the pre-order and order replies to
 * onSuccessResponse, matched by the request code passed with each call.
 */
public class PaymentFragment extends Fragment implements ServiceCallback{

	/**
	 * Static, so it is shared by every instance: the pay button last pressed, which
	 * performBtnClicked clicks again after a voucher reply.
	 */
	static Button btnClicked;
	/**
	 * Static guard that keeps a second voucher or empty-cart alert from stacking on an open one;
	 * each alert's OK handler sets it back to false.
	 */
	static boolean isAlertShow;
	/**
	 * Static flag read by the delayed runnable in performBtnClicked; the replayed click happens
	 * only while it is true.
	 */
	static boolean isBtnPayPressed;
	/**
	 * Static flag; the voucher field's focus-loss listener starts a voucher check only while it is
	 * true, and checkVoucherCode sets it to false.
	 */
	static boolean isMinAlertShow;
	/**
	 * Static marker: set to true when a voucher lookup starts and to false when a pay button is
	 * pressed.
	 */
	static boolean isVoucherCalled;
	private Button btnDirectPay;
	ImageView imgVwCheck;
	Button btnPayWithSavedCard, btnPayWithNewCard;
	EditText edTxtVCode, edTxtCardNumber, edTxtExpiryDate, edTxtCvv, edTxtCardHolderName;
	Button btnSaveCard, btnPay;
	TextView txtMinPrice, txtVwTotal, txtVC,txtVwPrice;
	WebView webView;
	NumberFormat formatter;
	private TextView txtGrandTotal;
	TextView txtTotalNote,txtVwVC,txtVwVD;
	TextView txtTotalPrice;
	LinearLayout linearMinCost, ll_pay_grand_total;
	private LinearLayout ll_grandTotal;
	ScrollView scrollView;
	boolean isCardAvailable;
	private LinearLayout linearLayoutCredit;
	private LinearLayout ll_basket;
	private EditText edCredit;
	private TextView txtCredit;
	/**
	 * Request code sent with the PreOrderDetails call; onSuccessResponse acts only on replies
	 * carrying this value.
	 */
	private int preOrderDetailRequestCode=123;
	private CardServerResponse cardServerResponse;
	/**
	 * Backing field for getInstance; once created it is kept for the life of the process.
	 */
	private static PaymentFragment mInstance;
	/**
	 * Request code sent with the OrderAddAndUpdate call.
	 */
	private int orderRequestCode=234;
	private boolean isValidVoucher=false;
	/**
	 * Set once a pay button has been pressed; it then stops the focus-loss listener from showing
	 * its "voucher not applicable" alert.
	 */
	private boolean isClickOnPay=false;
	/**
	 * Recorded by changeLayout. When true, the Pay handler takes the full card number from
	 * cardServerResponse, because the form only shows a masked number.
	 */
	private boolean isSavedCard;

	/**
	 * Voucher discount in pounds, already capped by voucherCodeResponse so it cannot take the
	 * price below the area minimum.
	 */
	private double voucherDiscount=0.0;
	/**
	 * Credit the customer applies against the grand total; the credit watcher sets it and
	 * setGrandtotal resets it to 0.
	 */
	private double creditAmount=0.0;
	private double finalPriceAfterDiscount=0.0;
	/**
	 * Surcharge that lifts a basket below the area minimum up to it, e.g. a minimum of 20.00 and a
	 * price of 14.50 give 5.50; only comeForNewBasket sets it to a non-zero value.
	 */
	private double extraMinAmount=0.0;
	/**
	 * Base order cost: the larger of the basket cost and the area minimum, as chosen by
	 * setOrderCost.
	 */
	private double ordeCost;
	/**
	 * Base cost minus voucher, rounded to two places; credit is checked against this value.
	 */
	private double grandTotal=0.0;

	private View view;

	/**
	 * Android rebuilds fragments through a public no-argument constructor, so this one must stay.
	 */
	public PaymentFragment() {
	}

	/**
	 * Amount actually charged: base cost minus voucher minus credit, rounded to pennies. The UK
	 * symbols make the formatter use "." as the decimal mark, which Double.parseDouble needs.
	 * Example: 25.00 - 5.00 - 3.456 = 16.544, formatted as "16.54" and parsed back to 16.54. A
	 * result below 1 formats without a leading digit (".50") and still parses to 0.5.
	 */
	public double getFinalPrice(){
		double finalPrice=ordeCost-voucherDiscount-creditAmount;
		DecimalFormat decimalFormat=new DecimalFormat(".00", new DecimalFormatSymbols(Locale.UK));
		finalPrice = Double.parseDouble(decimalFormat.format(finalPrice));
		return finalPrice;
	}

	/**
	 * Recomputes the grand total, which excludes credit, shows it, and publishes the final price
	 * to GlobalVariable.orderCostAfterDisc. It also drops any entered credit, so callers that want
	 * credit shown call setCredit afterwards.
	 */
	public double setGrandtotal(){
		double grandTotal=ordeCost-voucherDiscount;
		// Published before creditAmount is reset below, so this value still subtracts any credit
		// that was applied before the call.
		GlobalVariable.orderCostAfterDisc=getFinalPrice()+"";
		txtGrandTotal.setText("£"+ new DecimalFormat(".00").format(grandTotal));
		// Either way the credit field is emptied and its row hidden; a new grand total makes the
		// earlier credit amount meaningless.
		if(edTxtVCode.getText().toString().trim().equals("")){
			edCredit.setText("");
			linearLayoutCredit.setVisibility(View.GONE);
		}else{
			edCredit.setText("");
			linearLayoutCredit.setVisibility(View.GONE);
		}
		creditAmount=0.0;
		DecimalFormat decimalFormat=new DecimalFormat(".00", new DecimalFormatSymbols(Locale.UK));
		// Rounds the return value to two places, so later comparisons against available credit
		// work on pennies, e.g. 19.999 becomes 20.00.
		grandTotal = Double.parseDouble(decimalFormat.format(grandTotal));
		return grandTotal;
	}

	/**
	 * Lazily creates one shared instance; later calls return that same object, with whatever field
	 * values it holds.
	 */
	public static PaymentFragment getInstance() {
		if (mInstance == null) {
			mInstance = new PaymentFragment();
		}
		return mInstance;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Kept so that setUserVisibleHint can find widgets; it does nothing while this field is
		// null.
		this.view = view;
		formatter = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.UK));
		// Other handlers, such as the voucher and card-list replies, look widgets up through this
		// global view rather than through the fields.
		GlobalVariable.view3=view;
		// Runs the visible-refresh path now that the view reference is set.
		setUserVisibleHint(true);
	}

	/**
	 * Binds every widget field. It must run before itemListnerSetup, setGrandtotal or setCredit,
	 * because those use the fields without null checks.
	 */
	public void initIds(View view) {

		txtGrandTotal=(TextView)view.findViewById(R.id.txtGrandTotal);
		txtTotalNote=(TextView)view.findViewById(R.id.textView8);
		txtTotalPrice=(TextView)view.findViewById(R.id.txtTotalPrice);
		txtVwItem = (TextView) view.findViewById(R.id.txtVwItem);
		txtVwPrice = (TextView) view.findViewById(R.id.txtVwPrice);
		txtVwTotal = (TextView) view.findViewById(R.id.txtVwTotal);
		txtVwVD = (TextView) view.findViewById(R.id.txtVwVD);
		edTxtVCode=(EditText)view.findViewById(R.id.edTxtVCode);
		scrollView=(ScrollView)view.findViewById(R.id.scrollView);
		btnDirectPay=(Button)view.findViewById(R.id.btnDirectPay);
		ll_pay_grand_total=(LinearLayout) view.findViewById(R.id.ll_pay_grand_total);
		linearLayoutCredit=(LinearLayout)view.findViewById(R.id.linearLayoutCredit);

		ll_grandTotal=(LinearLayout)view.findViewById(R.id.ll_grandTotal);
		txtCredit=(TextView)view.findViewById(R.id.txtCredit);
		edCredit=(EditText)view.findViewById(R.id.edCredit);

		// The summary and card-form containers are published so that changeLayout can swap between
		// them.
		GlobalVariable.paymentSummaryLayout = (LinearLayout) view.findViewById(R.id.layout1);
		GlobalVariable.cardFormLayout = (LinearLayout) view.findViewById(R.id.layout2);
		btnPayWithSavedCard = (Button) view.findViewById(R.id.btnPayWithSavedCard);
		btnPayWithNewCard = (Button) view.findViewById(R.id.btnPayWithNewCard);
		btnPay = (Button) view.findViewById(R.id.btnPay);
		btnSaveCard = (Button) view.findViewById(R.id.btnSaveCard);
		edTxtCardNumber = (EditText) view.findViewById(R.id.edTxtCardNumber);
		edTxtExpiryDate = (EditText) view.findViewById(R.id.edTxtExpiryDate);
		edTxtCvv = (EditText) view.findViewById(R.id.edTxtCvv);
		edTxtCardHolderName = (EditText) view.findViewById(R.id.edTxtCardHolderName);
		linearLayoutVD = (LinearLayout) view.findViewById(R.id.linearLayoutVD);
		linearLayoutVC = (LinearLayout) view.findViewById(R.id.linearLayoutVC);
		linearLayoutItems = (LinearLayout) view.findViewById(R.id.linearLayoutItems);
		txtVC = (TextView) view.findViewById(R.id.txtVC);
		imgVwCheck = (ImageView) view.findViewById(R.id.imgVwCheck);
		webView = (WebView) view.findViewById(R.id.webView);
		linearMinCost = (LinearLayout) view.findViewById(R.id.minimumChargeLayout);
		txtMinPrice = (TextView) view.findViewById(R.id.txtMinPrice);
		txtVwVC = (TextView) view.findViewById(R.id.txtVwVC);

	}

	/**
	 * Attaches the listeners for credit, direct pay and the voucher field, then applies history or
	 * new-basket visibility. It expects initIds to have run first.
	 */
	public void itemListnerSetup() {

		// The filter builds the text the edit would produce and returns "" to reject the edit when
		// that text fails the pattern; returning null accepts the edit as typed.
		edCredit.setFilters(new InputFilter[]{new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// Only allow up to four digits with an optional two-digit fraction
				if (end > start)
				{
					// Example: the field holds "12.3" and "45" is typed at the end; the result
					// "12.345" has three fraction digits, so the edit is refused.
					String destTxt = dest.toString();
					String resultingTxt = destTxt.substring(0, dstart) +
							source.subSequence(start, end) +
							destTxt.substring(dend);
					if (!resultingTxt.matches ("^\\-?(\\d{0,4}|\\d{0,4}\\.\\d{0,2})$"))
					{
						return "";
					}
				}
				return null;
			}
		}});

		// Recomputes creditAmount on each change. When the available credit exceeds the grand
		// total, the cap is the grand total; otherwise the cap is the available credit. Example:
		// credit 30.00, grand total 20.00, typing "25" gives 20 - 25 < 0, so an alert is shown and
		// the field is cleared.
		edCredit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Starts from zero so that a rejected amount never leaves an earlier value in
				// place.
				creditAmount=0.0;
				if(s.toString().length()>0){
					// Reads the first element of the stored pre-order reply, so that reply must
					// already be present.
					if(GlobalVariable.preOrderDetailsServiceResponse.getResponsePacket().get(0).getCreditedAmount()>grandTotal) {
						if (grandTotal - Double.parseDouble(s.toString()) < 0) {
							new ShowMessageAlert().showAlert("Credit amount must be less than or equal to Grand Total amount", (Activity) GlobalVariable.context);
							// Clearing the field fires this watcher again with empty text, which
							// takes the branch below that zeroes credit and redraws the total.
							edCredit.setText("");
							creditAmount = 0.0;
							GlobalVariable.orderCostAfterDisc = getFinalPrice() + "";
							txtVwTotal.setText("£" + formatter.format(getFinalPrice()));
						} else {
							creditAmount = Double.parseDouble(s.toString());
							GlobalVariable.orderCostAfterDisc = getFinalPrice() + "";
							txtVwTotal.setText("£" + formatter.format(getFinalPrice()));
						}
					}else if(GlobalVariable.preOrderDetailsServiceResponse.getResponsePacket().get(0).getCreditedAmount()<=grandTotal){
						// Example: credit 10.00, grand total 40.00, typing "12" exceeds the 10.00
						// available, so an alert is shown and the field is cleared.
						if(Double.parseDouble(s.toString())>GlobalVariable.preOrderDetailsServiceResponse.getResponsePacket().get(0).getCreditedAmount()){
							new ShowMessageAlert().showAlert("Please enter credit amount below or equal to £"+GlobalVariable.preOrderDetailsServiceResponse.getResponsePacket().get(0).getCreditedAmount(), (Activity) GlobalVariable.context);
							creditAmount = 0.0;
							GlobalVariable.orderCostAfterDisc = getFinalPrice() + "";
							txtVwTotal.setText("£" + formatter.format(getFinalPrice()));
							edCredit.setText("");
						}else{
							creditAmount = Double.parseDouble(s.toString());
							GlobalVariable.orderCostAfterDisc = getFinalPrice() + "";
							txtVwTotal.setText("£" + formatter.format(getFinalPrice()));
						}
					}
				}else{
					creditAmount=0.0;
					GlobalVariable.orderCostAfterDisc=getFinalPrice()+"";
					txtVwTotal.setText("£"+ formatter.format(getFinalPrice()));
				}
				// After a credit change, a positive amount still due shows the card buttons (the
				// saved-card button only if a saved card was found), and exactly zero shows only
				// direct pay. A negative amount changes no button.
				if(!GlobalVariable.frm_Scrn.equalsIgnoreCase("PurchaseHistory")){
					if(getFinalPrice()>0){
						btnDirectPay.setVisibility(View.GONE);
						btnPayWithNewCard.setVisibility(View.VISIBLE);
						if(isCardAvailable){
							btnPayWithSavedCard.setVisibility(View.VISIBLE);
						}
					}else if(getFinalPrice()==0){
						btnPayWithSavedCard.setVisibility(View.GONE);
						btnPayWithNewCard.setVisibility(View.GONE);
						btnDirectPay.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {



			}
		});

		btnDirectPay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				onDirectPay();
			}
		});

		// Vouchers may be entered only when the basket price is strictly above the area minimum;
		// at or below it the field is emptied and cannot take focus. A non-numeric or null price
		// is printed and leaves focusability as it was.
		try {
			if(Double.parseDouble(GlobalVariable.price)>GlobalVariable.minAreaOrderCost){
				edTxtVCode.setFocusable(true);
			}else{
				edTxtVCode.setText("");
				edTxtVCode.setFocusable(false);
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		// Any edit hides the tick. The pay buttons treat a visible tick as "voucher checked", so a
		// changed code must be checked again.
		edTxtVCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				imgVwCheck.setVisibility(View.GONE);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		// The remember-card toggle starts off each time the listeners are set up.
		GlobalVariable.isSavedCardDtl = false;
		// Switches the shared formatter to a pattern with no leading zero, so 0.5 shows as ".50".
		// onViewCreated and voucherCodeResponse set "0.00" instead, so the output follows
		// whichever of them ran last.
		formatter = new DecimalFormat(".00", new DecimalFormatSymbols(Locale.UK));
		setButtonsVisibility();
	}

	/**
	 * Chooses the read-only history layout or the payable basket layout from
	 * GlobalVariable.frm_Scrn.
	 */
	public void setButtonsVisibility() {

		if(GlobalVariable.frm_Scrn.equalsIgnoreCase("PurchaseHistory")){
			comeFromHistory();
		}else{
			comeForNewBasket();
		}
	}

	/**
	 * Nulls the voucher id and amount; setData later turns such nulls into empty strings.
	 */
	public void clearVoucher(){
		GlobalVariable.vouID = null;
		GlobalVariable.vouAmount = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup content,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.paymentfragment,
				null);
		// Sets the process-wide default handler for uncaught exceptions on every thread, not just
		// this screen.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));
		view = rootView;
		new HideKeyboard().keyboard(getActivity());
		// Later dialogs and network checks read the activity from this global context.
		GlobalVariable.context = getActivity();
		// The history path computes no costs and fetches no pre-order details; it only binds
		// widgets and shows stored values.
		if (GlobalVariable.frm_Scrn.equalsIgnoreCase("PurchaseHistory")) {
			voucherDiscount = 0.0;
			creditAmount = 0.0;
			grandTotal = 0.0;
			initIds(rootView);
			btnPay.setVisibility(View.GONE);
			itemListnerSetup();
		} else {
			clearVoucher();
			// GlobalVariable.price must hold a numeric string before this view is built; null or
			// text throws here, outside any catch.
			ordeCost = Double.parseDouble(GlobalVariable.price);
			voucherDiscount = 0.0;
			creditAmount = 0.0;
			grandTotal = 0.0;
			// Computed while voucher and credit are zero, so it equals the base cost at this
			// point.
			finalPriceAfterDiscount=getFinalPrice();

			// Widgets are bound before the pre-order request and the listener setup, because both
			// touch them.
			initIds(rootView);
			getPreOrderDetail();
			itemListnerSetup();

			// setCredit reads grandTotal, so the grand total must be stored first.
			grandTotal=setGrandtotal();
			setCredit();
		}
		return rootView;
	}

	/**
	 * Shows a month/year dialog and writes "MM/yyyy" into the field; for example month 3 and year
	 * 2027 give "03/2027". The Pay handler splits on "/", so the two formats must stay in step.
	 */
	public void showDatePicker(final EditText editText){
		try {
			final Dialog dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.numberpicker);
			Button buttonSet = (Button) dialog.findViewById(R.id.btnSet);
			Button buttonCancel = (Button) dialog.findViewById(R.id.btnCancel);
			TextView tv = (TextView) dialog.findViewById(R.id.title);
			tv.setText(getActivity().getResources().getString(R.string.selectExpiry));
			Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
			final NumberPicker monthPicker = (NumberPicker) dialog.findViewById(R.id.monthPicker);

			monthPicker.setMaxValue(12);
			monthPicker.setMinValue(1);

			// Calendar.MONTH counts from 0, so 1 is added to match the picker's range of 1 to 12.
			monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);
			monthPicker.setWrapSelectorWheel(false);
			final NumberPicker yearPicker=(NumberPicker)dialog.findViewById(R.id.yearPicker);
			yearPicker.setMaxValue(2050);
			// The year picker runs from the current year up to 2050; with wrapping turned off,
			// scrolling stops at both ends.
			yearPicker.setMinValue(calendar.get(Calendar.YEAR));
			yearPicker.setWrapSelectorWheel(false);
			buttonSet.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					editText.setText(String.format("%02d", monthPicker.getValue()) + "/" + String.valueOf(yearPicker.getValue()));
					dialog.dismiss();
				}
			});
			buttonCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Routes a reply by the name of the call that produced it. A "worldPay" reply leads to
	 * "makePayment"; a "makePayment" reply leads to the web step, an alert or the order request;
	 * an "Order" reply ends the flow. Every exception is printed and, where reached, the shared
	 * progress dialog is dismissed.
	 */
	public void serverResponse(final String result, String func) {
		try{
			if (func.equalsIgnoreCase("worldPay")) {
				final JSONObject jsonObject = new JSONObject(result);
				try {
					// Any occurrence of "httpStatusCode" in the raw text, even inside a value,
					// marks the reply as an error. The flow stops there, and a dialog appears only
					// for code 400.
					if (result.indexOf("httpStatusCode") != -1) {
						try {
							GlobalVariable.progressDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(jsonObject.getString("httpStatusCode").equalsIgnoreCase("400")){
							new AlertDialog.Builder(getActivity()).setTitle(R.string.clickCleanClothes).setMessage(getActivity().getResources().getText(R.string.paymentDetailsInvalid))
									.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {

										}
									}).show();
						}
						return;
					}
					// Builds a 10-character string, each character drawn from the 62 in CHAR_LIST;
					// it is passed on through GlobalVariable.randomString.
					StringBuffer stringBuffer = new StringBuffer();
					for (int i = 0; i < 10; i++) {
						char ch = CHAR_LIST.charAt(getRandomNumber());
						stringBuffer.append(ch);
					}

					// The payment call reads the token, device IP, random string and description
					// from GlobalVariable, so they are stored before that call.
					GlobalVariable.token = jsonObject.getString("token");
					// May be null when no non-loopback IPv4 address exists.
					GlobalVariable.ipAddress = getLocalIpAddress();
					GlobalVariable.randomString = stringBuffer.toString();
					GlobalVariable.orderDesc = "Sample Laundry Service";


					if (new CheckInternetConnection().isNetworkAvailable(getActivity())) {
						GetDataFromServer getDataFromServer = new GetDataFromServer();
						getDataFromServer.callAPI("makePayment", getActivity());

					} else {
						GlobalVariable.progressDialog.dismiss();
						new ShowMessageAlert().showNetworkAlert(getActivity());
					}

				} catch (Exception e) {
					GlobalVariable.progressDialog.dismiss();
					e.printStackTrace();
				}
			} else if (func.equalsIgnoreCase("makePayment")) {

				try {
					final JSONObject jsonObject = new JSONObject(result);
					if (result.indexOf("httpStatusCode") != -1) {
						try {
							GlobalVariable.progressDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(jsonObject.getString("httpStatusCode").equalsIgnoreCase("400")){
							new AlertDialog.Builder(getActivity()).setTitle(R.string.clickCleanClothes).setMessage(jsonObject.getString("message"))
									.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {

										}
									}).show();
						}
						return;
					}

					// Statuses are compared without regard to case, so "Success" and "success"
					// both match.
					if (jsonObject.getString("paymentStatus").equalsIgnoreCase("PRE_AUTHORIZED")) {
						// The web step gets the redirect URL and one-time token as extras. The
						// progress dialog stays up until onActivityResult handles result code 111.
						GlobalVariable.orderCode = jsonObject.getString("orderCode");
						Intent intent = new Intent(getActivity(), ThreeDWebView.class);
						intent.putExtra("redirectURL", jsonObject.getString("redirectURL"));
						intent.putExtra("oneTime3DsToken", jsonObject.getString("oneTime3DsToken"));
						startActivityForResult(intent, 111);
					} else if (jsonObject.getString("paymentStatus").equalsIgnoreCase("FAILED")) {
						String message = getActivity().getResources().getString(R.string.paymentDetailsInvalid);
						new ShowMessageAlert().showAlert(message, getActivity());
						try {
							GlobalVariable.progressDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (jsonObject.getString("paymentStatus").equalsIgnoreCase("success")) {
						// The whole raw reply is stored and later sent as PaymentReceiptID in the
						// order request.
						GlobalVariable.paymentRecieptID = result;
						if (new CheckInternetConnection().isNetworkAvailable(getActivity())) {
							// Credit is copied into the globals just before the order is placed,
							// so the value sent is the one in force when payment succeeded.
							GlobalVariable.CreditedAmount=creditAmount;
							if(creditAmount>0){
								GlobalVariable.IsCreditUsed=true;
							}
							onOrderUpdateRequest();
						} else {
							GlobalVariable.progressDialog.dismiss();
							new ShowMessageAlert().showNetworkAlert(getActivity());
						}
					} else {
						new ShowMessageAlert().showUnhandledAlert(getActivity());
						try {
							GlobalVariable.progressDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				} catch (Exception e) {
					GlobalVariable.progressDialog.dismiss();
					e.printStackTrace();
				}
			} else if (func.equalsIgnoreCase("Order")) {

				try {
					JSONObject orderResponseJson = new JSONObject(result);
					// A ResponseCode of "1" means the order was not accepted; any other code is
					// treated as success.
					if (orderResponseJson.getString("ResponseCode").trim().equalsIgnoreCase("1")) {

						new ShowMessageAlert().showUnhandledAlert(getActivity());

					} else {

						SharedPreferences sharePrefs;
						SharedPreferences.Editor editor;
						String strCounter;
						// A success empties the stored basket counter by writing "0" to the "Pref"
						// preferences.
						sharePrefs = getActivity().getSharedPreferences("Pref",
								Context.MODE_PRIVATE);
						editor = sharePrefs.edit();
						strCounter = "0";
						editor.putString("CartCount", strCounter);
						editor.commit();
						// Not cancellable, so the only way out is OK, which opens HomeActivity
						// with CLEAR_TOP, finishes this activity and resets the money state.
						new AlertDialog.Builder(getActivity())
								.setTitle(
										getActivity().getResources().getString(
												R.string.clickCleanClothes))
								.setCancelable(false)
								.setMessage(
										getActivity()
												.getResources()
												.getString(R.string.orderPlacedSuccess))
								.setNegativeButton(
										android.R.string.ok,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog,
																int which) {
												if (GlobalVariable.frm_Scrn
														.equalsIgnoreCase("CreateOrder")) {
													getActivity()
															.startActivity(
																	new Intent(getActivity(),
																			HomeActivity.class)
																			.addFlags(
																					Intent.FLAG_ACTIVITY_CLEAR_TOP));
													getActivity().finish();
													paymentComplete();
												} else {
													getActivity()
															.startActivity(
																	new Intent(getActivity(),
																			HomeActivity.class)
																			.addFlags(
																					Intent.FLAG_ACTIVITY_CLEAR_TOP));
													getActivity().finish();
													paymentComplete();
												}
											}
										}).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				try {
					// Null-checked, and IllegalArgumentException is caught because dismissing a
					// dialog whose window has already gone throws that exception.
					if (GlobalVariable.progressDialog != null) {
						GlobalVariable.progressDialog.dismiss();
					}
				}catch (IllegalArgumentException e1) {
					e1.printStackTrace();
				} catch (Exception e1) {
					e1.printStackTrace();
				}

			}
		}catch (Exception e){
			GlobalVariable.progressDialog.dismiss();
			e.printStackTrace();
		}




	}

	/**
	 * Loads the customer id from the "Pref" preferences ("" if absent) into the global the server
	 * helper uses, then asks for the customer's cart under the name CheckCustomerCartFromPayment.
	 */
	void getItemData() {
		try {
			SharedPreferences sharePrefs;
			sharePrefs = GlobalVariable.context.getSharedPreferences("Pref",
					Context.MODE_PRIVATE);
			GlobalVariable.customerID = (sharePrefs.getString("CustomerID", ""));

			GetDataFromServer getDataFromServer = new GetDataFromServer();
			getDataFromServer.callAPI("CheckCustomerCartFromPayment", GlobalVariable.context);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Continues to "worldPay" only when the cart's ResponsePacket has entries; an empty cart
	 * dismisses the progress dialog and shows a "no items" alert. Malformed JSON, or a reply
	 * without ResponsePacket, throws to the caller.
	 */
	public void serverResponseCustomerCart(String result) throws JSONException {

		JSONObject jsonobject = new JSONObject(result);
		JSONArray jsonarray = jsonobject.getJSONArray("ResponsePacket");

		if (jsonarray.length() > 0) {

			if (new CheckInternetConnection().isNetworkAvailable(getActivity())) {
				GetDataFromServer getDataFromServer = new GetDataFromServer();
				getDataFromServer.callAPI("worldPay", getActivity());

			} else {
				GlobalVariable.progressDialog.dismiss();
				new ShowMessageAlert().showNetworkAlert(getActivity());
			}

		} else {
			GlobalVariable.progressDialog.dismiss();
			new AlertDialog.Builder(getActivity())
					.setTitle(R.string.clickCleanClothes)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(getActivity().getResources().getString(R.string.noItems))
					.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							isAlertShow = false;
						}
					}).show();

		}
	}

	/**
	 * 62 alphanumeric characters, the alphabet for the random string built in serverResponse.
	 */
	private static final String CHAR_LIST ="abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";

	/**
	 * Clears the voucher globals and field only when vouAmount is an empty string. A null amount
	 * throws inside the try and is printed, leaving everything as it was.
	 */
	public void clearText() {
		try {
			if (GlobalVariable.vouAmount.length() == 0) {
				GlobalVariable.vouAmount = "";
				GlobalVariable.vouCode = "";
				GlobalVariable.vouID = "";
				edTxtVCode.setText("");
			}
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	/**
	 * Returns an index from 0 to 61, uniform over CHAR_LIST; a new Random is made on each call.
	 */
	private int getRandomNumber() {
		int randomInt = 0;
		Random randomGenerator = new Random();
		randomInt = randomGenerator.nextInt(CHAR_LIST.length());
		return randomInt;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// ThreeDWebView pointed the global context at itself; the replies' dialogs need this screen.
		GlobalVariable.context = getActivity();
		// RESULT_OK goes on to the second payment call; any other result, such as a cancel, only
		// dismisses the waiting dialog.
		if (resultCode == Activity.RESULT_OK) {
			callAfterWebview();
		} else if (GlobalVariable.progressDialog != null) {
			GlobalVariable.progressDialog.dismiss();
		}
	}

	/**
	 * Sends the second payment call after the web step returns OK; when offline it dismisses the
	 * progress dialog and shows the network alert.
	 */
	public void callAfterWebview() {
		try {
			if (new CheckInternetConnection().isNetworkAvailable(getActivity())) {
				GetDataFromServer getDataFromServer = new GetDataFromServer();
				getDataFromServer.callAPI("makePayment2", getActivity());

			} else {
				GlobalVariable.progressDialog.dismiss();
				new ShowMessageAlert().showNetworkAlert(getActivity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Flips between the summary and the card form using GlobalVariable.isGoBack, and inverts that
	 * flag on each call. The pay buttons set it to true first, so from them this always opens the
	 * card form. The CVV is wiped on every switch.
	 */
	public void changeLayout(boolean savedCard) {
		isSavedCard=savedCard;
		try{
			new HideKeyboard().keyboard(getActivity());
			GlobalVariable.cvv="";
			edTxtCvv.setText("");
			if (GlobalVariable.isGoBack) {
				GlobalVariable.paymentSummaryLayout.setVisibility(View.GONE);
				GlobalVariable.cardFormLayout.setVisibility(View.VISIBLE);
				// Returning false lets touches on the form pass through to its children.
				GlobalVariable.cardFormLayout.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return false;
					}
				});
				GlobalVariable.cardFormLayout.requestFocus();
				GlobalVariable.isGoBack = false;
			} else {
				GlobalVariable.paymentSummaryLayout.setVisibility(View.VISIBLE);
				GlobalVariable.cardFormLayout.setVisibility(View.GONE);
				GlobalVariable.isGoBack = true;
				// On the way back to the summary, setData replaces null voucher and cost globals
				// with empty strings.
				setData();
			}

		}catch (Exception e){
			e.printStackTrace();
			return;
		}
		// Loads a strip of accepted-card images into the web view only when online. Any failure is
		// swallowed, since the strip is only decorative.
		try {
			if (new CheckInternetConnection().isNetworkAvailable(getActivity())) {
				webView.getSettings().setJavaScriptEnabled(true);
				webView.loadDataWithBaseURL("", "<html><body>" +
						"<div id=\"foo\" align=\"center\"><img src=" + "https://www.laundry-shop.example/content/images/VISA.gif" + " border=0 style=\"margin: 5px 5px 5px 5px;\" width = 32 hight = 20> " +
						"<img src=" + "https://www.laundry-shop.example/content/images/visa_electron.gif" + " border=0 style=\"margin: 5px 5px 5px 5px;\" width = 32 hight = 20>" +
						"<img src=" + "https://www.laundry-shop.example/content/images/mastercard.gif" + " border=0 style=\"margin: 5px 5px 5px 5px;\" width = 31 hight = 20>" +
						"<img src=" + "https://www.laundry-shop.example/content/images/maestro.gif" + " border=0 style=\"margin: 5px 5px 5px 5px;\" width = 31 hight = 20>" +
						"<img src=" + "https://www.laundry-shop.example/content/images/amex-logo2.gif" + " border=0 style=\"margin: 5px 5px 5px 5px;\" width = 26 hight = 26>" + "" +
						"</div></body></html>", "text/html", "UTF-8", "");
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Starts a voucher lookup. Callers first store the trimmed code in GlobalVariable.vouCode; the
	 * reply is handled by voucherCodeResponse.
	 */
	void checkVoucherCode() {
		try {
			isVoucherCalled = true;
			isMinAlertShow = false;
			new HideKeyboard().keyboard(getActivity());
			if (new CheckInternetConnection().isNetworkAvailable(getActivity())) {
				new GetDataFromServer().callAPI("GetVoucherByCode", getActivity());
			} else {
				new ShowMessageAlert().showNetworkAlert(getActivity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies a voucher reply. A valid voucher is a percentage (Type "1") or a fixed amount, and
	 * is capped so the price paid never falls below the area minimum. It then recomputes totals
	 * and may replay a pending pay click. An invalid one clears the voucher and shows the server's
	 * message once.
	 */
	public void voucherCodeResponse(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);

			if (jsonObject.getString("ResponseCode").trim().equalsIgnoreCase("0")) {
				JSONObject jObject = (JSONObject) jsonObject.getJSONArray("ResponsePacket").get(0);

				String type = jObject.getString("Type");
				String discountedAmount = jObject.getString("Value");
				GlobalVariable.vouID = jObject.getString("ID");
				GlobalVariable.vouAmount = "" + Double.parseDouble(discountedAmount);

				double finalAmount=0.0;
				isValidVoucher=true;
				if (type.equalsIgnoreCase("1")) {
					// Percentage of the order cost: a Value of 10 with an order cost of 40.00
					// gives 10 × 0.01 × 40 = 4.00.
					finalAmount = Double.parseDouble(discountedAmount) * 0.01 * Double.parseDouble(GlobalVariable.orderCost);
					imgVwCheck.setVisibility(View.VISIBLE);
				} else {
					finalAmount = Double.parseDouble(discountedAmount);
				}
				// The most the voucher may remove while keeping the price at or above the area
				// minimum.
				Double remainingTotal=Double.parseDouble(GlobalVariable.price)-GlobalVariable.minAreaOrderCost;

				if(remainingTotal>=finalAmount){
					Double vouValue = Double.parseDouble(GlobalVariable.price);
					imgVwCheck.setVisibility(View.VISIBLE);
				}else{
					Double vouValue = Double.parseDouble(GlobalVariable.price);
					if(!isAlertShow) {
						isAlertShow = true;
						new AlertDialog.Builder(getActivity()).setTitle(R.string.clickCleanClothes)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setMessage(getActivity().getResources().getString(R.string.fullVoucherNotApplicable) + getFormatDouble(GlobalVariable.minAreaOrderCost))
								.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										isAlertShow = false;
									}
								}).show();
					}
					// Example: price 25.00, minimum 20.00, fixed voucher 8.00. Only 5.00 is left
					// above the minimum, so after the alert the discount becomes 5.00.
					finalAmount=remainingTotal;
				}


				formatter = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.UK));

				// Overwritten with the capped discount, which the order request later sends as
				// VoucherAmount.
				GlobalVariable.vouAmount = finalAmount+"";
				voucherDiscount=finalAmount;
				// Also wipes any applied credit, because setGrandtotal resets it.
				grandTotal=setGrandtotal();
				GlobalVariable.orderCostAfterDisc=getFinalPrice()+"";
				// A local lookup through the global view that shadows the txtVwTotal field.
				TextView txtVwTotal = (TextView) GlobalVariable.view3.findViewById(R.id.txtVwTotal);
				txtVwTotal.setText("£" + formatter.format(getFinalPrice()));
				((TextView) GlobalVariable.view3.findViewById(R.id.txtVwVD)).setText("- " + "£" + formatter.format(finalAmount));
				((ImageView) GlobalVariable.view3.findViewById(R.id.imgVwCheck)).setVisibility(View.VISIBLE);
				((LinearLayout) GlobalVariable.view3.findViewById(R.id.linearLayoutVD)).setVisibility(View.VISIBLE);
				// If a pay click is pending, replays it one second from now.
				performBtnClicked();
			}
			else {
				// Resets the voucher state before the failure message is shown.
				voucherEmpty();
				imgVwCheck.setVisibility(View.GONE);
				((ImageView) GlobalVariable.view3.findViewById(R.id.imgVwCheck)).setVisibility(View.GONE);
				if(!isAlertShow) {
					isValidVoucher=false;
					isAlertShow = true;
					new AlertDialog.Builder(getActivity())
							.setTitle(R.string.clickCleanClothes)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setMessage(jsonObject.getString("ResponseMessage"))
							.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									isAlertShow = false;
								}
							}).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Removes any voucher: recomputes the base cost, clears the voucher globals and field, hides
	 * the discount row, zeroes the discount and recomputes the grand total, which also drops
	 * credit.
	 */
	public void voucherEmpty() {
		try {
			setOrderCost();
			((TextView) GlobalVariable.view3.findViewById(R.id.txtVwTotal)).setText("£"+formatter.format(getFinalPrice()));
			GlobalVariable.vouID="";
			GlobalVariable.vouAmount="";
			((EditText) GlobalVariable.view3.findViewById(R.id.edTxtVCode)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			((EditText) GlobalVariable.view3.findViewById(R.id.edTxtVCode)).setText("");
			imgVwCheck.setVisibility(View.GONE);
			((LinearLayout) GlobalVariable.view3.findViewById(R.id.linearLayoutVD)).setVisibility(View.GONE);
			imgVwCheck.setVisibility(View.VISIBLE);
			voucherDiscount=0.0;
			grandTotal=setGrandtotal();
			setGrandtotal();
			GlobalVariable.orderCostAfterDisc=getFinalPrice()+"";
			txtVwTotal.setText("£"+formatter.format(getFinalPrice()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Outside the try, so the tick ends up hidden even if a step above threw.
		imgVwCheck.setVisibility(View.GONE);

	}

	/**
	 * Sets the base cost to the larger of the basket cost and the area minimum, e.g. 15.00 against
	 * a minimum of 20.00 gives 20.00. The minimum comes from the pre-order reply when one is
	 * stored, otherwise from GlobalVariable.minAreaOrderCost. Parse failures are printed and leave
	 * ordeCost unchanged.
	 */
	public void setOrderCost(){
		try{
			if(GlobalVariable.preOrderDetailsServiceResponse != null){
				if(Double.parseDouble(GlobalVariable.orderCost)>=GlobalVariable.preOrderDetailsServiceResponse.getResponsePacket().get(0).getAreaMinimumOrder()){
				ordeCost=Double.parseDouble(GlobalVariable.orderCost);
				}else{
					ordeCost=GlobalVariable.preOrderDetailsServiceResponse.getResponsePacket().get(0).getAreaMinimumOrder();
				}
			}else{
				if(Double.parseDouble(GlobalVariable.orderCost)>=GlobalVariable.minAreaOrderCost) {
					ordeCost = Double.parseDouble(GlobalVariable.orderCost);
				}else {
					ordeCost=GlobalVariable.minAreaOrderCost;
				}
			}

		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Posts a one-second delayed click of btnClicked. The check of isBtnPayPressed happens when
	 * the delay ends, not when this is called.
	 */
	public void performBtnClicked() {
		try {
			// new Handler() binds to the calling thread's Looper, so this must be called from a
			// thread that has one, such as the UI thread.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isBtnPayPressed) {
						Log.d("aaa",btnClicked.getText().toString()+"");
						btnClicked.performClick();
					}
				}
			}, 1000);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Replaces null, or the literal text "null", with an empty string for the voucher id, voucher
	 * amount and order cost, so later string use does not meet null.
	 */
	void setData() {
		try {
			if (GlobalVariable.vouID == null || GlobalVariable.vouID.equalsIgnoreCase("null")) {
				GlobalVariable.vouID = "";
			}
			if (GlobalVariable.vouAmount == null || GlobalVariable.vouAmount.equalsIgnoreCase("null")) {
				GlobalVariable.vouAmount = "";
			}
			if (GlobalVariable.orderCost == null || GlobalVariable.orderCost.equalsIgnoreCase("null")) {
				GlobalVariable.orderCost = "";
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Holds what callAPI returned for the card list request.
	 */
	String result;

	/**
	 * Requests the customer's saved cards using the id from "Pref". Any exception hides the
	 * saved-card button and marks no card as available.
	 */
	void getCardData() {
		try {
			if (new CheckInternetConnection().isNetworkAvailable(getActivity())) {
				SharedPreferences sharePrefs = getActivity().getSharedPreferences("Pref",
						Context.MODE_PRIVATE);
				GlobalVariable.customerID = (sharePrefs.getString("CustomerID", ""));
				GetDataFromServer getDataFromServer = new GetDataFromServer();
				result = getDataFromServer.callAPI("GetCustomerCardDetailsList", getActivity());
			} else {
				new ShowMessageAlert().showNetworkAlert(getActivity());
			}
		} catch (Exception e) {
			isCardAvailable=false;
			btnPayWithSavedCard.setVisibility(View.GONE);
			e.printStackTrace();
		}
	}

	/**
	 * Handles the saved-card list. Gson fills cardServerResponse, which the Pay handler uses for
	 * the full card number, and org.json reads the first card into the globals that the saved-card
	 * button copies into the form.
	 */
	public void serverResponse(String response) {
		Gson gson = new Gson();
		cardServerResponse = gson.fromJson(response, CardServerResponse.class);
		try {
			JSONObject jsonObject = new JSONObject(response);
			JSONArray jsonarray = jsonObject.getJSONArray("ResponsePacket");

			if (jsonarray.toString().trim().length() == 0) {
				isCardAvailable=false;
				((Button) GlobalVariable.view3.findViewById(R.id.btnPayWithSavedCard)).setVisibility(View.GONE);
			} else {
				// get(0) throws JSONException on an empty array; that lands in the catch below,
				// which hides the saved-card button.
				JSONObject jObject = (JSONObject) jsonarray.get(0);
				// org.json's getString yields the text "null" for a JSON null, so that value means
				// there is no usable saved card.
				if (!jObject.getString("ExpiryMonth").equalsIgnoreCase("null")) {
					GlobalVariable.cardNumber = jObject.getString("CardNo");
					GlobalVariable.expiryMonth = jObject.getString("ExpiryMonth");
					GlobalVariable.expiryYear = jObject.getString("ExpiryYear");
					GlobalVariable.cardHName = jObject.getString("CardHolderName");
					isCardAvailable=true;
				} else {
					isCardAvailable=false;
					((Button) GlobalVariable.view3.findViewById(R.id.btnPayWithSavedCard)).setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			isCardAvailable=false;
			((Button) GlobalVariable.view3.findViewById(R.id.btnPayWithSavedCard)).setVisibility(View.GONE);
			e.printStackTrace();
		}

	}

	/**
	 * Returns the first non-loopback IPv4 address found while walking the interfaces in
	 * enumeration order. It returns null when there is none or when listing the interfaces fails.
	 */
	public String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
			ex.printStackTrace();
		}
		return null;
	}


	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Acts only when the screen is being shown and its view exists; the first such call comes
		// from onViewCreated.
		if(isVisibleToUser && view !=null){
			if (GlobalVariable.frm_Scrn.equalsIgnoreCase("PurchaseHistory")) {
				((Button) view.findViewById(R.id.btnDirectPay)).setVisibility(View.GONE);
				((Button) view.findViewById(R.id.btnPayWithSavedCard)).setVisibility(View.GONE);
				((Button) view.findViewById(R.id.btnPayWithNewCard)).setVisibility(View.GONE);
				((LinearLayout) view.findViewById(R.id.ll_pay_grand_total)).setVisibility(View.GONE);
				((Button) view.findViewById(R.id.btnPay)).setVisibility(View.GONE);

			}else {

				// The order matters: base cost first, then the pre-order figures, then the grand
				// total, then credit, which is compared with that grand total. setPreOrder needs
				// the pre-order reply to be stored already.
				setOrderCost();
				setPreOrder();
				setGrandtotal();
				// The price line shows the raw basket price, before any minimum-order top-up.
				txtVwPrice.setText("£"+ formatter.format(Double.parseDouble(GlobalVariable.price)));

				setCredit();

				// Direct pay is offered only when nothing at all is left to pay.
				if(getFinalPrice()==0){
					btnDirectPay.setVisibility(View.VISIBLE);
				}else{
					btnDirectPay.setVisibility(View.GONE);
				}

			}
		}
	}

	LinearLayout linearLayoutVD, linearLayoutVC, linearLayoutItems;
	TextView txtVwItem;
	/**
	 * Fills the read-only history view from globals. With a voucher, the price line adds the
	 * voucher back onto the paid cost: an order cost of 18.00 and a voucher of 2.00 show £20.00, -
	 * £2.00 and a total of £18.00. Without one, the voucher fields show "-".
	 */
	public void comeFromHistory(){
		try{
			linearLayoutCredit.setVisibility(View.GONE);
			ll_grandTotal.setVisibility(View.GONE);
			btnPayWithNewCard.setVisibility(View.GONE);
			btnPayWithSavedCard.setVisibility(View.GONE);
			btnDirectPay.setVisibility(View.GONE);
			btnPay.setVisibility(View.GONE);
			ll_pay_grand_total.setVisibility(View.GONE);
			edTxtVCode.setVisibility(View.GONE);



			if(GlobalVariable.vouCode.trim().length() > 0){
				txtVwVD.setText("- " + "£" + formatter.format(Double.parseDouble(GlobalVariable.vouAmount)));
				txtVwVC.setText(GlobalVariable.vouCode);
				txtVwVC.setVisibility(View.VISIBLE);
				txtVwPrice.setText("£" + formatter.format(Double.parseDouble(GlobalVariable.orderCost) + Double.parseDouble(GlobalVariable.vouAmount)));
				txtVwTotal.setText("£" + formatter.format(Double.parseDouble(GlobalVariable.orderCost)));
			}
			else{
				txtVwVD.setText("-");
				txtVwVC.setText("-");
				txtVwVC.setVisibility(View.VISIBLE);
				txtVwTotal.setText("£" + formatter.format(Double.parseDouble(GlobalVariable.orderCost)));
				txtVwPrice.setText("£" + formatter.format(Double.parseDouble(GlobalVariable.orderCost)));
			}

			linearLayoutVD.setVisibility(View.VISIBLE);
			txtVC.setText(getResources().getString(R.string.vouCode));

			txtTotalPrice.setText(getResources().getString(R.string.totalAmount));
			txtTotalNote.setVisibility(View.GONE);


			linearLayoutItems.setVisibility(View.GONE);
			// Only comeForNewBasket sets a non-zero extraMinAmount, so an instance that never ran
			// it hides the minimum-charge row here.
			if(extraMinAmount==0){
				linearMinCost.setVisibility(View.GONE);
			}else if(extraMinAmount>0.0){

				txtMinPrice.setText("+ "+"£" + formatter.format(extraMinAmount));
				txtVwTotal.setText("£" + formatter.format(Double.parseDouble(GlobalVariable.orderCost)));
				// Example: an order cost of 20.00 with a 5.00 top-up shows a price of £15.00, a
				// minimum charge of + £5.00 and a total of £20.00.
				double mainOrder=Double.parseDouble(GlobalVariable.orderCost)-extraMinAmount;
				txtVwPrice.setText("£" + formatter.format(mainOrder));
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Prepares a payable basket. It resets the voucher and top-up, sets the base cost, shows the
	 * price, adds a minimum-order top-up when needed, starts the saved-card request and wires
	 * every voucher, card-form and pay listener.
	 */
	public void comeForNewBasket(){
		extraMinAmount=0.0;
		GlobalVariable.vouCode="";
		GlobalVariable.vouAmount="";
		try {
			txtVwItem.setText(GlobalVariable.noOfItems);
			// orderCost starts equal to the basket price; the Pay handler later overwrites it with
			// the displayed total.
			GlobalVariable.orderCost=GlobalVariable.price;
			setOrderCost();

			txtVwPrice.setText("£" + formatter.format(Double.parseDouble(GlobalVariable.price)));


			if (Double.parseDouble(GlobalVariable.price) >= GlobalVariable.minAreaOrderCost) {

				linearMinCost.setVisibility(View.GONE);
			} else if (Double.parseDouble(GlobalVariable.price) < GlobalVariable.minAreaOrderCost) {
				// Example: a price of 14.50 and a minimum of 20.00 give a top-up of 5.50, so the
				// total shows £20.00. The voucher field is cleared because vouchers need a price
				// above the minimum.
				extraMinAmount = GlobalVariable.minAreaOrderCost - Double.parseDouble(GlobalVariable.price);
				txtMinPrice.setText("+ " + "£" + formatter.format(extraMinAmount));
				edTxtVCode.setText("");
			}
			txtVwTotal.setText("£" + formatter.format(Double.parseDouble(GlobalVariable.price) + extraMinAmount));
		}catch (Exception e){
			e.printStackTrace();
		}
		// Asks for saved cards now, so the saved-card button can be shown or hidden by the time
		// the user chooses.
		getCardData();
		edTxtVCode.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On leaving the field: above the minimum, a non-empty code is checked only while
				// isMinAlertShow is true, and an empty code removes the discount. At or below the
				// minimum, a "not applicable" alert is shown unless a pay button was already
				// pressed.
				if (!hasFocus) {
					if (Double.parseDouble(GlobalVariable.price) > GlobalVariable.minAreaOrderCost) {
						GlobalVariable.vouCode = edTxtVCode.getText().toString().trim();
						if (GlobalVariable.vouCode.length() > 0) {
							isBtnPayPressed=false;
							if(isMinAlertShow) {
								checkVoucherCode();
							}
						} else {
							imgVwCheck.setVisibility(View.GONE);
							linearLayoutVD.setVisibility(View.GONE);
							voucherDiscount=0.0;
							GlobalVariable.orderCostAfterDisc=getFinalPrice()+"";
							txtVwTotal.setText("£"+formatter.format(getFinalPrice()));
						}
					} else {
						if (!isClickOnPay) {
							new ShowMessageAlert().showAlert(getActivity().getResources().getString(R.string.voucherNotApplicable) + GlobalVariable.price, getActivity());
						}
						imgVwCheck.setVisibility(View.GONE);
					}
				}
			}
		});
		edTxtVCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only on a tap that arrives while the field does not have focus; once
				// focused, the focus and editor listeners handle the code.
				if (!edTxtVCode.hasFocus()) {
					if (Double.parseDouble(GlobalVariable.price) > GlobalVariable.minAreaOrderCost) {
						GlobalVariable.vouCode = edTxtVCode.getText().toString().trim();
						if (GlobalVariable.vouCode.length() > 0) {
							isBtnPayPressed=false;
							checkVoucherCode();
						} else {
							imgVwCheck.setVisibility(View.GONE);
							linearLayoutVD.setVisibility(View.GONE);
							voucherDiscount=0.0;
							GlobalVariable.orderCostAfterDisc=getFinalPrice()+"";
							txtVwTotal.setText("£"+formatter.format(getFinalPrice()));
						}
					} else {
						new ShowMessageAlert().showAlert(getActivity().getResources().getString(R.string.voucherNotApplicable) +getFormatDouble(GlobalVariable.minAreaOrderCost), getActivity());
					}
				}
			}
		});
		edTxtVCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The Done or Search key, or an Enter key-down, submits the code; returning true
				// consumes the event so the keyboard action goes no further.
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

					GlobalVariable.vouCode = edTxtVCode.getText().toString().trim();
					if (GlobalVariable.vouCode.trim().length() > 0) {
						checkVoucherCode();
					} else {
						voucherEmpty();
					}
					((InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(v.getWindowToken(), 0);
					return true;
				}
				return false;
			}
		});
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (edTxtVCode.isFocused()) {
					// While the code field has focus, a touch at 72 px or more from the top of the
					// scroll view submits the code and hides the keyboard. Returning false lets
					// the scroll view keep scrolling.
					if (event.getY() >= 72) {

						GlobalVariable.vouCode = edTxtVCode.getText().toString().trim();
						if (GlobalVariable.vouCode.trim().length() > 0) {
							checkVoucherCode();
						} else {
							voucherEmpty();
						}
						((InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
								.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
				}
				return false;
			}
		});

		btnPayWithSavedCard.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A typed code must have been confirmed by the tick first, otherwise the
				// VAL_vouchercode alert is shown. With no code the form opens directly.
				if(!edTxtVCode.getText().toString().trim().equals("")){
					if(imgVwCheck.getVisibility()==View.VISIBLE){
				try {
					btnClicked =btnPayWithSavedCard;
					isBtnPayPressed=true;
					isVoucherCalled = false;
					isBtnPayPressed = false;
					isClickOnPay = true;
					GlobalVariable.isGoBack = true;
					changeLayout(true);
					((EditText) GlobalVariable.view3.findViewById(R.id.edTxtCardHolderName)).setText(GlobalVariable.cardHName);
					((EditText) GlobalVariable.view3.findViewById(R.id.edTxtCardNumber)).setText("************" + GlobalVariable.cardNumber.substring(GlobalVariable.cardNumber.length() - 4, GlobalVariable.cardNumber.length()));
					((EditText) GlobalVariable.view3.findViewById(R.id.edTxtExpiryDate)).setText(GlobalVariable.expiryMonth + "/" + GlobalVariable.expiryYear);
				} catch (Exception e) {
					e.printStackTrace();
				}
					}else{
						new ShowMessageAlert().showAlert(getActivity().getResources().getString(R.string.VAL_vouchercode), getActivity());
					}
				}else{
					try {
						btnClicked =btnPayWithSavedCard;
						isBtnPayPressed=true;
						isVoucherCalled = false;
						isBtnPayPressed = false;
						isClickOnPay = true;
						GlobalVariable.isGoBack = true;
						changeLayout(true);
						((EditText) GlobalVariable.view3.findViewById(R.id.edTxtCardHolderName)).setText(GlobalVariable.cardHName);
						((EditText) GlobalVariable.view3.findViewById(R.id.edTxtCardNumber)).setText("************" + GlobalVariable.cardNumber.substring(GlobalVariable.cardNumber.length() - 4, GlobalVariable.cardNumber.length()));
						((EditText) GlobalVariable.view3.findViewById(R.id.edTxtExpiryDate)).setText(GlobalVariable.expiryMonth + "/" + GlobalVariable.expiryYear);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});


		btnPayWithNewCard.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same tick rule as the saved-card button, but the form opens empty so the user
				// types a new card.
				if(edTxtVCode.getText().toString().trim().length()>0){
					if(imgVwCheck.getVisibility()==View.VISIBLE){
				try {
					btnClicked =btnPayWithNewCard;
					isBtnPayPressed=true;
					isVoucherCalled = false;
					isBtnPayPressed = false;
					isClickOnPay = true;
					GlobalVariable.isGoBack = true;
					changeLayout(false);
					edTxtCardHolderName.setText("");
					edTxtCardNumber.setText("");
					edTxtExpiryDate.setText("");
					edTxtCardHolderName.setText("");
					edTxtCvv.setText("");
					btnPay.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
					}else{
						new ShowMessageAlert().showAlert(getActivity().getResources().getString(R.string.VAL_vouchercode), getActivity());
					}
				}else{
					try {
						btnClicked =btnPayWithNewCard;
						isBtnPayPressed=true;
						isVoucherCalled = false;
						isBtnPayPressed = false;
						isClickOnPay = true;
						GlobalVariable.isGoBack = true;
						changeLayout(false);
						edTxtCardHolderName.setText("");
						edTxtCardNumber.setText("");
						edTxtExpiryDate.setText("");
						edTxtCardHolderName.setText("");
						edTxtCvv.setText("");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		// Toggles whether the card is to be remembered, shown by the icon. The order request sends
		// this as IsSaveCardDetail. A typed code must still carry the tick before the toggle
		// works.
		btnSaveCard.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(edTxtVCode.getText().toString().trim().length()>0) {
					if (imgVwCheck.getVisibility() == View.VISIBLE) {
						if (!GlobalVariable.isSavedCardDtl) {
							GlobalVariable.isSavedCardDtl = true;
							btnSaveCard.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rememberact, 0, 0, 0);

						} else {
							GlobalVariable.isSavedCardDtl = false;
							btnSaveCard.setCompoundDrawablesWithIntrinsicBounds(R.drawable.remember, 0, 0, 0);
						}
					}else{
						new ShowMessageAlert().showAlert(getActivity().getResources().getString(R.string.VAL_vouchercode), getActivity());
					}
				}else{
					if (!GlobalVariable.isSavedCardDtl) {
					GlobalVariable.isSavedCardDtl = true;
					btnSaveCard.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rememberact, 0, 0, 0);

				} else {
					GlobalVariable.isSavedCardDtl = false;
					btnSaveCard.setCompoundDrawablesWithIntrinsicBounds(R.drawable.remember, 0, 0, 0);
				}
				}
			}
		});

		final Calendar pickUpCalendar = Calendar.getInstance();
		final DatePickerDialog.OnDateSetListener pickUpcalDate = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
								  int dayOfMonth) {
				pickUpCalendar.set(Calendar.YEAR, year);
				pickUpCalendar.set(Calendar.MONTH, monthOfYear);
				pickUpCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, yyyy",
						Locale.US);
				edTxtExpiryDate.setText(sdf.format(pickUpCalendar.getTime()));
			}
		};

		// Opening the picker on focus and also on click covers a tap on a field that already has
		// focus, which raises no new focus event.
		edTxtExpiryDate.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					showDatePicker(edTxtExpiryDate);
				}
			}
		});

		edTxtExpiryDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePicker(edTxtExpiryDate);
			}
		});


		btnPay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The first failing check shows its alert; the condition below repeats the
					// same checks to decide whether to continue.
					if (edTxtCardNumber.getText().toString().trim().length() == 0) {
						new ShowMessageAlert().showAlert(GlobalVariable.context.getResources().getString(R.string.enterCardError), getActivity());
					} else if (edTxtCardNumber.getText().toString().trim().length() < 14) {
						new ShowMessageAlert().showAlert(getActivity().getResources().getString(R.string.validCardError), getActivity());
					} else if (edTxtExpiryDate.getText().toString().trim().length() == 0) {
						new ShowMessageAlert().showAlert(getActivity().getResources().getString(R.string.expiryDateError), getActivity());
					} else if (edTxtCvv.getText().toString().trim().length() == 0) {
						new ShowMessageAlert().showAlert(getActivity().getResources().getString(R.string.cvvError), getActivity());
					} else if (edTxtCardHolderName.getText().toString().trim().length() == 0) {
						new ShowMessageAlert().showAlert(getActivity().getResources().getString(R.string.cardHolderNameError), getActivity());
					}

					// Continues only when the card number has at least 14 characters and the
					// expiry, CVV and holder name are all non-blank.
					if (edTxtCardNumber.getText().toString().trim().length() < 14 || edTxtExpiryDate.getText().toString().trim().length() <= 0
							|| edTxtCvv.getText().toString().trim().length() <= 0 || edTxtCardHolderName.getText().toString().trim().length() <= 0) {

					} else {

						GlobalVariable.cardHName = edTxtCardHolderName.getText().toString();
						if (!isSavedCard) {
							GlobalVariable.cardNumber = edTxtCardNumber.getText().toString();
						} else {
							// The form shows a masked number for a saved card, so the real number
							// comes from the card-list reply.
							GlobalVariable.cardNumber = cardServerResponse.getResponsePacket().get(0).getCardNo();
						}
						String expiryText = edTxtExpiryDate.getText().toString();
						// Expects the picker's "MM/yyyy" form; text without "/" makes
						// expiryParts[1] throw, which the catch prints, and nothing is sent.
						String[] expiryParts = expiryText.split("/");
						GlobalVariable.expiryMonth = expiryParts[0];
						GlobalVariable.expiryYear = expiryParts[1];
						GlobalVariable.cvv = edTxtCvv.getText().toString();
						GlobalVariable.clientKey = getResources().getString(R.string.clientKey);

						if (edTxtVCode.getText().toString().length() == 0) {
							GlobalVariable.vouCode = "";
							GlobalVariable.vouAmount = "";
							GlobalVariable.vouID = "";
						}
						// Stores the displayed total without the pound sign, e.g. "£16.54" becomes
						// "16.54", as the cost used by the payment calls.
						GlobalVariable.orderCost = txtVwTotal.getText().toString().replace("£", "");

						new HideKeyboard().keyboard(getActivity());
						if (new CheckInternetConnection().isNetworkAvailable(getActivity())) {
							// Kept in a global so that each reply handler in the chain can dismiss
							// it.
							GlobalVariable.progressDialog = new ProgressDialog(getActivity());
							GlobalVariable.progressDialog.setMessage("Please wait...");
							GlobalVariable.progressDialog.setCancelable(false);
							GlobalVariable.progressDialog.show();
							// First link of the payment chain: the cart check.
							getItemData();
						} else {
							new ShowMessageAlert().showNetworkAlert(getActivity());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Requests the area and credit details for the customer, passing this fragment as the callback
	 * with preOrderDetailRequestCode; the reply arrives in onSuccessResponse.
	 */
	public void getPreOrderDetail(){
		if (new CheckInternetConnection().isNetworkAvailable(getActivity())) {
			final JSONObject jsonObject=new JSONObject();
			try {
				jsonObject.put("CustomerID",GlobalVariable.customerID);
				jsonObject.put("AreaID", Prefs.getAreaCode(GlobalVariable.context));
			new GetDataFromServer().callAPI("PreOrderDetails", GlobalVariable.context, this, jsonObject, preOrderDetailRequestCode);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			new ShowMessageAlert().showNetworkAlert((Activity) GlobalVariable.context);
		}
	}

	/**
	 * Stores the pre-order reply, takes the area minimum from it, and records the shortfall when
	 * the basket is below it, e.g. a minimum of 20.00 against 15.00 gives 5.00. The credit row is
	 * hidden first; when credit is unused, the limit label is filled and setCredit decides whether
	 * to show the row again. Other request codes are ignored.
	 */
	@Override
	public void onSuccessResponse(String response, int requestCode) {
			if(requestCode==preOrderDetailRequestCode){
				GlobalVariable.preOrderDetailsServiceResponse=new Gson().fromJson(response,PreOrderDetailsServiceResponse.class);
				GlobalVariable.minAreaOrderCost=GlobalVariable.preOrderDetailsServiceResponse.getResponsePacket().get(0).getAreaMinimumOrder();
				if(GlobalVariable.minAreaOrderCost>Double.parseDouble(GlobalVariable.orderCost)){
					GlobalVariable.minimumOrderCostRequest=GlobalVariable.minAreaOrderCost-Double.parseDouble(GlobalVariable.orderCost);
				}
				if(GlobalVariable.preOrderDetailsServiceResponse.getResponsePacket().get(0).getIsCreditUsed()){
					linearLayoutCredit.setVisibility(View.GONE);
				}else if(!GlobalVariable.preOrderDetailsServiceResponse.getResponsePacket().get(0).getIsCreditUsed()){
					linearLayoutCredit.setVisibility(View.GONE);
					txtCredit.setText(GlobalVariable.context.getResources().getString(R.string.str_credit_limit)+" £"+GlobalVariable.preOrderDetailsServiceResponse.getResponsePacket().get(0).getCreditedAmount());
					setCredit();
				}else{
					linearLayoutCredit.setVisibility(View.GONE);
				}
			}
	}

	/**
	 * Reapplies the stored pre-order figures without a network call.
	 * GlobalVariable.preOrderDetailsServiceResponse must be non-null and orderCost numeric.
	 */
	public void setPreOrder(){
		if(GlobalVariable.minAreaOrderCost>Double.parseDouble(GlobalVariable.orderCost)){
			GlobalVariable.minimumOrderCostRequest=GlobalVariable.minAreaOrderCost-Double.parseDouble(GlobalVariable.orderCost);
		}
		if(GlobalVariable.preOrderDetailsServiceResponse.getResponsePacket().get(0).getIsCreditUsed()){
			linearLayoutCredit.setVisibility(View.GONE);
		}else if(!GlobalVariable.preOrderDetailsServiceResponse.getResponsePacket().get(0).getIsCreditUsed()){
			linearLayoutCredit.setVisibility(View.GONE);
			txtCredit.setText(GlobalVariable.context.getResources().getString(R.string.str_credit_limit)+" £"+GlobalVariable.preOrderDetailsServiceResponse.getResponsePacket().get(0).getCreditedAmount());
		}else{
			linearLayoutCredit.setVisibility(View.GONE);
		}
	}

	/**
	 * Places the order with no card step, used when credit and voucher cover the whole cost. It
	 * copies the credit into the globals, marks credit as used when it is positive, and hides the
	 * keyboard before sending.
	 */
	public void onDirectPay(){
		if (new CheckInternetConnection().isNetworkAvailable(getActivity())) {
			GlobalVariable.CreditedAmount=creditAmount;
			if(creditAmount>0){
				GlobalVariable.IsCreditUsed=true;
			}
			if (edCredit.isFocused()) {
				hideKeyboard(edCredit);
			} else {
				hideKeyboard(edCredit);
			}
			onOrderUpdateRequest();
		} else {
			new ShowMessageAlert().showNetworkAlert(getActivity());
		}
	}



	/**
	 * Clears the money state and nulls price, orderCost and orderCostAfterDisc; a new basket must
	 * set GlobalVariable.price again before this screen is built.
	 */
	public void paymentComplete(){
		ordeCost=0.0;
		voucherDiscount=0.0;
		creditAmount=0.0;
		finalPriceAfterDiscount=0.0;
		grandTotal=0.0;
		GlobalVariable.orderCostAfterDisc=null;
		GlobalVariable.price=null;
		GlobalVariable.orderCost=null;
	}

	/**
	 * A failed callback request changes nothing on screen.
	 */
	@Override
	public void onFailure() {
	}

	/**
	 * Builds and sends the order. OrderCost is the final price after voucher and credit; the
	 * addresses, notes and voucher come from globals, and the area details come from the stored
	 * pre-order reply. The card block is added whenever expiryMonth is non-null, which includes a
	 * saved card loaded by the card-list reply.
	 */
	public void onOrderUpdateRequest() {
		final JSONObject jsonObject=new JSONObject();
		try {
		jsonObject.put("ID", 0);
		jsonObject.put("CustomerID", Integer.parseInt(GlobalVariable.customerID));
		jsonObject.put("OrderCost",getFinalPrice());
		jsonObject.put("PickupAddress1", GlobalVariable.pAddress1);
		jsonObject.put("PickupAddress2", GlobalVariable.pAddress2);
		jsonObject.put("PickupTown", GlobalVariable.pCity);
		jsonObject.put("PickupCounty", GlobalVariable.pCountry);
		jsonObject.put("PickupDateTime", GlobalVariable.pDateTime);
		jsonObject.put("PickupPostcode", GlobalVariable.pPostCode);
		jsonObject.put("DroffAddress1", GlobalVariable.dAddress1);
		jsonObject.put("DroffAddress2", GlobalVariable.dAddress2);
		jsonObject.put("DroffTown", GlobalVariable.dCity);
		jsonObject.put("DroffCounty", GlobalVariable.dCountry);
		jsonObject.put("DropoffDateTime", GlobalVariable.dDateTime);
		jsonObject.put("DroffPostcode", GlobalVariable.dPostCode);
		jsonObject.put("VoucherAmount", GlobalVariable.vouAmount);
		jsonObject.put("VoucherID", GlobalVariable.vouID);
		jsonObject.put("CustomerPickupNote", GlobalVariable.cusPickNote);
		jsonObject.put("CustomerDropoffNote", GlobalVariable.cusDropNote);
		jsonObject.put("CustomerNotes", "");

		if (GlobalVariable.expiryMonth != null) {
			jsonObject.put("PaymentReceiptID", GlobalVariable.paymentRecieptID);
			jsonObject.put("IsSaveCardDetail", GlobalVariable.isSavedCardDtl);
			jsonObject.put("CardNo", GlobalVariable.cardNumber);
			jsonObject.put("CardHolderName", GlobalVariable.cardHName);
			// The expiry parts are sent as integers, so "03" becomes 3.
			jsonObject.put("ExpiryMonth", Integer.parseInt(GlobalVariable.expiryMonth));
			jsonObject.put("ExpiryYear", Integer.parseInt(GlobalVariable.expiryYear));
		}

		// The top-up is sent as a string, e.g. "5.5", while AreaMinimumOrder is sent as a number.
		jsonObject.put("MinimumOrder",extraMinAmount+"");
		jsonObject.put("AreaID",Prefs.getAreaCode(GlobalVariable.context));
		jsonObject.put("AreaName",GlobalVariable.preOrderDetailsServiceResponse.getResponsePacket().get(0).getAreaName());
		jsonObject.put("AreaMinimumOrder",GlobalVariable.preOrderDetailsServiceResponse.getResponsePacket().get(0).getAreaMinimumOrder());
		jsonObject.put("AreaNotificationEmail",GlobalVariable.preOrderDetailsServiceResponse.getResponsePacket().get(0).getAreaNotificationEmail());
		jsonObject.put("AreaAdminID",GlobalVariable.preOrderDetailsServiceResponse.getResponsePacket().get(0).getAreaAdminID());
		jsonObject.put("Postcode",Prefs.getPostalCode(GlobalVariable.context));
		jsonObject.put("CreditedAmount",creditAmount);
		jsonObject.put("IsCreditUsed",GlobalVariable.IsCreditUsed);
			if (new CheckInternetConnection().isNetworkAvailable(getActivity())) {
				// Sent with orderRequestCode through the callback path.
				new GetDataFromServer().callAPI("OrderAddAndUpdate", getActivity(),this,jsonObject,orderRequestCode);
			} else {
				new ShowMessageAlert().showNetworkAlert((Activity) GlobalVariable.context);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void hideKeyboard(EditText editText){
		// Hides the soft keyboard by the given field's window token; it works whether or not that
		// field has focus.
		InputMethodManager inputMethodManager=(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(),0);
	}

	/**
	 * When the customer has unused credit above zero, shows the credit row and prefills the
	 * smaller of the credit and the grand total, locks the field and hides the voucher-code row;
	 * otherwise it hides the credit and grand-total rows. Prefilling fires the credit watcher.
	 * Example: a cost of 22.50, no voucher and 30.00 of credit give "22.50", creditAmount 22.50, a
	 * final price of 0, and the direct-pay button.
	 */
	public void setCredit() {
		if (!GlobalVariable.preOrderDetailsServiceResponse.getResponsePacket().get(0).getIsCreditUsed()) {
			if (GlobalVariable.preOrderDetailsServiceResponse.getResponsePacket().get(0).getCreditedAmount()>0) {
				linearLayoutCredit.setVisibility(View.VISIBLE);
				if(GlobalVariable.preOrderDetailsServiceResponse.getResponsePacket().get(0).getCreditedAmount()>grandTotal){
					edCredit.setText(""+new DecimalFormat(".00", new DecimalFormatSymbols(Locale.UK)).format(grandTotal));
				}else if(GlobalVariable.preOrderDetailsServiceResponse.getResponsePacket().get(0).getCreditedAmount()<=grandTotal){
					edCredit.setText(""+new DecimalFormat(".00", new DecimalFormatSymbols(Locale.UK)).format(GlobalVariable.preOrderDetailsServiceResponse.getResponsePacket().get(0).getCreditedAmount()));
				}
				// Disabled, so the prefilled amount is the only credit that can be applied.
				edCredit.setEnabled(false);
				linearLayoutVC.setVisibility(View.GONE);
			} else {
				linearLayoutCredit.setVisibility(View.GONE);
				ll_grandTotal.setVisibility(View.GONE);
			}
		} else {
			linearLayoutCredit.setVisibility(View.GONE);
			ll_grandTotal.setVisibility(View.GONE);
		}
	}

	/**
	 * Formats with two fraction digits in the default locale, e.g. 20 gives "20.00" and 0.5 gives
	 * ".50"; it is used to show the area minimum in alerts.
	 */
	public String getFormatDouble(double value){
		return new DecimalFormat(".00").format(value);
	}
}
