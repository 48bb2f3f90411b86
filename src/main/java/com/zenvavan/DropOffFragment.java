/*
 * Edits the drop-off address: the fields are filled from the d-prefixed values in GlobalVariable,
 * and tapping Done validates them, checks the postcode with the server, then saves. State is
 * shared through GlobalVariable statics: view2 holds the inflated view, context the host activity,
 * and isPostCodeCalled whether the postcode check has passed. A save takes two passes through the
 * Done handler. The first pass calls checkPostCode; when serverResponsePostCode gets ResponseCode
 * 0 it sets the flag and clicks Done again, and the second pass copies the fields into
 * GlobalVariable and calls DropoffAddressUpdate.
 */
package com.zenvavan;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvavan.AsyncClasses.GetDataFromServer;
import com.zenvavan.constant.GlobalVariable;
import com.zenvavan.constant.ShowMessageAlert;
import com.zenvavan.errorHandler.ExceptionHandler;
import com.zenvavan.utils.CheckInternetConnection;
import com.zenvavan.utils.HideKeyboard;

import org.json.JSONObject;

public class DropOffFragment extends Fragment {
	String result;
	EditText edTxtAddress1, edTxtAddress2, edTxtCity, edTxtCountry;
	EditText edtxt_postcode;
	Button btnDone;
	TextView textViewTitle;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the view for this fragment
		View view = inflater.inflate(R.layout.pickupfragment, null);
		// Stored statically so serverResponsePostCode, setPostCodeField and setData can reach
		// these widgets; they read from the most recently stored view, not from this instance's
		// fields.
		GlobalVariable.view2 = view;
		// Replaces the process-wide default handler each time the view is created, so uncaught
		// exceptions on threads without their own handler go to ExceptionHandler for this
		// activity.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
				getActivity()));
		new HideKeyboard().keyboard(getActivity());
		// The alerts and response handlers cast this to Activity, so it must hold the host
		// activity.
		GlobalVariable.context = getActivity();

		textViewTitle = (TextView) view.findViewById(R.id.txtVwTitle);
		textViewTitle.setText(R.string.dropOffAddress);

		edTxtAddress1 = (EditText) view.findViewById(R.id.edTxtAddress1);
		edTxtAddress2 = (EditText) view.findViewById(R.id.edTxtAddress2);
		edTxtCity = (EditText) view.findViewById(R.id.edTxtCity);
		edTxtCountry = (EditText) view.findViewById(R.id.edTxtCountry);

		edtxt_postcode = (EditText) view.findViewById(R.id.edtxt_postcode);

		btnDone = (Button) view.findViewById(R.id.btnDone);

		// Set values in fields.
		GlobalVariable.isPostCodeCalled=false;
		// The flag is cleared just above so a freshly created view always needs a new postcode
		// check before Done can save; all setText calls share one try, so one failure skips the
		// remaining fields.
		try {
			
			((EditText) GlobalVariable.view2.findViewById(R.id.edTxtAddress1))
					.setText(GlobalVariable.dAddress1);
			((EditText) GlobalVariable.view2.findViewById(R.id.edTxtAddress2))
					.setText(GlobalVariable.dAddress2);
			((EditText) GlobalVariable.view2.findViewById(R.id.edTxtCity))
					.setText(GlobalVariable.dCity);
			((EditText) GlobalVariable.view2.findViewById(R.id.edTxtCountry))
					.setText(GlobalVariable.dCountry);
			((EditText) GlobalVariable.view2.findViewById(R.id.edtxt_postcode))
					.setText(GlobalVariable.dPostCode);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Check postcode when the field loses focus
		edtxt_postcode.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The lookup runs only when the field loses focus while GlobalVariable.isClick is
				// false; a blank postcode shows pPostCodeError instead of calling the server.
				if (hasFocus == false && GlobalVariable.isClick == false)
					if (edtxt_postcode.getText().toString().trim().length() > 0) {
						edtxt_postcode.setError(null);
						GlobalVariable.postCode = edtxt_postcode.getText()
								.toString();
						GlobalVariable.id = "1";// 1 for dropoff
						try {
							if (new CheckInternetConnection()
									.isNetworkAvailable(getActivity())) {
								new HideKeyboard().keyboard(getActivity());
								new GetDataFromServer().callAPI(
										"SearchPostcodeDropOff",
										GlobalVariable.context);
							} else
								// Show alert.
								new ShowMessageAlert().showNetworkAlert(
										getActivity());
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else
						new ShowMessageAlert().showAlert(getActivity()
								.getResources().getString(
										R.string.pPostCodeError),
								getActivity());
			}

		});
		btnDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Only the first failing check shows an alert, in the order Address1, City,
					// empty postcode, postcode length; the chain only warns and does not return,
					// so the checks below still run.
					if (edTxtAddress1.getText().toString().trim().length() == 0) {
						new ShowMessageAlert().showAlert(getActivity()
								.getResources().getString(
										R.string.address1Error),
								(Activity) GlobalVariable.context);
					} else if (edTxtCity.getText().toString().trim().length() == 0) {
						new ShowMessageAlert().showAlert(getActivity()
								.getResources().getString(R.string.cityError),
								(Activity) GlobalVariable.context);
					} else if (edtxt_postcode.getText().toString().trim()
							.length() == 0) {
						new ShowMessageAlert().showAlert(getActivity()
								.getResources().getString(
										R.string.postCodeError),
								(Activity) GlobalVariable.context);
					} else if (edtxt_postcode.getText().toString().trim().length() < 6
							|| edtxt_postcode.getText().toString().trim()
									.length() > 9) {
						// Length is measured after trimming: a 7-character postcode passes, while
						// one of 5 or 10 characters shows deliveryPostalCodeError.
						new ShowMessageAlert().showAlert(getActivity()
								.getResources().getString(
										R.string.deliveryPostalCodeError),
								(Activity) GlobalVariable.context);
					}
					// A postcode of 6 to 9 trimmed characters is recorded and focused, and the
					// second tab is selected, even when Address1 or City failed above.
					if (edtxt_postcode.getText().toString().trim().length() > 5
							&& edtxt_postcode.getText().toString().trim()
									.length() < 10) {
						GlobalVariable.postCode = edtxt_postcode.getText()
								.toString();

						setPostCodeField();
					}
					// Saving needs Address1, City and a postcode of 6 to 9 characters.
					// Address2 and Country may be empty.
					if (edTxtAddress1.getText().toString().trim().length() > 0
							&& edTxtCity.getText().toString().trim().length() > 0
							&& edtxt_postcode.getText().toString().trim()
									.length() > 5
							&& edtxt_postcode.getText().toString().trim()
									.length() < 10) {
						// check whether the postcode was already verified
						if (GlobalVariable.isPostCodeCalled) {
							// Cleared before sending so the next Done tap starts with a fresh
							// postcode check; it is cleared even when no network is available.
							GlobalVariable.isPostCodeCalled = false;
							// call for update drop-off address
							if (new CheckInternetConnection()
									.isNetworkAvailable(getActivity())) {
								// The globals are written only after the network check passes, so
								// an offline tap leaves the previously saved drop-off values
								// unchanged.
								GlobalVariable.dAddress1 = edTxtAddress1
										.getText().toString().trim();
								GlobalVariable.dAddress2 = edTxtAddress2
										.getText().toString().trim();
								GlobalVariable.dCity = edTxtCity.getText()
										.toString().trim();
								GlobalVariable.dCountry = edTxtCountry.getText()
										.toString().trim();
								GlobalVariable.dPostCode = edtxt_postcode
										.getText().toString().trim();
								GlobalVariable.pPostCode= GlobalVariable.postCode;
								new GetDataFromServer().callAPI(
										"DropoffAddressUpdate", getActivity());

							} else
								new ShowMessageAlert()
										.showNetworkAlert(getActivity());
						}else{
							// First pass of a save: the server check runs, and only a ResponseCode
							// 0 reply brings control back to the branch above.
							checkPostCode();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		return view;
	}
	/**
	 * Starts the drop-off postcode search when a network is available, otherwise shows the network
	 * alert. It reads no field itself; the Done handler sets GlobalVariable.postCode before
	 * calling it.
	 */
	public void checkPostCode(){
		try {
			if (new CheckInternetConnection().isNetworkAvailable(getActivity())) {
				// hide keyboard.
				new HideKeyboard().keyboard(getActivity());

				new GetDataFromServer().callAPI("SearchPostcodeDropOff",
						GlobalVariable.context);
			} else
				// Show alert.
				new ShowMessageAlert().showNetworkAlert(getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// Get server response.
	public void serverResponsePostCode(String response) {
		try {

			JSONObject mainJson = new JSONObject(response);
			// ResponseCode 1 only toasts the server message and leaves the flag unset, so the save
			// stops here.
			if (mainJson.getString("ResponseCode").trim()
					.equalsIgnoreCase("1")) {
				Toast.makeText((Activity) GlobalVariable.context,
						mainJson.getString("ResponseMessage"),
						Toast.LENGTH_LONG).show();
			} else if (mainJson.getString("ResponseCode").trim()
					.equalsIgnoreCase("0")) {
				// ResponseCode 0 marks the postcode as checked and replays the Done click so
				// validation runs again and the update is sent; the guard keeps a second reply
				// from clicking again while the flag is set.
				if (!GlobalVariable.isPostCodeCalled) {
					GlobalVariable.isPostCodeCalled = true;
					((Button) GlobalVariable.view2.findViewById(R.id.btnDone))
							.performClick();
				}
			} else {
				// Any other code shows the message as an alert and empties the postcode field, so
				// the next Done tap fails the empty-postcode check.
				new ShowMessageAlert().showAlert(""
						+ mainJson.getString("ResponseMessage"),
						(Activity) GlobalVariable.context);
				((EditText) GlobalVariable.view2
						.findViewById(R.id.edtxt_postcode)).setText("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Focus on post code field.
	public void setPostCodeField() {

		// Exceptions are printed and ignored, for example when UpdateProfileActivity.tabLayout is
		// null or has no tab at index 1.
		try {
			((EditText) GlobalVariable.view2.findViewById(R.id.edtxt_postcode))
					.requestFocus();
			// select the second tab.
			UpdateProfileActivity.tabLayout.getTabAt(1).select();
			UpdateProfileActivity.tabLayout.setSelectedTabIndicatorColor(getResources()
							.getColor(R.color.darkBlue));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	// Function to assign values to fields.
	public void setData(){
		// Repeats the field fill from onCreateView through view2, without resetting
		// isPostCodeCalled.
		try {
			
			((EditText) GlobalVariable.view2.findViewById(R.id.edTxtAddress1))
					.setText(GlobalVariable.dAddress1);
			((EditText) GlobalVariable.view2.findViewById(R.id.edTxtAddress2))
					.setText(GlobalVariable.dAddress2);
			((EditText) GlobalVariable.view2.findViewById(R.id.edTxtCity))
					.setText(GlobalVariable.dCity);
			((EditText) GlobalVariable.view2.findViewById(R.id.edTxtCountry))
					.setText(GlobalVariable.dCountry);
			((EditText) GlobalVariable.view2.findViewById(R.id.edtxt_postcode))
					.setText(GlobalVariable.dPostCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Get server response.
	public void serverResponse(String response) {
		try {

			JSONObject mainJson = new JSONObject(response);
			// ResponseCode 1 toasts the server message, or shows the unhandled alert when the
			// message is the text null; every other code is treated as a successful save.
			if (mainJson.getString("ResponseCode").trim()
					.equalsIgnoreCase("1")) {
				if (!mainJson.getString("ResponseMessage").equalsIgnoreCase(
						"null"))
					Toast.makeText(GlobalVariable.context,
							mainJson.getString("ResponseMessage"),
							Toast.LENGTH_LONG).show();
				else
					new ShowMessageAlert()
							.showUnhandledAlert((Activity) GlobalVariable.context);
			} else {
				Toast.makeText(
						GlobalVariable.context,
						GlobalVariable.context.getResources().getString(
								R.string.dropOffSavedSuccess),
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	
}
