package com.zenvavan.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvavan.constant.ApiResponseConstants;

/**
 * Static accessors over the "Pref" preferences that the screens also read directly. The postal
 * code is null until one is saved and after setPostalCode(null, ..); the area code is 0 until set.
 */
public class Prefs {

    private static final String PREF_NAME = "Pref";
    private static final String POSTAL_CODE = ApiResponseConstants.POSTAL_CODE;
    private static final String AREA_CODE = ApiResponseConstants.AREA_ID;
    private static final String INVITE_AMOUNT = "InviteAmount";
    private static final String INVITE_CODE = "InviteCode";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getPostalCode(Context context) {
        return getPrefs(context).getString(POSTAL_CODE, null);
    }

    /**
     * A null value removes the key, so getPostalCode answers null again.
     */
    public static void setPostalCode(String postalCode, Context context) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        if (postalCode == null) {
            editor.remove(POSTAL_CODE);
        } else {
            editor.putString(POSTAL_CODE, postalCode);
        }
        editor.commit();
    }

    public static int getAreaCode(Context context) {
        return getPrefs(context).getInt(AREA_CODE, 0);
    }

    public static void setAreaCode(int areaCode, Context context) {
        getPrefs(context).edit().putInt(AREA_CODE, areaCode).commit();
    }

    public static String getInviteAmount(Context context) {
        return getPrefs(context).getString(INVITE_AMOUNT, "0");
    }

    public static void setInviteAmount(String inviteAmount, Context context) {
        getPrefs(context).edit().putString(INVITE_AMOUNT, inviteAmount).commit();
    }

    public static String getInviteCode(Context context) {
        return getPrefs(context).getString(INVITE_CODE, "");
    }

    public static void setInviteCode(String inviteCode, Context context) {
        getPrefs(context).edit().putString(INVITE_CODE, inviteCode).commit();
    }
}
