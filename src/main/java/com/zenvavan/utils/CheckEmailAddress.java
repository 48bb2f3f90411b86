package com.zenvavan.utils;

import android.text.TextUtils;
import android.util.Patterns;

public class CheckEmailAddress {

    /**
     * Static, but callers also reach it through an instance.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
}
