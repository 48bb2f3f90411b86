package com.zenvavan.constant;

import android.content.Context;

public class APIFile {
    private String Live_URL = "http://laundry-live.example/api/ClothService";

    private String Demo_URL = "http://laundry-demo.example/laundry/api/ClothService";

    public String getAPI(String apiName) {
        switch (apiName) {
            case "getURL":
                return "http://laundry-demo.example/laundry/api/ClothService/";
            case "worldPay":
                return "https://api.worldpay.com/v1/tokens";
            case "makePayment":
                return "https://api.worldpay.com/v1/orders";
            case "aboutUs":
                return "http://laundry-live.example/aboutus.html";
            case "aboutUsTest":
                return "http://laundry-demo.example/laundry/aboutus.html";

        }
        return "";
    }


    public String getAboutUs(Context context) {
        return "http://laundry-live.example/aboutus.html";
    }

    public String getBaseUrl(Context context) {
        return Live_URL;
    }
}
