/*
 * Asks for an email address and requests a password reset from the server. The send button checks
 * that the field is non-empty and a valid email, stores the trimmed address in
 * GlobalVariable.emailID and calls ForgotPassword. serverResponse then shows a toast, an alert, or
 * a confirmation dialog whose OK button returns to MainActivity. The host activity is published
 * through GlobalVariable.context, which the response handler uses for its toasts, dialogs and
 * casts.
 */
package com.zenvavan;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvavan.AsyncClasses.GetDataFromServer;
import com.zenvavan.constant.GlobalVariable;
import com.zenvavan.constant.ShowMessageAlert;
import com.zenvavan.errorHandler.ExceptionHandler;
import com.zenvavan.utils.CheckEmailAddress;
import com.zenvavan.utils.CheckInternetConnection;
import com.zenvavan.utils.HideKeyboard;
import com.zenvavan.utils.HideTabhost;

import org.json.JSONObject;

public class ForgotPasswordFragment extends Fragment {
	String result;
	EditText edTxtEmail;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the view for this fragment
		View view = inflater.inflate(R.layout.forgot_password, null);
		// Replaces the process-wide default handler on every view creation.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
				getActivity()));
		new HideKeyboard().keyboard(getActivity());
		GlobalVariable.context = getActivity();
		
		// Text for toolbar
		Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
		TextView title = (TextView)  toolbar.findViewById(R.id.toolbar_title);
		title.setText(R.string.forgotPassword);
		//Email text field
		edTxtEmail = (EditText) view.findViewById(R.id.edtxt_email);
		new HideTabhost().tabhost(view);
		//Back
		toolbar.setNavigationIcon(R.drawable.back_arrow);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back navigation restarts MainActivity with CLEAR_TOP and a frmScreen extra
				// naming this screen, then finishes the host activity.
				try {
					//start intent for Main Activity
					Intent iMain = new Intent(getActivity(),MainActivity.class);
					iMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					iMain.putExtra("frmScreen", "ForgotPassword");
					startActivity(iMain);
					getActivity().finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
		view.findViewById(R.id.btn_login).setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// The two checks are exclusive: an empty field shows emailAddressError and
					// skips the rest, while isValidEmail receives the untrimmed text and emailID
					// later stores the trimmed text.
					if (edTxtEmail.getText().toString().trim().length() == 0) {
						new ShowMessageAlert()
								.showAlert(getActivity().getResources()
										.getString(R.string.emailAddressError), getActivity());
					} 
					if(edTxtEmail.getText().toString().trim().length() > 0){
					if(CheckEmailAddress.isValidEmail(edTxtEmail.getText().toString())){
					// emailID is set only when a network is available, just before the
					// ForgotPassword call.
					if (new CheckInternetConnection()
							.isNetworkAvailable(getActivity())) {
						GlobalVariable.emailID = edTxtEmail.getText().toString().trim();
						new GetDataFromServer().callAPI("ForgotPassword",
								getActivity());
					} else
						// Show alert.
						new ShowMessageAlert().showNetworkAlert(getActivity());
					}else
						new ShowMessageAlert().showAlert(getActivity().getResources()
										.getString(R.string.validEmailAddressError), getActivity());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		return view;
	}
	
	// Set on response.
		public void serverResponse(String response) {
			try {

				JSONObject mainJson = new JSONObject(response);

				// A message equal to the text null is checked before ResponseCode and toasts
				// whatever the code; code -1 shows the message as an alert, and every other code
				// is treated as success.
				if (mainJson.getString("ResponseMessage").trim()
						.equalsIgnoreCase("null"))
					// Display the message
					Toast.makeText(GlobalVariable.context,
							mainJson.getString("ResponseMessage"),
							Toast.LENGTH_LONG).show();
				else if (mainJson.getString("ResponseCode").trim()
						.equalsIgnoreCase("-1"))
					// Display the message
					new ShowMessageAlert().showAlert(mainJson
							.getString("ResponseMessage"), (Activity) GlobalVariable.context);
				else
					new AlertDialog.Builder(GlobalVariable.context)
							.setTitle(R.string.clickCleanClothes)
							.setMessage(R.string.passSent)
							.setNegativeButton(android.R.string.ok,
									new DialogInterface.OnClickListener() {
										// OK starts MainActivity from the shared context with the
										// same flag and extra as the back button, but does not
										// finish the current activity.
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											Intent iMain = new Intent(GlobalVariable.context, MainActivity.class);
											iMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											iMain.putExtra("frmScreen", "ForgotPassword");
											GlobalVariable.context.startActivity(iMain);
										}
									}).show();

			} catch (Exception e) {
				e.printStackTrace();
				// A malformed reply or a missing ResponseMessage or ResponseCode key throws into
				// this block and shows the unhandled alert.
				new ShowMessageAlert().showUnhandledAlert((Activity) GlobalVariable.context);
			}

		}
		/**
		 * Runs after onCreateView returns, so setupParent sees the whole inflated hierarchy.
		 */
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			// Set up touch listener for non-text box views to hide keyboard.
			new HideKeyboard().setupParent(view, getActivity());
		}
}
