/*
 * Collects pickup and drop-off addresses, dates and time slots for a basket order, or loads and
 * edits an existing order when GlobalVariable.frm_Scrn is "PurchaseHistory". Tapping a date field
 * fetches allowed dates from the server and shows them with selectOption. Picking a date calls
 * hitGetTimeSlot, which sets the shared GlobalVariable date, time, spinner and id before
 * GetAvalableTimeSlot. setTimeSlot then fills that spinner and a parallel list of slot values,
 * read by position minus one. Much of the state passes through GlobalVariable statics such as
 * view2, context, id and spinner, so the order of these calls matters. Next checks the form and
 * asks the server to check the basket, while Save in history mode builds an order update that
 * comes back through onSuccessResponse.
 */
package com.zenvavan;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenvavan.AsyncClasses.GetDataFromServer;
import com.zenvavan.Interface.ServiceCallback;
import com.zenvavan.constant.GlobalVariable;
import com.zenvavan.constant.ShowMessageAlert;
import com.zenvavan.errorHandler.ExceptionHandler;
import com.zenvavan.models.CustomerPreviousOrderAddressResponse;
import com.zenvavan.models.Order;
import com.zenvavan.models.UpdateOrder.OrderAdminViewModel;
import com.zenvavan.models.UpdateOrder.OrderAndDetailViewModel;
import com.zenvavan.models.UpdateOrder.UpdateHistoryOrderDetailsServerResponse;
import com.zenvavan.models.get_date.DatesSelect;
import com.zenvavan.models.get_date.GetDateRequest;
import com.zenvavan.models.get_date.GetDateResponse;
import com.zenvavan.utils.CheckInternetConnection;
import com.zenvavan.utils.HideKeyboard;
import com.zenvavan.utils.Prefs;
import com.zenvavan.utils.UtilitiesMethod;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PickUpDropOffFragment extends Fragment implements ServiceCallback {
	/**
	 * Every adapter this class puts on the two time spinners starts with the "Time" placeholder. A
	 * selected position p > 0 maps to index p - 1 of GlobalVariable.arrayList (pickup) or
	 * arrayList1 (drop-off), and an adapter count of 1 means no real slots are loaded.
	 */
	Spinner spinnerTimeP, spinnerTimeD;
	EditText edTxtDateP, edTxtDateD, edTxtAddress1P, edTxtAddress2P,
			edTxtCityP, edTxtCountryP, edTxtZipP, edTxtNotesP, edTxtAddress1D,
			edTxtAddress2D, edTxtCityD, edTxtCountryD, edTxtZipD, edTxtNotesD;
	Button btnSameAsPickup;
	TextView textViewPickTitle, textViewDropTitle;
	DatePickerDialog datePickerDialog;

	/**
	 * Calendars for the pickup and drop-off dates. They are created in initializeListeners, so
	 * they are null until that method has run.
	 */
	Calendar pickUpCalendar, pickUpMaxCalendar, dropOffCalendar,
			dropOffMaxCalendar;
	ImageView imageViewSpinnerP, imageViewSpinnerD;
	/**
	 * Guards the pickup spinner's selection listener. While true, the next selection callback only
	 * sets it to false instead of clearing the drop-off date and slot. The new-order path sets it
	 * false before the listeners are attached, and the history path leaves it true so the loaded
	 * drop-off values survive the first callback.
	 */
	private boolean isFistTime = true;
	/**
	 * While true, each key event in a pickup field copies that field into its drop-off twin.
	 * btnSameAsPickup toggles it.
	 */
	boolean isSameAsPickup = false;
	/**
	 * Set in setUserVisibleHint. Slot alerts in the touch listeners, the drop-off spinner listener
	 * and the Next checks are shown only while this is true.
	 */
	boolean isVisible = false;
	/**
	 * Stays true for 300 ms after the drop-off slot alert is shown, so the touch listener and the
	 * item-selected listener do not both raise that alert for the same tap.
	 */
	boolean isShowDropDateAlert = false;
	String result;
	/**
	 * Holds this fragment so the checkbox listener, an anonymous class, can pass the fragment to
	 * GetDataFromServer as the callback.
	 */
	ServiceCallback serviceCallback;
	long pickUpDate;
	private LinearLayout ll_orderNo;
	private Button btnSave;
	private TextView tvOrderNo;
	/**
	 * Order ID taken from the first entry of the previous-order address reply.
	 */
	private int mOrderId;

	/**
	 * Request codes passed to GetDataFromServer and matched in onSuccessResponse to tell the
	 * previous-address reply from the order-update reply. The other calls here use inline
	 * callbacks with code 0.
	 */
	private int previousOrderRequestCode = 123;
	private int updateHistoryOrderDetailsRequestCode = 234;

	private CheckBox chkPreviousAddress;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated without a parent. The root is also published as GlobalVariable.view2, which
		// serverResponse, isBasketValidResponse and serverResponsePostCode use to reach these
		// widgets.
		View view = inflater.inflate(R.layout.pickupanddropoff, null);
		GlobalVariable.view2 = view;

		// Thread.setDefaultUncaughtExceptionHandler applies to the whole process, so from here on
		// uncaught exceptions on any thread go to ExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
				getActivity()));
		new HideKeyboard().keyboard(getActivity());
		// Alerts in this class cast GlobalVariable.context to Activity, and setTimeSlot builds its
		// adapters with it, so it must be set before any of those run.
		GlobalVariable.context = getActivity();
		serviceCallback = this;

		textViewPickTitle = (TextView) view.findViewById(R.id.txtVwPickTitle);
		textViewPickTitle.setText(R.string.pickUpAddress);
		textViewDropTitle = (TextView) view.findViewById(R.id.txtVwDropTitle);
		textViewDropTitle.setText(R.string.dropOffAddress);

		tvOrderNo = (TextView) view.findViewById(R.id.tvOrderNo);
		btnSave = (Button) view.findViewById(R.id.btnSave);
		ll_orderNo = (LinearLayout) view.findViewById(R.id.ll_orderNo);

		// previous order address checkbox
		chkPreviousAddress = (CheckBox) view.findViewById(R.id.chkPreviousAddress);
		// Checking the box requests the customer's previous order addresses with request code 123,
		// answered in onSuccessResponse. Unchecking calls clearFields, which also empties both
		// dates and resets both time spinners, not only the addresses.
		chkPreviousAddress.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					// previous address
					JSONObject jsonObj = new JSONObject();
					try {
						jsonObj.put("CustomerID", GlobalVariable.customerID);
						if (new CheckInternetConnection().isNetworkAvailable(getActivity())) {
							new GetDataFromServer().callAPI("GetCustomerPreviousOrderAddress", GlobalVariable.context,
									serviceCallback, jsonObj, previousOrderRequestCode);
						} else {
							new ShowMessageAlert().showNetworkAlert((Activity) GlobalVariable.context);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				} else {
					// clear all fields
					clearFields();
				}
			}
		});

		edTxtAddress1P = (EditText) view
				.findViewById(R.id.edTxtAddress1P);
		edTxtAddress2P = (EditText) view
				.findViewById(R.id.edTxtAddress2P);
		edTxtCityP = (EditText) view
				.findViewById(R.id.edTxtCityP);
		edTxtCountryP = (EditText) view
				.findViewById(R.id.edTxtCountryP);
		edTxtZipP = (EditText) view.findViewById(R.id.edTxtZipP);
		edTxtDateP = (EditText) view.findViewById(R.id.edTxtDateP);
		spinnerTimeP = (Spinner) view.findViewById(R.id.edTxtTimeP);
		edTxtAddress1D = (EditText) view
				.findViewById(R.id.edTxtAddress1D);
		edTxtAddress2D = (EditText) view
				.findViewById(R.id.edTxtAddress2D);
		edTxtCityD = (EditText) view
				.findViewById(R.id.edTxtCityD);
		edTxtCountryD = (EditText) view
				.findViewById(R.id.edTxtCountryD);
		edTxtZipD = (EditText) view.findViewById(R.id.edTxtZipD);
		edTxtNotesP = (EditText) view.findViewById(R.id.edTxtNotesP);
		edTxtNotesD = (EditText) view.findViewById(R.id.edTxtNotesD);
		edTxtDateD = (EditText) view.findViewById(R.id.edTxtDateD);
		spinnerTimeD = (Spinner) view.findViewById(R.id.edTxtTimeD);
		imageViewSpinnerP = (ImageView) view.findViewById(R.id.spinnerImage1);
		imageViewSpinnerD = (ImageView) view.findViewById(R.id.spinnerImage2);
		btnSameAsPickup = (Button) view.findViewById(R.id.btnSameAddress);
		// The Next button is kept in GlobalVariable.btnNextPG. comeFromHistory hides it, and
		// initializeListeners gives it its click handler.
		GlobalVariable.btnNextPG = (Button) view.findViewById(R.id.btnNext);

		// Both spinners start with only the placeholder. The touch listeners therefore see a count
		// of 1 and show alerts until setTimeSlot loads real slots.
		spinnerTimeP
				.setAdapter(new ArrayAdapter(
						getActivity(),
						android.R.layout.simple_spinner_item,
						new String[] { "Time" }));
		spinnerTimeD
				.setAdapter(new ArrayAdapter(
						getActivity(),
						android.R.layout.simple_spinner_item,
						new String[] { "Time" }));

		// "PurchaseHistory" selects edit mode, where comeFromHistory fetches the order and calls
		// initializeListeners only after the form is filled. Otherwise the listeners are attached
		// at once and both postcodes start from the postal code saved in Prefs.
		if (GlobalVariable.frm_Scrn
				.equalsIgnoreCase("PurchaseHistory"))
			comeFromHistory();
		else			
		{
			// Set to false so that the pickup spinner's first selection callback clears the
			// drop-off date and slot.
			isFistTime = false;
			initializeListeners();
			edTxtZipP.setText(Prefs.getPostalCode(getContext()));
			edTxtZipD.setText(Prefs.getPostalCode(getContext()));
		}
		return view;
	}

	/**
	 * Creates the calendars and attaches every form listener, including Next, the date pickers,
	 * the postcode checks and same-as-pickup mirroring. It must run after the views are bound. In
	 * history mode it runs from OrderDetailsServerResponse after the form has been filled.
	 */
	private void initializeListeners() {	
		new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				pickUpCalendar.set(Calendar.YEAR, year);
				pickUpCalendar.set(Calendar.MONTH, monthOfYear);
				pickUpCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"dd MMM, yyyy", Locale.US);
				edTxtDateP.setText(simpleDateFormat
						.format(pickUpCalendar.getTime()));
				edTxtDateD.setText("");

				if (new CheckInternetConnection()
						.isNetworkAvailable(getActivity())) {
					GlobalVariable.date = edTxtDateP.getText().toString()
							.trim();
					GlobalVariable.time = "";
					GlobalVariable.spinner = spinnerTimeP;
					GlobalVariable.id = "1";
					new GetDataFromServer().callAPI(
							"GetAvalableTimeSlot", getActivity());

				} else {
					new ShowMessageAlert().showNetworkAlert(getActivity());
				}
			}
		};

		// Calendar.getInstance gives the current moment. The max calendar keeps today's day and
		// year but moves the month index forward by 2. Calendar is lenient by default, so month
		// index 11 plus 2 gives 13, which resolves to index 1 of the next year.
		pickUpCalendar = Calendar.getInstance();
		pickUpMaxCalendar = Calendar.getInstance();
		pickUpMaxCalendar.set(Calendar.DAY_OF_MONTH,
				pickUpCalendar.get(Calendar.DAY_OF_MONTH));
		pickUpMaxCalendar.set(Calendar.MONTH,
				pickUpCalendar.get(Calendar.MONTH) + 2);
		pickUpMaxCalendar.set(Calendar.YEAR,
				pickUpCalendar.get(Calendar.YEAR));
		pickUpDate = pickUpCalendar.getTimeInMillis();

		// Tapping the pickup date asks GetAvailableDates for the saved area, from today through 60
		// days ahead. On ResponseCode 0 it lists the dates with selectOption. The reply goes to
		// the inline callback, so the fragment's onSuccessResponse never sees it.
		edTxtDateP.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If the pickup postcode field has focus, clearing it fires its focus listener, so
				// the postcode is checked before a date is chosen.
				edTxtZipP.clearFocus();
				edTxtDateP.setError(null);

				// fetch available dates, then show the selection dialog
				GetDateRequest param = new GetDateRequest();
				param.setAreaID(String.valueOf(Prefs.getAreaCode(GlobalVariable.context)));
				param.setStartDateStr(UtilitiesMethod.currentDatet());
				param.setEndDateStr(UtilitiesMethod.addDaysToToday(60));

				if (new CheckInternetConnection().isNetworkAvailable(getActivity())) {
					new GetDataFromServer().callAPI("GetAvailableDates", GlobalVariable.context, new ServiceCallback() {
						@Override
						public void onFailure() {
							new ShowMessageAlert().showAlert("oops!! Something went wrong", getActivity());
						}

						@Override
						public void onSuccessResponse(
								String response,
								int requestCode) {
							GetDateResponse responseObject = new Gson()
									.fromJson(
											response,
											GetDateResponse.class);

							// Gson maps ResponseCode to a number. Only 0 opens the date list, and
							// any other code shows the server's ResponseMessage.
							if (responseObject
									.getResponseCode() == 0) {
								ArrayList<DatesSelect> dateArray = responseObject
										.getResponsePacket();
								selectOption(edTxtDateP, dateArray, true);
							} else {
								new ShowMessageAlert().showAlert(responseObject.getResponseMessage(), getActivity());
							}
						}
					}, new Gson().toJson(param), 0);
				} else {
					new ShowMessageAlert().showNetworkAlert((Activity) GlobalVariable.context);
				}
			}
		});

		new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				dropOffCalendar.set(Calendar.YEAR, year);
				dropOffCalendar.set(Calendar.MONTH, monthOfYear);
				dropOffCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"dd MMM, yyyy", Locale.US);
				edTxtDateD.setText(simpleDateFormat
						.format(dropOffCalendar.getTime()));

				if (new CheckInternetConnection()
						.isNetworkAvailable(getActivity())) {
					GlobalVariable.date = edTxtDateD.getText().toString()
							.trim();
					if (spinnerTimeP.getSelectedItemPosition() > 0)
						GlobalVariable.time = edTxtDateP.getText().toString()
								.trim()
								+ " "
								+ GlobalVariable.arrayList.get(spinnerTimeP
										.getSelectedItemPosition() - 1);
					else
						GlobalVariable.time = edTxtDateP.getText().toString()
								.trim() + " 00:00";

					GlobalVariable.spinner = spinnerTimeD;
					GlobalVariable.id = "2";
					new GetDataFromServer().callAPI(
							"GetAvalableTimeSlot", getActivity());

				} else {
					new ShowMessageAlert().showNetworkAlert(getActivity());
				}
			}
		};

		dropOffCalendar = Calendar.getInstance();
		dropOffMaxCalendar = Calendar.getInstance();

		// The drop-off date needs a pickup date first. The request window runs from 1 to 16 days
		// after the pickup working date, read from the DatesSelect tag on edTxtDateP. For a pickup
		// on day D, the dialog offers whatever dates the server returns between D+1 and D+16.
		edTxtDateD.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				edTxtZipD.clearFocus();
				edTxtDateD.setError(null);

				// fetch available dates after the pickup date, then show the selection dialog
				GetDateRequest param = new GetDateRequest();

				// Only the text is checked here. The DatesSelect tag cast below is set together
				// with the text by selectOption or OrderDetailsServerResponse.
				if (edTxtDateP.getText().toString().trim().equals(""))
				{
					new ShowMessageAlert().showAlert("Please enter pickup date first", getActivity());
				}
				else {
					param.setAreaID(String.valueOf(Prefs.getAreaCode(GlobalVariable.context)));
					param.setStartDateStr(UtilitiesMethod.addDateToDate(((DatesSelect) edTxtDateP.getTag()).getWorkingDateStr(), 1));
					param.setEndDateStr(UtilitiesMethod.addDateToDate(((DatesSelect) edTxtDateP.getTag()).getWorkingDateStr(), 16));

					if (new CheckInternetConnection().isNetworkAvailable(getActivity())) {
						new GetDataFromServer().callAPI("GetAvailableDates", GlobalVariable.context, new ServiceCallback() {
							@Override
							public void onFailure() {
								new ShowMessageAlert().showAlert("oops!! Something went wrong", getActivity());
							}

							@Override
							public void onSuccessResponse(
									String response,
									int requestCode) {
								GetDateResponse responseObject = new Gson()
										.fromJson(
												response,
												GetDateResponse.class);

								if (responseObject
										.getResponseCode() == 0) {
									ArrayList<DatesSelect> dateArray = responseObject
											.getResponsePacket();
									selectOption(edTxtDateD, dateArray, false);
								} else {
									new ShowMessageAlert().showAlert(responseObject.getResponseMessage(), getActivity());
								}
							}
						}, new Gson().toJson(param), 0);
					} else {
						new ShowMessageAlert().showNetworkAlert((Activity) GlobalVariable.context);
					}
				} }

		});

		// When the pickup postcode loses focus, a non-blank value is stored in
		// GlobalVariable.postCode with id "1" and checked through SearchPostcodeC. A blank value
		// only shows the collection postcode alert.
		edTxtZipP.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// search
					if (edTxtZipP.getText().toString().trim().length() > 0) {
						edTxtZipP.setError(null);
						GlobalVariable.postCode = edTxtZipP.getText()
								.toString();
						// id "1" tells serverResponsePostCode and setTimeSlot that the shared
						// globals now refer to the pickup side.
						GlobalVariable.id = "1";
						searchPostCode(true);
					} else {
						new ShowMessageAlert()
								.showAlert(
										getActivity().getResources().getString(
												R.string.collectionPostalCodeError),
										getActivity());
						// alert
					}

				}

			}
		});

		// Works like the pickup listener but uses id "2" and SearchPostcodeD. Its error marker is
		// cleared even when the field is blank.
		edTxtZipD.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					edTxtZipD.setError(null);

					// search
					if (edTxtZipD.getText().toString().trim().length() > 0) {
						GlobalVariable.postCode = edTxtZipD.getText()
								.toString();
						GlobalVariable.id = "2";
						searchPostCode(false);
					} else {
						// alert
						new ShowMessageAlert()
								.showAlert(
										getActivity()
												.getResources()
												.getString(
														R.string.deliveryPostalCodeError),
										getActivity());
					}
				}

			}
		});

		// The arrow image beside each spinner forwards a click, so tapping it opens the spinner as
		// if the spinner itself were clicked.
		imageViewSpinnerP.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				spinnerTimeP.performClick();
			}
		});

		// Each pickup slot change after the first callback clears the drop-off date and resets its
		// slot to the placeholder. Drop-off slots are requested relative to the selected pickup
		// slot, as hitGetTimeSlot shows.
		spinnerTimeP
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						if (isFistTime) {
							isFistTime = false;
						} else {
							edTxtDateD.setText("");
							spinnerTimeD.setSelection(0);

						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		imageViewSpinnerD.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				spinnerTimeD.performClick();
			}
		});

		// Selecting the placeholder while it is the only entry shows the drop-off date alert. The
		// isShowDropDateAlert flag, shared with spinnerTimeDOnTouch, limits this to once per 300
		// ms window.
		spinnerTimeD
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						if ((parent.getSelectedItem().toString()
								.equalsIgnoreCase("Time"))) {
							if (parent.getCount() == 1) {
								if (isVisible) {
									if (!isShowDropDateAlert) {
										new ShowMessageAlert()
												.showDropDateAlert((Activity) GlobalVariable.context);
										isShowDropDateAlert = true;
										// After 300 ms the flag resets, so a later tap can show
										// the alert again.
										new Handler().postDelayed(
												new Runnable() {
													@Override
													public void run() {
														isShowDropDateAlert = false;
													}
												}, 300);
									}
								}
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		// onKey runs for both key-down and key-up, before the field handles the key, and returns
		// false so typing still reaches the field. The copy made on key-up therefore includes the
		// character added on key-down.
		edTxtAddress1P.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if (isSameAsPickup) {
					edTxtAddress1D.setText(edTxtAddress1P.getText());
				}

				return false;
			}
		});

		edTxtAddress2P.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if (isSameAsPickup)
					edTxtAddress2D.setText(edTxtAddress2P.getText());

				return false;
			}
		});

		edTxtCityP.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if (isSameAsPickup)
					edTxtCityD.setText(edTxtCityP.getText());

				return false;
			}
		});

		edTxtCountryP.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if (isSameAsPickup)
					edTxtCountryD.setText(edTxtCountryP.getText());

				return false;
			}
		});

		edTxtZipP.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if (isSameAsPickup)
					edTxtZipD.setText(edTxtZipP.getText());
				return false;
			}
		});

		edTxtNotesP.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if (isSameAsPickup)
					edTxtNotesD.setText(edTxtNotesP.getText());
				return false;
			}
		});
		// Outside history mode this reloads CustomerID from the "Pref" preferences, blank if
		// absent, and requests GetCustomerProfile2 when online. When offline nothing is requested
		// and no alert is shown.
		if (!GlobalVariable.frm_Scrn.equalsIgnoreCase("PurchaseHistory"))
		try {
			SharedPreferences prefs = getActivity().getSharedPreferences(
					"Pref", Context.MODE_PRIVATE);
			GlobalVariable.customerID = prefs
					.getString("CustomerID", "");

			if (new CheckInternetConnection()
					.isNetworkAvailable(getActivity()))
				new GetDataFromServer().callAPI("GetCustomerProfile2",
						getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Next walks an ordered chain of checks and alerts on the first failure, setting
		// BasketActivity.isChange to false. Only one alert appears per tap. The two time-slot
		// checks alert only while the page is visible.
		GlobalVariable.btnNextPG.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (edTxtAddress1P.getText().toString().trim().length() == 0) {
					new ShowMessageAlert().showAlert(
							getActivity().getResources().getString(
									R.string.pAddress1Error), getActivity());
					((BasketActivity) getActivity()).isChange = false;
				} else if (edTxtCityP.getText().toString().trim().length() == 0) {
					new ShowMessageAlert().showAlert(
							getActivity().getResources().getString(
									R.string.pCityError), getActivity());
					((BasketActivity) getActivity()).isChange = false;
				} else if (edTxtZipP.getText().toString().trim().length() == 0) {
					new ShowMessageAlert().showAlert(
							getActivity().getResources().getString(
									R.string.pPostCodeError), getActivity());
					((BasketActivity) getActivity()).isChange = false;
				} else if (edTxtZipP.getText().toString().trim().length() < 6) {
					new ShowMessageAlert()
							.showAlert(
									getActivity().getResources().getString(
											R.string.collectionPostalCodeError),
									getActivity());
					((BasketActivity) getActivity()).isChange = false;
				} else if (edTxtDateP.getText().toString().trim().length() == 0) {
					new ShowMessageAlert().showAlert(
							getActivity().getResources().getString(
									R.string.pDateError), getActivity());
					((BasketActivity) getActivity()).isChange = false;
				} else if (spinnerTimeP.getSelectedItem().toString().trim()
						.equalsIgnoreCase("Time")) {
					// When the page is not visible, a missing pickup slot stops the chain without
					// any alert, and isChange is left as it is.
					if (isVisible) {
						new ShowMessageAlert().showAlert(
								getActivity().getResources().getString(
										R.string.pTimeError), getActivity());
						((BasketActivity) getActivity()).isChange = false;
					}
				} else if (edTxtAddress1D.getText().toString().trim().length() == 0) {
					new ShowMessageAlert().showAlert(
							getActivity().getResources().getString(
									R.string.dAddress1Error), getActivity());
					((BasketActivity) getActivity()).isChange = false;
				} else if (edTxtCityD.getText().toString().trim().length() == 0) {
					new ShowMessageAlert().showAlert(
							getActivity().getResources().getString(
									R.string.dCityError), getActivity());
					((BasketActivity) getActivity()).isChange = false;
				} else if (edTxtZipD.getText().toString().trim().length() == 0) {
					new ShowMessageAlert().showAlert(
							getActivity().getResources().getString(
									R.string.dPostCodeError), getActivity());
					((BasketActivity) getActivity()).isChange = false;
				} else if (edTxtZipD.getText().toString().trim().length() < 6) {
					new ShowMessageAlert()
							.showAlert(
									getActivity().getResources().getString(
											R.string.deliveryPostalCodeError),
									getActivity());
					((BasketActivity) getActivity()).isChange = false;
				} else if (edTxtDateD.getText().toString().trim().length() == 0) {
					new ShowMessageAlert().showAlert(
							getActivity().getResources().getString(
									R.string.dDateError), getActivity());
					((BasketActivity) getActivity()).isChange = false;
				} else if (spinnerTimeD.getSelectedItem().toString().trim()
						.equalsIgnoreCase("Time")) {
					if (isVisible) {
						new ShowMessageAlert().showAlert(
								getActivity().getResources().getString(
										R.string.dTimeError), getActivity());
						((BasketActivity) getActivity()).isChange = false;
					}
				}
				// This condition repeats the checks independently of the chain above. Only when
				// all of them hold, including postcodes of 6 or more characters and real slots on
				// both spinners, does it build the date-times and call the server.
				if (edTxtAddress1P.getText().toString().trim().length() > 0
						&& edTxtCityP.getText().toString().trim().length() > 0
						&& edTxtZipP.getText().toString().trim().length() > 5
						&& edTxtDateP.getText().toString().trim().length() > 0
						&& edTxtAddress1D.getText().toString().trim().length() > 0
						&& edTxtCityD.getText().toString().trim().length() > 0
						&& edTxtZipD.getText().toString().trim().length() > 5
						&& edTxtDateD.getText().toString().trim().length() > 0
						&& !spinnerTimeP.getSelectedItem().toString()
								.equalsIgnoreCase("Time")
						&& !spinnerTimeD.getSelectedItem().toString()
								.equalsIgnoreCase("Time")) {
					try {
						SharedPreferences prefs = getActivity()
								.getSharedPreferences("Pref",
										Context.MODE_PRIVATE);
						GlobalVariable.customerID = prefs.getString(
								"CustomerID", "");

						GlobalVariable.basketAmount = GlobalVariable.price;
						// Each date-time is the DatesSelect working date, a space, and the slot
						// value at position minus one. With the pickup slot at position 2 the
						// value is GlobalVariable.arrayList.get(1). Drop-off reads arrayList1.
						GlobalVariable.pDateTime = ((DatesSelect) edTxtDateP
								.getTag()).getWorkingDate()
								+ " "
								+ GlobalVariable.arrayList.get(spinnerTimeP
										.getSelectedItemPosition() - 1);
						GlobalVariable.dDateTime = ((DatesSelect) edTxtDateD
								.getTag()).getWorkingDate()
								+ " "
								+ GlobalVariable.arrayList1
										.get(spinnerTimeD
												.getSelectedItemPosition() - 1);
						// The postcodes are copied exactly as typed, untrimmed, for the basket
						// check that follows.
						GlobalVariable.pPostCode = edTxtZipP.getText()
								.toString();
						GlobalVariable.dPostCode = edTxtZipD.getText()
								.toString();
						 new GetDataFromServer()
						 .callAPI("IsBasketValid", getActivity());
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		});

		// Turning the toggle on copies all six pickup fields once and switches the icon, and the
		// key listeners then keep mirroring. Turning it off stops the mirroring and leaves the
		// copied text in place.
		btnSameAsPickup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isSameAsPickup) {
					edTxtAddress1D.setText(edTxtAddress1P.getText()
							.toString());
					edTxtAddress2D.setText(edTxtAddress2P.getText()
							.toString());
					edTxtCityD.setText(edTxtCityP.getText().toString());
					edTxtCountryD.setText(edTxtCountryP.getText()
							.toString());
					edTxtZipD.setText(edTxtZipP.getText().toString());
					edTxtNotesD.setText(edTxtNotesP.getText().toString());
					btnSameAsPickup.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.rememberact, 0, 0, 0);
					isSameAsPickup = true;
				} else {
					isSameAsPickup = false;
					btnSameAsPickup.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.remember, 0, 0, 0);
				}
			}
		});

	}

	/**
	 * Switches the form into edit mode for GlobalVariable.orderID. It hides the previous-address
	 * checkbox, the same-address toggle and Next, and shows Save and the order number. It then
	 * fetches OrderDetails1, whose success reply goes to OrderDetailsServerResponse; a failure is
	 * ignored.
	 */
	public void comeFromHistory() {

		chkPreviousAddress.setVisibility(View.GONE);
		btnSameAsPickup.setVisibility(View.GONE);
		btnSave.setVisibility(View.VISIBLE);
		GlobalVariable.btnNextPG.setVisibility(View.GONE);
		ll_orderNo.setVisibility(View.VISIBLE);

		// Save hides the keyboard in both cases. When online it goes on to validate and send the
		// update.
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (new CheckInternetConnection()
						.isNetworkAvailable(getActivity())) {
					new HideKeyboard().keyboard(getActivity());
					saveAndUpateOrder();
				} else {
					new HideKeyboard().keyboard(getActivity());
					new ShowMessageAlert().showNetworkAlert(getActivity());
				}
			}
		});

		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("OrderID", GlobalVariable.orderID);

			if (new CheckInternetConnection()
					.isNetworkAvailable(getActivity()))
				new GetDataFromServer().callAPI("OrderDetails1",
						getActivity(), new ServiceCallback() {

							@Override
							public void onSuccessResponse(String result,
									int requestCode) {
								OrderDetailsServerResponse(result);

							}

							@Override
							public void onFailure() {

							}
						}, jsonObj, 0);
			else
				new ShowMessageAlert()
				.showNetworkAlert((Activity) GlobalVariable.context);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Fills the global address fields and both address blocks from the first element of
	 * ResponsePacket. org.json's getString returns the text "null" for a JSON null, so each such
	 * value is mapped back to "": a null PickupAddress2 becomes an empty field. A parse error is
	 * logged and leaves the later fields unchanged.
	 */
	public void serverResponse(String response) {

		try {

			JSONObject json = new JSONObject(response);
			JSONArray jarray = json.getJSONArray("ResponsePacket");

			JSONObject profileJson = (JSONObject) jarray.get(0);

			GlobalVariable.pAddress1 = profileJson.getString("PickupAddress1")
					.equalsIgnoreCase("null") ? "" : profileJson
					.getString("PickupAddress1");
			GlobalVariable.pAddress2 = profileJson.getString("PickupAddress2")
					.equalsIgnoreCase("null") ? "" : profileJson
					.getString("PickupAddress2");
			GlobalVariable.pCity = profileJson.getString("PickupTown")
					.equalsIgnoreCase("null") ? "" : profileJson
					.getString("PickupTown");
			GlobalVariable.pCountry = profileJson.getString("PickupCounty")
					.equalsIgnoreCase("null") ? "" : profileJson
					.getString("PickupCounty");
			GlobalVariable.pPostCode = profileJson.getString("PickupPostCode")
					.equalsIgnoreCase("null") ? "" : profileJson
					.getString("PickupPostCode");
			GlobalVariable.dAddress1 = profileJson.getString("DroffAddress1")
					.equalsIgnoreCase("null") ? "" : profileJson
					.getString("DroffAddress1");
			GlobalVariable.dAddress2 = profileJson.getString("DroffAddress2")
					.equalsIgnoreCase("null") ? "" : profileJson
					.getString("DroffAddress2");
			GlobalVariable.dCity = profileJson.getString("DroffTown")
					.equalsIgnoreCase("null") ? "" : profileJson
					.getString("DroffTown");
			GlobalVariable.dCountry = profileJson.getString("DroffCounty")
					.equalsIgnoreCase("null") ? "" : profileJson
					.getString("DroffCounty");
			GlobalVariable.dPostCode = profileJson.getString("DroffPostcode")
					.equalsIgnoreCase("null") ? "" : profileJson
					.getString("DroffPostcode");
			((EditText) GlobalVariable.view2.findViewById(R.id.edTxtAddress1P))
					.setText(GlobalVariable.pAddress1);
			((EditText) GlobalVariable.view2.findViewById(R.id.edTxtAddress2P))
					.setText(GlobalVariable.pAddress2);
			((EditText) GlobalVariable.view2.findViewById(R.id.edTxtCityP))
					.setText(GlobalVariable.pCity);
			((EditText) GlobalVariable.view2.findViewById(R.id.edTxtCountryP))
					.setText(GlobalVariable.pCountry);
			((EditText) GlobalVariable.view2.findViewById(R.id.edTxtZipP))
					.setText(GlobalVariable.pPostCode);
			((EditText) GlobalVariable.view2.findViewById(R.id.edTxtAddress1D))
					.setText(GlobalVariable.dAddress1);
			((EditText) GlobalVariable.view2.findViewById(R.id.edTxtAddress2D))
					.setText(GlobalVariable.dAddress2);
			((EditText) GlobalVariable.view2.findViewById(R.id.edTxtCityD))
					.setText(GlobalVariable.dCity);
			((EditText) GlobalVariable.view2.findViewById(R.id.edTxtCountryD))
					.setText(GlobalVariable.dCountry);
			((EditText) GlobalVariable.view2.findViewById(R.id.edTxtZipD))
					.setText(GlobalVariable.dPostCode);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Acts on the IsBasketValid result. All five flags must be "true" to copy the form into
	 * globals and move to tab 2. Otherwise the first "false" among the four date and postcode
	 * flags clears that field and alerts. A failing BasketAmount with the other four true gets the
	 * general error alert.
	 */
	public void isBasketValidResponse(String response) {

		try {

			JSONObject json = new JSONObject(response);
			JSONArray jarray = json.getJSONArray("ResponsePacket");

			JSONObject basketCheckJson = (JSONObject) jarray.get(0);

			// Each flag is compared as text, so only the string "true", in any case, counts as
			// passing.
			if (basketCheckJson.getString("PickupDateTime").equalsIgnoreCase("true")
					&& basketCheckJson.getString("DropoffDateTime").equalsIgnoreCase(
							"true")
					&& basketCheckJson.getString("PickupPostcode").equalsIgnoreCase(
							"true")
					&& basketCheckJson.getString("DropoffPostcode").equalsIgnoreCase(
							"true")
					&& basketCheckJson.getString("BasketAmount").equalsIgnoreCase("true")) {

				// Notes and address text are read from view2 at this point. Postcodes and
				// date-times were already stored in the globals when Next was tapped.
				GlobalVariable.cusPickNote = ((EditText) GlobalVariable.view2
						.findViewById(R.id.edTxtNotesP)).getText().toString();
				GlobalVariable.cusDropNote = ((EditText) GlobalVariable.view2
						.findViewById(R.id.edTxtNotesD)).getText().toString();
				GlobalVariable.dCountry = ((EditText) GlobalVariable.view2
						.findViewById(R.id.edTxtCountryD)).getText().toString();
				GlobalVariable.dCity = ((EditText) GlobalVariable.view2
						.findViewById(R.id.edTxtCityD)).getText().toString();
				GlobalVariable.dAddress2 = ((EditText) GlobalVariable.view2
						.findViewById(R.id.edTxtAddress2D)).getText()
						.toString();
				GlobalVariable.dAddress1 = ((EditText) GlobalVariable.view2
						.findViewById(R.id.edTxtAddress1D)).getText()
						.toString();
				GlobalVariable.pCountry = ((EditText) GlobalVariable.view2
						.findViewById(R.id.edTxtCountryP)).getText().toString();
				GlobalVariable.pCity = ((EditText) GlobalVariable.view2
						.findViewById(R.id.edTxtCityP)).getText().toString();
				GlobalVariable.pAddress2 = ((EditText) GlobalVariable.view2
						.findViewById(R.id.edTxtAddress2P)).getText()
						.toString();
				GlobalVariable.pAddress1 = ((EditText) GlobalVariable.view2
						.findViewById(R.id.edTxtAddress1P)).getText()
						.toString();

				// The tab switches only after every global above has been written.
				BasketActivity.switchTab(2);
			} else if (basketCheckJson.getString("PickupDateTime").equalsIgnoreCase(
					"false")) {
				((EditText) GlobalVariable.view2.findViewById(R.id.edTxtDateP))
						.setText("");

				// A rejected pickup slot clears only the pickup date text. The time spinner and
				// the DatesSelect tag stay as they are.
				new ShowMessageAlert().showAlert(
						GlobalVariable.context.getResources().getString(
								R.string.timeSlotError),
						(Activity) GlobalVariable.context);
			} else if (basketCheckJson.getString("DropoffDateTime").equalsIgnoreCase(
					"false")) {
				((EditText) GlobalVariable.view2.findViewById(R.id.edTxtDateD))
						.setText("");
				new ShowMessageAlert().showAlert(
						GlobalVariable.context.getResources().getString(
								R.string.timeSlotError),
						(Activity) GlobalVariable.context);
			} else if (basketCheckJson.getString("PickupPostcode").equalsIgnoreCase(
					"false")) {
				((EditText) GlobalVariable.view2.findViewById(R.id.edTxtZipP))
						.setText("");
				new ShowMessageAlert().showAlert(
						GlobalVariable.context.getResources().getString(
								R.string.zipError),
						(Activity) GlobalVariable.context);
			} else if (basketCheckJson.getString("DropoffPostcode").equalsIgnoreCase(
					"false")) {
				((EditText) GlobalVariable.view2.findViewById(R.id.edTxtZipD))
						.setText("");
				new ShowMessageAlert().showAlert(
						GlobalVariable.context.getResources().getString(
								R.string.zipError),
						(Activity) GlobalVariable.context);
			} else if (basketCheckJson.getString("BasketAmount").equalsIgnoreCase(
					"false")) {
				// This branch is reached only when the four date and postcode flags are not
				// "false" and BasketAmount is "false".
				new ShowMessageAlert().showUnhandledAlert(
						(Activity) GlobalVariable.context);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads ResponseCode as text. On "0" it rebuilds GlobalVariable.spinner with "Time" followed
	 * by each TextStr, and builds the parallel ValueStr list in arrayList when id is "1" or
	 * arrayList1 when id is "2". For example, two slots with values "v1" and "v2" give three
	 * labels and the values ["v1", "v2"], so position 2 maps to "v2".
	 */
	public void setTimeSlot(String response) {

		JSONArray jarray;
		JSONObject slotJson;

		try {

			JSONObject json = new JSONObject(response);

			if (json.getString("ResponseCode").equals("0")) {
				jarray = json.getJSONArray("ResponsePacket");

				List<String> list = new ArrayList<String>();

				// The list for the current side is replaced with a new one, so values from an
				// earlier date never mix with the new slots.
				if (GlobalVariable.id.equalsIgnoreCase("1"))
					GlobalVariable.arrayList = new ArrayList<String>();
				else if (GlobalVariable.id.equalsIgnoreCase("2"))
					GlobalVariable.arrayList1 = new ArrayList<String>();

				// The placeholder comes first so that label positions stay one ahead of value
				// indexes.
				list.add("Time");
				for (int i = 0; i < jarray.length(); i++) {
					slotJson = (JSONObject) jarray.get(i);

					list.add(slotJson.getString("TextStr"));
					if (GlobalVariable.id.equalsIgnoreCase("1"))
						GlobalVariable.arrayList
								.add(slotJson.getString("ValueStr"));
					else if (GlobalVariable.id.equalsIgnoreCase("2"))
						GlobalVariable.arrayList1.add(slotJson
								.getString("ValueStr"));
				}

				GlobalVariable.spinner
						.setAdapter(new ArrayAdapter(
								GlobalVariable.context,
								android.R.layout.simple_spinner_item,
								list));
			} else {
				// For any other code the server message is shown, and the spinner drops back to
				// the lone placeholder, which the touch listeners treat as having no slots. The
				// value list for the current id is emptied to match.
				String message = json.getString("ResponseMessage");
				new ShowMessageAlert().showAlert(message,
						(Activity) GlobalVariable.context);

				List<String> list = new ArrayList<String>();
				list.add("Time");
				if (GlobalVariable.id.equalsIgnoreCase("1"))
					GlobalVariable.arrayList.clear();
				else if (GlobalVariable.id.equalsIgnoreCase("2"))
					GlobalVariable.arrayList1.clear();

				GlobalVariable.spinner
						.setAdapter(new ArrayAdapter(
								GlobalVariable.context,
								android.R.layout.simple_spinner_item,
								list));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Calls SearchPostcodeC for pickup and SearchPostcodeD for drop-off, after hiding the
	 * keyboard. The postcode itself is not passed in; the focus listeners put it in
	 * GlobalVariable.postCode, together with id, before calling.
	 */
	void searchPostCode(boolean isPickup) {
		try {
			if (new CheckInternetConnection().isNetworkAvailable(getActivity())) {
				new HideKeyboard().keyboard(getActivity());

				if (isPickup)
					new GetDataFromServer().callAPI("SearchPostcodeC",
							GlobalVariable.context);

				else
					new GetDataFromServer().callAPI("SearchPostcodeD",
							GlobalVariable.context);
			} else
				new ShowMessageAlert().showNetworkAlert(getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * ResponseCode "1" shows the server message as a toast, and "0" accepts the postcode silently.
	 * Any other code alerts and clears the postcode. Which field is cleared depends on
	 * GlobalVariable.id, not on isPickup.
	 */
	public void serverResponsePostCode(String response, boolean isPickup) {

		try {

			JSONObject json = new JSONObject(response);

			if (json.getString("ResponseCode").trim()
					.equalsIgnoreCase("1")) {
				// ResponseCode is trimmed and compared as text. "1" shows the server message as a
				// long toast and leaves the postcode in place.
				Toast.makeText((Activity) GlobalVariable.context,
						json.getString("ResponseMessage"),
						Toast.LENGTH_LONG).show();
			} else {

				if (json.getString("ResponseCode").trim()
						.equalsIgnoreCase("0")) {

				} else {

					if (isPickup) {
						new ShowMessageAlert().showAlert(
								GlobalVariable.context.getResources()
										.getString(R.string.zipErrorC),
								(Activity) GlobalVariable.context);

					} else {
						new ShowMessageAlert().showAlert(
								GlobalVariable.context.getResources()
										.getString(R.string.zipErrorD),
								(Activity) GlobalVariable.context);
					}
					if (GlobalVariable.id.equalsIgnoreCase("1"))
						((EditText) GlobalVariable.view2
								.findViewById(R.id.edTxtZipP)).setText("");
					else if (GlobalVariable.id.equalsIgnoreCase("2"))
						((EditText) GlobalVariable.view2
								.findViewById(R.id.edTxtZipD)).setText("");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * isResumed means onCreateView has run, so the views exist before they are touched. Each time
	 * the page becomes visible outside history mode, both postcodes are reset from Prefs, which
	 * replaces any typed values.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && isResumed()) {
			isVisible = true;
			// The touch listeners are attached here rather than in onCreateView. Before the page
			// is first shown, taps use the spinner's default behaviour.
			spinnerTimeP.setOnTouchListener(spinnerTimePOnTouch);
			spinnerTimeD.setOnTouchListener(spinnerTimeDOnTouch);
			if (!GlobalVariable.frm_Scrn
					.equalsIgnoreCase("PurchaseHistory")) {
				edTxtZipP.setText(Prefs.getPostalCode(getContext()));
				edTxtZipD.setText(Prefs.getPostalCode(getContext()));
			}

		} else {
			isVisible = false;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		new HideKeyboard().setupParent(view, getActivity());
	}

	/**
	 * Returning true consumes every touch, so the spinner opens only through performClick on
	 * finger-up, and only when slots are loaded. With just the placeholder it alerts instead: the
	 * no-slot alert if a pickup date exists, otherwise a request to pick the date first.
	 */
	public View.OnTouchListener spinnerTimePOnTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (spinnerTimeP.getAdapter().getCount() == 1) {

					if (isVisible) {
						if (edTxtDateP.getText().toString().trim()
								.length() > 0) {
							new ShowMessageAlert()
									.showPickUpDateAlert((Activity) GlobalVariable.context);
						} else {
							new ShowMessageAlert()
									.showAlert(
											getResources()
													.getString(
															R.string.pickUpDateFirst),
											(Activity) GlobalVariable.context);
						}
					}

				} else {
					spinnerTimeP.performClick();
				}
			}
			return true;
		}
	};

	/**
	 * Mirrors the pickup listener for drop-off. The no-slot alert also sets isShowDropDateAlert
	 * for 300 ms, so the item-selected listener does not repeat it for the same tap.
	 */
	public View.OnTouchListener spinnerTimeDOnTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (spinnerTimeD.getAdapter().getCount() == 1) {

					if (isVisible) {
						if (!isShowDropDateAlert) {
							if (edTxtDateD.getText().toString().trim()
									.length() > 0) {
								new ShowMessageAlert()
										.showDropDateAlert((Activity) GlobalVariable.context);

								isShowDropDateAlert = true;
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										isShowDropDateAlert = false;
									}
								}, 300);

							} else {
								new ShowMessageAlert()
										.showAlert(
												getResources()
														.getString(
																R.string.dropOffDateFirst),
												(Activity) GlobalVariable.context);
							}
						}

					}

				} else {
					spinnerTimeD.performClick();
				}
			}
			return true;
		}
	};

	/**
	 * Dispatches on requestCode: 123 carries previous-order addresses and 234 the order-update
	 * result. Other codes are ignored.
	 */
	@Override
	public void onSuccessResponse(String response, int requestCode) {

		if (requestCode == previousOrderRequestCode) {

			CustomerPreviousOrderAddressResponse responseObject = new Gson()
					.fromJson(response,
							CustomerPreviousOrderAddressResponse.class);

			if (responseObject
					.getResponseCode() == 0) {
				mOrderId = responseObject.getResponsePacket().get(0).getOrderID();

				// Fills both address blocks from the first packet entry and blanks both notes.
				// Dates and time slots are left as they are.
				edTxtAddress1P.setText(responseObject.getResponsePacket().get(0).getPickupAddress1());
				edTxtAddress2P.setText(responseObject.getResponsePacket().get(0).getPickupAddress2());
				edTxtCityP.setText(responseObject.getResponsePacket().get(0).getPickupTown());
				edTxtCountryP.setText(responseObject.getResponsePacket().get(0).getPickupCounty());
				edTxtZipP.setText(responseObject.getResponsePacket().get(0).getPickupPostcode());
				edTxtNotesP.setText("");
				edTxtAddress1D.setText(responseObject.getResponsePacket().get(0).getDroffAddress1());
				edTxtAddress2D.setText(responseObject.getResponsePacket().get(0).getDroffAddress2());
				edTxtCityD.setText(responseObject.getResponsePacket().get(0).getDroffTown());
				edTxtCountryD.setText(responseObject.getResponsePacket().get(0).getDroffCounty());
				edTxtZipD.setText(responseObject.getResponsePacket().get(0).getDroffPostcode());
				edTxtNotesD.setText("");

			} else {

				new ShowMessageAlert().showAlert(
						responseObject.getResponseMessage(),
						(Activity) GlobalVariable.context);

				// Unchecking runs the checkbox listener, which calls clearFields, so a failed
				// lookup leaves an empty form.
				chkPreviousAddress.setChecked(false);
			}

		} else if (requestCode == updateHistoryOrderDetailsRequestCode) {
			UpdateHistoryOrderDetailsServerResponse responseObject = new Gson()
					.fromJson(response,
							UpdateHistoryOrderDetailsServerResponse.class);

			if (responseObject
					.getResponseCode() == 0) {
				// On success the message goes to a dialog that returns to purchase history when
				// dismissed.
				showAlert(responseObject.getResponseMessage());
			} else {

				new ShowMessageAlert().showAlert(
						responseObject.getResponseMessage(),
						(Activity) GlobalVariable.context);
			}
		}

	}

	/**
	 * Shows a dialog that cannot be cancelled and whose only button opens PurchaseHistoryActivity
	 * with FLAG_ACTIVITY_CLEAR_TOP, then finishes the host activity. The user cannot stay on the
	 * edit form after an update.
	 */
	public void showAlert(String message) {

		try {

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					GlobalVariable.context);
			alertDialogBuilder
					.setTitle(R.string.clickCleanClothes)
					.setIcon(
							android.R.drawable.ic_dialog_alert)
					.setMessage(message)
					.setCancelable(false)
					.setNegativeButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {

									getActivity()
											.startActivity(
													new Intent(
															getActivity(),
															PurchaseHistoryActivity.class)
															.addFlags(
																	Intent.FLAG_ACTIVITY_CLEAR_TOP));

									getActivity().finish();
								}
							});

			alertDialogBuilder.show();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Empties every text field, including both dates, and selects the placeholder on both
	 * spinners. The DatesSelect tags on the date fields are not cleared.
	 */
	public void clearFields() {
		edTxtAddress1P.setText("");
		edTxtAddress2P.setText("");
		edTxtCityP.setText("");
		edTxtCountryP.setText("");
		edTxtZipP.setText("");
		edTxtNotesP.setText("");
		edTxtAddress1D.setText("");
		edTxtAddress2D.setText("");
		edTxtCityD.setText("");
		edTxtCountryD.setText("");
		edTxtZipD.setText("");
		edTxtNotesD.setText("");
		edTxtDateP.setText("");
		edTxtDateD.setText("");
		spinnerTimeP.setSelection(0);
		spinnerTimeD.setSelection(0);
	}

	@Override
	public void onFailure() {

	}

	/**
	 * Loads an existing order. Item titles, quantities and prices go into the GlobalVariable
	 * arrays for ItemFragment. Addresses, notes and dates go into the form, and each spinner gets
	 * two entries showing the stored slot. Listeners are attached only afterwards, so they act on
	 * the loaded values.
	 */
	public void OrderDetailsServerResponse(String result) {

		JSONObject orderJson;
		JSONArray listItems;
		DecimalFormat df;

		// Starts at 0 so that the lock check after the try stays false if parsing fails before the
		// status is read.
		int orderStatusId = 0;
		try {

			JSONObject json = new JSONObject(result);
			JSONArray jarray = json.getJSONArray("ResponsePacket");
			// The item arrays are replaced with new ones, so items from an earlier order never
			// carry over.
			GlobalVariable.serviceArray = new ArrayList<String>();
			GlobalVariable.clothArray = new ArrayList<String>();
			GlobalVariable.priceArray = new ArrayList<String>();
			GlobalVariable.quantityArray = new ArrayList<String>();
			GlobalVariable.arrayList.clear();
			GlobalVariable.arrayList1.clear();

			JSONObject jsonOrder = (JSONObject) jarray.get(0);
			orderJson = jsonOrder.getJSONObject("order");

			Order orderData = new Gson().fromJson(orderJson.toString(), Order.class);
			orderStatusId = orderData.getOrderStatusID();
			// For status 102, 103 or 104 the pickup side is locked.
			if (orderStatusId == 102 || orderStatusId == 103 || orderStatusId == 104)
			{
				setCollectionNoneditable();
			}

			// time values of the stored order
			GlobalVariable.arrayList.add(orderData.getSearchPickupTime());
			GlobalVariable.arrayList1.add(orderData.getSearhDropOffTime());

			tvOrderNo.setVisibility(View.VISIBLE);
			tvOrderNo.setText(orderJson.getString("ID"));
			// org.json returns the text "null" for a JSON null, so such a note leaves its field
			// unchanged.
			if (orderJson.getString("CustomerPickupNote") != null &&  !orderJson.getString("CustomerPickupNote").equalsIgnoreCase("null"))
				edTxtNotesP.setText(orderJson.getString("CustomerPickupNote"));
			if (orderJson.getString("CustomerDropoffNote") != null && !orderJson.getString("CustomerDropoffNote").equalsIgnoreCase("null"))
				edTxtNotesD.setText(orderJson.getString("CustomerDropoffNote"));

			edTxtAddress1P.setText(orderData.getPickupAddress1());
			edTxtAddress2P.setText(orderData.getPickupAddress2());
			edTxtCityP.setText(orderData.getPickupTown());
			edTxtCountryP.setText(orderData.getPickupCounty());
			edTxtZipP.setText(orderData.getPickupPostCode());
			// The search date written here is overwritten below by the pickup date model's
			// day-name label. The two DatesSelect models go into the tags that Save and the
			// drop-off date request read.
			edTxtDateP.setText(orderData.getSearchPickupDate());
			edTxtAddress1D.setText(orderData.getDroffAddress1());
			edTxtAddress2D.setText(orderData.getDroffAddress2());
			edTxtCityD.setText(orderData.getDroffTown());
			edTxtCountryD.setText(orderData.getDroffCounty());
			edTxtZipD.setText(orderData.getDroffPostcode());
			edTxtDateD.setText(orderData.getDropoffDateModel().getDateWithDayName());
			edTxtDateD.setTag(orderData.getDropoffDateModel());
			edTxtDateP.setText(orderData.getPickupDateModel().getDateWithDayName());
			edTxtDateP.setTag(orderData.getPickupDateModel());


			// Selecting position 1 at once fires the pickup selection callback. isFistTime is
			// still true in this path, so that callback does not clear the drop-off values.
			spinnerTimeP
					.setAdapter(new ArrayAdapter(getActivity(),
							android.R.layout.simple_spinner_item, new String[]{"Time", orderData.getPickupDateTimeStrHistory()}));
			spinnerTimeP.setSelection(1);
			spinnerTimeD
					.setAdapter(new ArrayAdapter(
							getActivity(),
							android.R.layout.simple_spinner_item,
							new String[] { "Time", orderData.getDropoffDateTimeStrHistory()}));
			spinnerTimeD.setSelection(1);
			GlobalVariable.orderCost = orderJson.getString("OrderCost");
			GlobalVariable.vouCode = orderJson.getString("VoucherCode");
			GlobalVariable.vouAmount = orderJson
					.getString("VoucherAmount");
			// MinimumOrder is parsed in its own try, so a value that does not parse leaves
			// minOrderCost unchanged without stopping the rest of the load.
			try {
				GlobalVariable.minOrderCost = Double
						.parseDouble(orderJson.getString("MinimumOrder"));
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// services, cloth types, quantities and prices of the order
			listItems = jsonOrder.getJSONArray("listItem");

			for (int i = 0; i < listItems.length(); i++) {
				JSONObject listItem = listItems.getJSONObject(i);

				GlobalVariable.serviceArray.add(listItem
						.getString("SericeTypeTitle"));
				GlobalVariable.clothArray.add(listItem
						.getString("ClothTypeTitle"));
				GlobalVariable.quantityArray.add(listItem.getString("Quantity"));

				// "0.00" always gives two decimals and at least one integer digit. For example, 12.5
				// becomes "12.50" and 0.5 becomes "0.50".
				df = new DecimalFormat("0.00");
				GlobalVariable.priceArray.add(df.format(Double
						.parseDouble(listItem.getString("Cost"))));

			}

			// Reached only if every step above succeeded.
			ItemFragment.getInstance().setDataPurchaseHistory();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// initializeListeners adds the click and focus listeners on the pickup date and postcode
		// again, so the lock is applied a second time afterwards to remove them.
		initializeListeners();

		if (orderStatusId == 102 || orderStatusId == 103 || orderStatusId == 104)
		{
			setCollectionNoneditable();
		}
	}

	/**
	 * validateFields alerts on the first problem it finds. The repeated condition then decides
	 * whether to build the request. Here the postcodes only need to be non-blank, not 6 characters
	 * as on Next.
	 */
	public void saveAndUpateOrder() {
		if (!validateFields()) {

		} else if (edTxtAddress1P.getText().toString().trim().length() > 0
				&& edTxtCityP.getText().toString().trim().length() > 0
				&& edTxtZipP.getText().toString().trim().length() > 0
				&& edTxtDateP.getText().toString().trim().length() > 0
				&& edTxtAddress1D.getText().toString().trim().length() > 0
				&& edTxtCityD.getText().toString().trim().length() > 0
				&& edTxtZipD.getText().toString().trim().length() > 0
				&& edTxtDateD.getText().toString().trim().length() > 0
				&& !spinnerTimeP.getSelectedItem().toString()
						.equalsIgnoreCase("Time")
				&& !spinnerTimeD.getSelectedItem().toString()
						.equalsIgnoreCase("Time")) {

			OrderAdminViewModel order = new OrderAdminViewModel();
			// The order ID is taken from the displayed order number set by
			// OrderDetailsServerResponse.
			order.setID(tvOrderNo.getText().toString());
			order.setDroffAddress1(edTxtAddress1D.getText().toString());
			order.setDroffAddress2(edTxtAddress2D.getText().toString());
			order.setDroffCounty(edTxtCountryD.getText().toString());
			order.setDroffTown(edTxtCityD.getText().toString());
			order.setDroffPostcode(edTxtZipD.getText().toString());
			// The date-time is the tagged working date, a space, and the slot value. For a loaded
			// order whose slot is still at position 1, this is arrayList1.get(0), the stored
			// value.
			order.setDropoffDateTime(((DatesSelect) edTxtDateD.getTag()).getWorkingDate() +
					" " + GlobalVariable.arrayList1.get(spinnerTimeD.getSelectedItemPosition() - 1));
			order.setCustomerDropoffNote(edTxtNotesD.getText().toString());
			order.setPickupAddress1(edTxtAddress1P.getText().toString());
			order.setPickupAddress2(edTxtAddress2P.getText().toString());
			order.setPickupCounty(edTxtCountryP.getText().toString());
			order.setPickupTown(edTxtCityP.getText().toString());
			order.setPickupPostCode(edTxtZipP.getText().toString());
			order.setPickupDateTime(((DatesSelect) edTxtDateP.getTag()).getWorkingDate() +
					" " + GlobalVariable.arrayList.get(spinnerTimeP.getSelectedItemPosition() - 1));
			order.setCustomerPickupNote(edTxtNotesP.getText().toString());

			OrderAndDetailViewModel model = new OrderAndDetailViewModel();
			model.setOrder(order);
			String jsonRequest = new Gson().toJson(model);

			Log.e("Request JSON=", jsonRequest);
			// GetDataFromServer takes the request as a JSONObject
			try {
				JSONObject myjson = new JSONObject(jsonRequest);
				// The reply returns to onSuccessResponse under request code 234.
				new GetDataFromServer().callAPI("UpdateHistoryOrderDetails", getActivity(), this, myjson, updateHistoryOrderDetailsRequestCode);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else
			return;

	}

	/**
	 * Checks address 1, town, postcode, date and slot, first for pickup and then for drop-off. It
	 * alerts and returns false at the first failure, so true means every required field is filled.
	 * Address 2, county and notes are optional.
	 */
	public boolean validateFields() {
		if (edTxtAddress1P.getText().toString().trim().length() == 0) {
			new ShowMessageAlert().showAlert(
					getActivity().getResources().getString(
							R.string.pAddress1Error), getActivity());
			return false;
		} else if (edTxtCityP.getText().toString().trim().length() == 0) {
			new ShowMessageAlert().showAlert(
					getActivity().getResources()
							.getString(R.string.pCityError),
					getActivity());
			return false;

		} else if (edTxtZipP.getText().toString().trim().length() == 0) {
			new ShowMessageAlert().showAlert(
					getActivity().getResources().getString(
							R.string.pPostCodeError), getActivity());
			return false;
		} else if (edTxtDateP.getText().toString().trim().length() == 0) {
			new ShowMessageAlert().showAlert(
					getActivity().getResources().getString(
							R.string.pDateError), getActivity());
			return false;

		} else if (spinnerTimeP.getSelectedItem().toString()
				.trim()
				.equalsIgnoreCase("Time")) {

			new ShowMessageAlert().showAlert(
					getActivity().getResources().getString(
							R.string.pTimeError), getActivity());
			return false;

		} else if (edTxtAddress1D.getText().toString().trim().length() == 0) {
			new ShowMessageAlert().showAlert(
					getActivity().getResources().getString(
							R.string.dAddress1Error), getActivity());
			return false;
		} else if (edTxtCityD.getText().toString().trim().length() == 0) {
			new ShowMessageAlert().showAlert(
					getActivity().getResources()
							.getString(R.string.dCityError),
					getActivity());
			return false;
		} else if (edTxtZipD.getText().toString().trim().length() == 0) {
			new ShowMessageAlert().showAlert(
					getActivity().getResources().getString(
							R.string.dPostCodeError), getActivity());
			return false;
		} else if (edTxtDateD.getText().toString().trim().length() == 0) {
			new ShowMessageAlert().showAlert(
					getActivity().getResources().getString(
							R.string.dDateError), getActivity());
			return false;

		} else if (spinnerTimeD.getSelectedItem().toString()
				.trim()
				.equalsIgnoreCase("Time")) {

			new ShowMessageAlert().showAlert(
					getActivity().getResources().getString(
							R.string.dTimeError), getActivity());
			return false;

		}
		return true;

	}
	
	/**
	 * Makes the pickup side read-only. The fields stop taking focus, the pickup spinner is
	 * disabled, and the date and postcode listeners are removed, so neither the date list nor the
	 * postcode check can run. Drop-off fields stay editable.
	 */
	public void setCollectionNoneditable() {

		edTxtAddress1P.setFocusable(false);
		edTxtAddress2P.setFocusable(false);
		edTxtCityP.setFocusable(false);
		edTxtCountryP.setFocusable(false);
		edTxtZipP.setFocusable(false);
		edTxtDateP.setFocusable(false);
		spinnerTimeP.setFocusable(false);
		spinnerTimeP.setEnabled(false);
		edTxtNotesP.setFocusable(false);
		edTxtDateP.setOnFocusChangeListener(null);
		edTxtDateP.setOnClickListener(null);
		edTxtZipP.setOnFocusChangeListener(null);
		edTxtZipP.setOnClickListener(null);
		edTxtDateP.setTextColor(getResources().getColor(
				R.color.lightGray));
		edTxtDateP.setTextColor(getResources().getColor(
				R.color.lightGray));

	}

	/**
	 * Shows dateOptions in a single-choice dialog titled with the field's hint and labelled with
	 * each getDateWithDayName. Choosing index i writes label i, stores dateOptions[i] as the
	 * field's tag, and requests time slots for that working date. isCollectionDate selects the
	 * pickup or drop-off spinner.
	 */
	public void selectOption(final EditText editText,
							 final ArrayList<DatesSelect> dateOptions,
							 final boolean isCollectionDate) {
		final ArrayList<String> dateLabels = new ArrayList<>();
		dateLabels.clear();
		for (int i = 0; i < dateOptions.size(); i++)
		{
			dateLabels.add(dateOptions.get(i).getDateWithDayName());
		}
		
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, dateLabels);
		
		android.app.AlertDialog.Builder builderSingle = new android.app.AlertDialog.Builder(getContext());
		builderSingle.setTitle(editText.getHint().toString());

		// Item 0 is shown as checked, but nothing is written until an item is tapped, so closing
		// the dialog some other way leaves the field unchanged.
		builderSingle.setSingleChoiceItems(arrayAdapter, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				editText.setText(dateLabels.get(which));
				editText.setTag(dateOptions.get(which));
				hitGetTimeSlot(UtilitiesMethod.getFormatedDateForTimeSlot(dateOptions.get(which).getWorkingDateStr()), isCollectionDate);
				dialog.cancel();
			}
		});
		android.app.AlertDialog dialog = builderSingle.create();
		dialog.show();
	}

	/**
	 * Sets the shared globals before GetAvalableTimeSlot: date, an earliest time, the target
	 * spinner, and the id that setTimeSlot reads to choose the value list. For pickup the earliest
	 * time is blank. For drop-off it comes from the current pickup date and slot.
	 */
	public void hitGetTimeSlot(String date, boolean isCollectionDate)
	{
		if (new CheckInternetConnection().isNetworkAvailable(getActivity())) {
			if (isCollectionDate)
			{
				GlobalVariable.date = date;
				GlobalVariable.time = "";
				GlobalVariable.spinner = spinnerTimeP;
				GlobalVariable.id = "1";
			}
			else
			{
				GlobalVariable.date = date;
				// With the pickup slot at position 3 the time becomes the pickup working date, a
				// space, and arrayList.get(2). At position 0, the placeholder, it becomes the
				// working date followed by " 00:00".
				if (spinnerTimeP.getSelectedItemPosition() > 0)
					GlobalVariable.time = ((DatesSelect) edTxtDateP
							.getTag()).getWorkingDate()
							+ " "
							+ GlobalVariable.arrayList.get(spinnerTimeP
							.getSelectedItemPosition() - 1);
				else
					GlobalVariable.time = ((DatesSelect) edTxtDateP
							.getTag()).getWorkingDate() + " 00:00";
				GlobalVariable.spinner = spinnerTimeD;
				GlobalVariable.id = "2";
			}
			new GetDataFromServer().callAPI(
					"GetAvalableTimeSlot", getActivity());

		}
		else
		{
			new ShowMessageAlert().showNetworkAlert(getActivity());
		}
	}
}
