/*
 * Supplies service, payment and about-page URLs. getAPI maps fixed key names to addresses, and the
 * two payment endpoints can be overridden through JVM system properties. getAboutUs and getBaseUrl
 * ignore their Context and read system properties, falling back to built-in live addresses.
 */
package com.zenvavan.constant;

import android.content.Context;

public class APIFile {
    private String Live_URL = "https://laundry-live.example/api/ClothService";

    private String Demo_URL = "https://laundry-demo.example/laundry/api/ClothService";

    public String getAPI(String apiName) {
        // Unknown key names fall through the switch and return an empty string.
        switch (apiName) {
            case "getURL":
                return "https://laundry-demo.example/laundry/api/ClothService/";
            case "worldPay":
                return System.getProperty("gateway.tokens", "https://api.worldpay.com/v1/tokens");
            case "makePayment":
                return System.getProperty("gateway.orders", "https://api.worldpay.com/v1/orders");
            case "aboutUs":
                return "http://laundry-live.example/aboutus.html";
            case "aboutUsTest":
                return "http://laundry-demo.example/laundry/aboutus.html";

        }
        return "";
    }


    public String getAboutUs(Context context) {
        return System.getProperty("clothservice.aboutUs", "http://laundry-live.example/aboutus.html");
    }

    public String getBaseUrl(Context context) {
        return System.getProperty("clothservice.url", Live_URL);
    }
}
