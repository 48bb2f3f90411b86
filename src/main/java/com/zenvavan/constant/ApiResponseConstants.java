/*
 * Holds two shared string keys, for postcode and area ID.
 */
package com.zenvavan.constant;

public class ApiResponseConstants {
    public static final String POSTAL_CODE = "Postcode";
    public static final String AREA_ID = "AreaID";

}
