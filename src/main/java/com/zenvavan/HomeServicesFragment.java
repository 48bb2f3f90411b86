/*
 * Runs the services screen, which has a postcode label with edit controls and an
 * ExpandableListView, held in GlobalVariable, with an information footer. When Prefs holds a
 * postcode, the screen shows it and requests the service list. A new postcode is checked with the
 * server, and a successful check stores it and requests the list again. Back, from the toolbar or
 * the device, returns to HomeActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes this screen.
 */
package com.zenvavan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenvavan.AsyncClasses.GetDataFromServer;
import com.zenvavan.Interface.ServiceCallback;
import com.zenvavan.constant.GlobalVariable;
import com.zenvavan.constant.ShowMessageAlert;
import com.zenvavan.models.CheckPostCodeForServiceResponse;
import com.zenvavan.utils.CheckInternetConnection;
import com.zenvavan.utils.HideKeyboard;
import com.zenvavan.utils.Prefs;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeServicesFragment extends FragmentActivity implements ServiceCallback {

	/**
	 * Holds the value returned by the last service list call.
	 */
	String result;
	private TextView tv_postal_code;
	private ImageButton edit_postalcode;
	private TextView txtVwInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.servicefragment);
		new HideKeyboard().keyboard(this);
		// The postcode dialog's network check and alert, and the reply's alert, read these two
		// globals, so both must point at this screen.
		GlobalVariable.context=this;
		GlobalVariable.activity=this;

		Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
		TextView toolbarTitle=(TextView)toolbar.findViewById(R.id.toolbar_title);
		toolbarTitle.setText(R.string.services);

		tv_postal_code = (TextView) findViewById(R.id.tv_postal_code);

		edit_postalcode = (ImageButton) findViewById(R.id.edit_postalcode);
		edit_postalcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPostalDialog();
			}
		});
		tv_postal_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPostalDialog();
			}
		});
			GlobalVariable.expandableListView=(ExpandableListView)findViewById(R.id.expListService);
			// Inflate the footer
			LayoutInflater layoutInflater = getLayoutInflater();
			// Inflated with the list as parent but not attached, so the list's layout params
			// apply.
			View footerView = layoutInflater.inflate(R.layout.explistviewfooter, GlobalVariable.expandableListView, false);
			LinearLayout linearLayout =(LinearLayout)footerView.findViewById(R.id.footer_layout);
		    txtVwInfo =(TextView) footerView.findViewById(R.id.txtVwInfo);
            txtVwInfo.setText(getResources().getText(R.string.createServInfo));
			// Adds the footer's inner layout, not the inflated root, to the shared list.
			GlobalVariable.expandableListView.addFooterView(linearLayout);
			// Without a stored postcode, no list is requested until the user enters one.
			if (Prefs.getPostalCode(getApplicationContext())!=null)
			{
				tv_postal_code.setText(Prefs.getPostalCode(getApplicationContext()));
				getserviceList();
			}
		toolbar.setNavigationIcon(R.drawable.back_arrow);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					startActivity(new Intent(HomeServicesFragment.this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					finish();
				}
				catch (Exception e){
					e.printStackTrace();
				}
			}
		});
	}
	public void getserviceList()
	{
		CheckInternetConnection internetConnection=new CheckInternetConnection();
		if (internetConnection.isNetworkAvailable(this))
		{
			// Uses the two-argument callAPI and keeps its return value in result.
			result = new GetDataFromServer().callAPI("GetListService_V1", this);
		}
		else {

			new ShowMessageAlert().showNetworkAlert(this);
		}
	}
	@Override
	public void onFailure() {
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The default back handling runs first, and then HomeActivity is started and the screens
		// above it are cleared.
		startActivity(new Intent(HomeServicesFragment.this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

		finish();
	}
	/**
	 * Shows the same sized, borderless postcode dialog as the home screen. Here Save accepts only
	 * trimmed postcodes of 6 to 9 characters, and it always asks the server to send an e-mail.
	 */
	public void openPostalDialog() {
		try {
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.postal_code_dialog);
			int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
			int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.50);
			dialog.getWindow().setLayout(width, height);

			final EditText et_postal_code = (EditText) dialog.findViewById(R.id.et_postal_code);
			dialog.findViewById(R.id.save_postalcode).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (new CheckInternetConnection().isNetworkAvailable(GlobalVariable.activity)) {
						// Example: "AB12 3CD" is 8 characters and is sent; "AB1" is 3 characters
						// and shows the postcodeError toast.
						if (et_postal_code.getText().toString().trim().length() >= 6 && et_postal_code.getText().toString().trim().length() <= 9) {
							getAreaCode(et_postal_code.getText().toString().trim(),true);
							hideKeyboard(et_postal_code);
							dialog.dismiss();
						} else {
							Toast.makeText(getApplicationContext(), GlobalVariable.context.getString(R.string.postalCodeError), Toast.LENGTH_SHORT).show();
						}
					} else {
						new ShowMessageAlert().showNetworkAlert(GlobalVariable.activity);
						hideKeyboard(et_postal_code);
						dialog.dismiss();
					}

				}
			});

			dialog.findViewById(R.id.imageView_close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideKeyboard(et_postal_code);
					dialog.dismiss();
				}
			});
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Posts the postcode check with request code 0. A JSONException is printed, and then no
	 * request is sent.
	 */
	private void getAreaCode(String postCode,boolean isSendEmail) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("PostCodeNo", postCode);
			jsonObject.put("IsSendEmail", isSendEmail);

			new GetDataFromServer().callAPI("CheckPostCodeForService", GlobalVariable.context, this, jsonObject, 0);


		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	public void hideKeyboard(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}


	/**
	 * Every reply is read as a postcode check, whatever its request code.
	 */
	@Override
	public void onSuccessResponse(String result, int requestCode) {
		CheckPostCodeForServiceResponse response = new Gson().fromJson(result, CheckPostCodeForServiceResponse.class);
		if (response.getResponsePacket() != null) {
			tv_postal_code.setText(response.getResponsePacket().get(0).getPostCodeNo());
			Prefs.setAreaCode(response.getResponsePacket().get(0).getAreaID(), getApplicationContext());
			Prefs.setPostalCode("" + response.getResponsePacket().get(0).getPostCodeNo(), getApplicationContext());
			Log.e("PostalCode", result);
			// After the new postcode and area are stored, the service list is requested again for
			// them.
			getserviceList();
		} else {
			// A null packet shows the server's message on the shared context, cast to Activity.
			new ShowMessageAlert().showAlert(response.getResponseMessage(), (Activity) GlobalVariable.context);
		}
	}
}
