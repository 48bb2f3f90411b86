/*
 * Parses the service list JSON into group titles, service IDs and, for each title, parallel lists
 * of packed item strings, cloth type IDs and counts. It then installs an ExpandableListAdapter on
 * the global list view. A listener on that view keeps at most one group expanded. When the JSON is
 * null, nothing is built, and any parse error is printed with the list left as it was.
 */
package com.zenvavan.expListAdapter;

import android.app.Activity;
import android.util.Log;
import android.widget.ExpandableListView;

import com.zenvavan.constant.GlobalVariable;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExpandableListClass {
    /**
     * This field is static, so it keeps its value across later calls and list rebuilds. A value of
     * -1 means no group has been expanded yet.
     */
    private static int lastExpandedPosition = -1;

    public static void setExpandableListView(String json, Activity activity, String frm_cls) {

        Log.e("GetListService", String.valueOf(json));
        if (json != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);

                HashMap<String, List<String>> listDataChild;
                HashMap<String, List<String>> listItemsId;
                HashMap<String, List<String>> listItemCount;
                ArrayList<String> listDataHeader = new ArrayList<String>();
                ArrayList<String> serviceID = new ArrayList<String>();

                listDataChild = new HashMap<String, List<String>>();
                listItemsId = new HashMap<String, List<String>>();
                listItemCount = new HashMap<String, List<String>>();

                JSONArray jsonArray = jsonObject
                        .getJSONArray("ResponsePacket");
                // The quantities of every item in every group are summed into the basket count.
                // For example, counts of 1 and 2 in one group and 3 in another give 6.
                int itemcount = 0;
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject serviceEntry = (JSONObject) jsonArray.get(i);
                    JSONObject serviceType = serviceEntry
                            .getJSONObject("ServiceType");
                    // The title and ID lists grow together, so the same index refers to the same
                    // service.
                    listDataHeader.add(serviceType.getString("Title"));
                    serviceID.add(serviceType.getString("ID"));
                    JSONArray ClothTypeList = serviceEntry
                            .getJSONArray("ClothTypeList");

                    List<String> list = new ArrayList<String>();
                    List<String> itemIds = new ArrayList<String>();
                    List<String> itemCounts = new ArrayList<String>();
                    for (int j = 0; j < ClothTypeList.length(); j++) {
                        JSONObject Cloth = (JSONObject) ClothTypeList.get(j);

                        // The ".00" pattern keeps two decimals and no forced integer digit. For
                        // example, 12.5 becomes "12.50" and 0.5 becomes ".50".
                        double price = Double.parseDouble(Cloth.getString("Price"));
                        DecimalFormat decimalFormat = new DecimalFormat(".00");
                        // The fields are joined with "ï" in the order that
                        // ExpandableListAdapter.getChildView splits them. A field containing "ï"
                        // would shift the split.
                        list.add(Cloth.getString("Title") + "ï" + decimalFormat.format(price) + "ï"
                                + Cloth.getString("ItemCount")+"ï"+Cloth.getString("Decription")+"ï"+Cloth.getString("Picture"));
                        // A non-integer ItemCount throws, and then no adapter is set.
                        itemcount = itemcount + Integer.parseInt(""
                                + Cloth.getString("ItemCount"));

                        itemCounts.add(Cloth.getString("ItemCount"));
                        itemIds.add(Cloth.getString("ID"));
                    }

                    // The maps are keyed by title. A repeated title replaces the earlier group's
                    // lists, so both groups show the later lists.
                    listDataChild.put(listDataHeader.get(i), list); // Header,
                    // Child
                    // data
                    listItemsId.put(listDataHeader.get(i), itemIds);

                    listItemCount.put(listDataHeader.get(i), itemCounts);
                }
                ExpandableListAdapter listAdapter = new ExpandableListAdapter(
                        activity, listDataHeader, listDataChild, frm_cls, serviceID, listItemsId, listItemCount, itemcount);

                // setting list adapter
                GlobalVariable.expandableListView.setAdapter(listAdapter);

                // This listener will keep only one group expanded at a time
                GlobalVariable.expandableListView
                        .setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                            @Override
                            public void onGroupExpand(int groupPosition) {
                                // Expanding a different group collapses the one opened before it.
                                // For example, opening 0 and then 2 collapses 0 and records 2.
                                if (lastExpandedPosition != -1
                                        && groupPosition != lastExpandedPosition) {
                                    GlobalVariable.expandableListView
                                            .collapseGroup(lastExpandedPosition);
                                }
                                lastExpandedPosition = groupPosition;
                            }

                        });

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
