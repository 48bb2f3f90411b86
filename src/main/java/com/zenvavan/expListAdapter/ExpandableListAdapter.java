/*
 * Adapter for a two-level list: each group is a service type, and each child is a clothing item
 * whose display fields are packed into one string. The three maps are keyed by group title and
 * hold parallel lists, so index i in each list describes the same item. Tapping an item fires
 * AddToCartTask, which posts one unit to the cart API. The task hands its result back through the
 * fields selectedTextView and grpPosition and through global state, then updates the row, the
 * cached count list and the shared cart badge. Tapping the info button opens a dialog with the
 * item's description and picture.
 */
package com.zenvavan.expListAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvavan.CreateFragment;
import com.zenvavan.R;
import com.zenvavan.constant.APIFile;
import com.zenvavan.constant.GlobalVariable;
import com.zenvavan.constant.ShowMessageAlert;
import com.zenvavan.utils.CheckInternetConnection;
import com.zenvavan.utils.Prefs;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExpandableListAdapter extends BaseExpandableListAdapter {
    private Context _context;
    private List<String> _listDataHeader; // header titles
    // child data in format of header title, child title
    private HashMap<String, List<String>> _listDataChild;
    /**
     * Cloth type IDs, in the same order as the child strings for each group title.
     */
    private HashMap<String, List<String>> listItemsId;
    /**
     * Per-item quantities as strings, in the same order as the children. onPostExecute overwrites
     * an entry so that a recycled row shows the new count.
     */
    private HashMap<String, List<String>> listItemCount;
    /**
     * Set by the click listener just before AddToCartTask runs, and read in onPostExecute. A
     * second tap before the first reply arrives replaces both values.
     */
    TextView selectedTextView;
    int grpPosition;
    /**
     * Service type IDs indexed by group position, not by title.
     */
    ArrayList<String> serviceID = new ArrayList<String>();
    String frm_cls;
    SharedPreferences sharedPreferences;
    public ExpandableListAdapter(Activity context, List<String> listDataHeader,
                                 HashMap<String, List<String>> listChildData, String frm_cls, ArrayList<String> serviceID, HashMap<String, List<String>> listItemsId, HashMap<String, List<String>> listItemCount, int basketCount) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
        this.listItemsId = listItemsId;
        this.serviceID = serviceID;
        this.frm_cls=frm_cls;
        this.listItemCount=listItemCount;
        sharedPreferences =_context.getSharedPreferences("Pref", Context.MODE_PRIVATE);
        // The summed item count is passed as text to a newly created CreateFragment.
        new CreateFragment().setBasketCount(""+basketCount);
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .get(childPosititon);
    }

    /**
     * Looks up the cloth type ID with the same group-title-then-index path that getChild uses.
     */
    public Object getItemId(int groupPosition, int childPosititon) {
        return this.listItemsId.get(this._listDataHeader.get(groupPosition))
                .get(childPosititon);
    }

    /**
     * Returns the cached quantity string, which onPostExecute may have updated since the list was
     * built.
     */
    public Object getItemCount(int groupPosition, int childPosititon) {
        return this.listItemCount.get(this._listDataHeader.get(groupPosition))
                .get(childPosititon);
    }

    /**
     * Ids are plain positions, which matches hasStableIds returning false.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final String childText = (String) getChild(groupPosition, childPosition);
        final String str_itemCount = (String) getItemCount(groupPosition, childPosition);

        // get stored values into array
        String[] dataStr = childText.split("ï");
        // The child string holds five fields separated by "ï": title, price, count, description
        // and picture URL. They are built in that order by ExpandableListClass.
        final String childTitle=dataStr[0];
        final String childPrice=dataStr[1];
        final String childItemCount=dataStr[2];
        final String childDesc=dataStr[3];
        final String childImage=dataStr[4];

        // A recycled row is reused as it is, so every view below must be reset for this child.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.explistitem, null);
        }

        TextView txtListChild = (TextView) convertView
                .findViewById(R.id.textView1);
        TextView txtListChildPrice = (TextView) convertView
                .findViewById(R.id.textView2);
        final TextView txtListChildCount = (TextView) convertView
                .findViewById(R.id.textView3);

        // The tag holds the child index, which onPostExecute later parses to find which count
        // entry to update.
        txtListChild.setTag(childPosition);
        txtListChild.setText(childTitle);
        txtListChildPrice.setText("\u00A3" + childPrice);
        // A count of "3" shows as "x3", while "0" clears the text so an old value from a recycled
        // row does not stay visible.
        if(!str_itemCount.equalsIgnoreCase("0"))

            txtListChildCount.setText("x"+str_itemCount);
        else
            txtListChildCount.setText("");
        txtListChildCount.setTag(childPosition);
        // For "frmServiceMain", in any case, visibility is left as the layout has it. Every other
        // caller forces the count to be visible.
        if(frm_cls.equalsIgnoreCase("frmServiceMain")){}
        else{
            txtListChildCount.setVisibility(View.VISIBLE);
        }


        // Refreshed on each bind so the click listener sees the stored login. A missing key gives
        // "", which the listener treats as not logged in.
        GlobalVariable.customerID=sharedPreferences.getString("CustomerID","");

        // add item to cart on click
        LinearLayout innerLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);

        // The second setTag replaces the first, so the layout's tag ends up holding the child
        // position.
        innerLayout.setTag(""+groupPosition);
        innerLayout.setTag(childPosition);
        innerLayout.setOnClickListener(clickLinearLayout(txtListChildCount,groupPosition, childPosition));

        /*info image onClick*/
        View img_infoBtn = convertView.findViewById(R.id.infoImgBtn);
        img_infoBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                openInfoDialog(childTitle,childDesc,childImage);
            }
        });

        return convertView;
    }

    /**
     * Builds and shows a dialog with the title, the description and the picture. Any exception is
     * printed and no dialog appears.
     */
    void openInfoDialog(String str_title,String desc,String str_imageUrl){
        try{
//OPEN POPUP BOX
            final Dialog dialog = new Dialog(_context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.custominfodialog);

            int screenWidth=_context.getResources().getDisplayMetrics().widthPixels;
            int screenHeight=_context.getResources().getDisplayMetrics().heightPixels;
            // The dialog takes 90% of the screen width and the full height. For example, 1080
            // pixels wide gives 972.
            int dialogWidth = (int) (screenWidth*0.90);
            int dialogHeight = screenHeight;

            dialog.getWindow().setLayout(dialogWidth, dialogHeight);

            TextView tv_title=(TextView)dialog.findViewById(R.id.dialogTitle);
            TextView tv_matter=(TextView)dialog.findViewById(R.id.dialogMatter);

            ImageView iv = (ImageView) dialog.findViewById(R.id.dialogItem);
            // A URL other than the fixed one makes the image visible. Any URL ending in
            // "no_images.png" then hides it, and this second check wins because it runs later.
            if(!str_imageUrl.equals("http://images.example/CleanClothes/Upload/ItemType/no_images.png")){
                iv.setVisibility(View.VISIBLE);
            }

            if (str_imageUrl.endsWith("no_images.png")){
                iv.setVisibility(View.GONE);
            }
            LoadingImagewithPicasso(str_imageUrl, iv);

            tv_title.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.cornerdialogblue));
            tv_matter.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.cornerdialogwhite));
            tv_matter.setMovementMethod(new ScrollingMovementMethod());

            tv_title.setText(str_title);
            // The description is shown only when it is neither null nor the literal text "null",
            // in any case. Otherwise the layout's default text stays.
            if(desc!=null){
                if(!desc.equalsIgnoreCase("null")) {
                    tv_matter.setText(desc);
                }
            }

            View close = dialog.findViewById(R.id.imageView_close);

            close.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            dialog.show();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Each row gets its own listener that captures that row's count view and its positions.
     */
    View.OnClickListener clickLinearLayout(final TextView textView, final int groupPosition, final int childPosition) {
        return new View.OnClickListener() {

            public void onClick(View v) {
                try{
                    // With no customer ID, only a login prompt is shown and nothing is sent.
                    if(GlobalVariable.customerID.length()==0){
                        new AlertDialog.Builder(_context)
                                .setTitle(R.string.clickCleanClothes)
                                .setMessage(R.string.loginFirst)
                                .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                    }else if(frm_cls.equalsIgnoreCase("frmServiceMain")){
                        // Opened from "frmServiceMain", items can only be browsed, so the user is
                        // sent to the create screen instead.
                        new AlertDialog.Builder(_context)
                                .setTitle(R.string.clickCleanClothes)
                                .setMessage(R.string.gotoCreate)
                                .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                    }else if(!frm_cls.equalsIgnoreCase("frmServiceMain")){
                        // add Item to Web API
                        try {
                            // These globals are read by AddToCartTask.doInBackground, not passed as
                            // parameters.
                            GlobalVariable.serviceTypeId=serviceID.get(groupPosition);
                            GlobalVariable.clothTypeId=(String) getItemId(groupPosition,childPosition);

                            // The request starts only when a network is available. Otherwise a
                            // network alert is shown on the global activity.
                            if(new CheckInternetConnection().isNetworkAvailable(_context)){
                                // These fields are how onPostExecute knows which row and which
                                // group to update.
                                selectedTextView=textView;
                                grpPosition=groupPosition;

                                new AddToCartTask().execute();
                            }else{
                                Activity activity= (Activity) GlobalVariable.context;
                                ShowMessageAlert gotoAlert=new ShowMessageAlert();
                                gotoAlert.showNetworkAlert(activity);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        };
    }

    /**
     * Adds one unit of the chosen item to the cart. The request body comes from the GlobalVariable
     * fields set in the click listener, and the reply updates the tapped row.
     */
    public class AddToCartTask extends AsyncTask<String, String, String> {
        ProgressDialog pdLoading;
        @Override
        public void onPreExecute() {
            // The blocking, non-cancelable dialog uses the global context rather than the
            // adapter's context.
            pdLoading =ProgressDialog.show(GlobalVariable.context, "", GlobalVariable.context.getResources().getString(R.string.pleaseWait));
            pdLoading.setCancelable(false);
            pdLoading.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try{
                JSONObject jsonObject=new JSONObject();
                // Id 0 and Quantity 1 add a single unit. AreaID comes from stored preferences.
                jsonObject.put("Id",0);
                jsonObject.put("CustomerID", GlobalVariable.customerID);
                jsonObject.put("ServiceTypeID",GlobalVariable.serviceTypeId);
                jsonObject.put("ClothTypeID", GlobalVariable.clothTypeId);
                jsonObject.put("Quantity",1);
                jsonObject.put("AreaID", Prefs.getAreaCode(GlobalVariable.context));
                jsonObject.put("Note","");

                APIFile apiFile=new APIFile();
                HttpURLConnection conn=null;
                String BaseURL=apiFile.getBaseUrl(_context);
                // The endpoint is the configured base URL with "/CartAddAndUpdate" appended.
                BaseURL=BaseURL+"/CartAddAndUpdate";
                URL url=new URL(BaseURL);
                conn=(HttpURLConnection)url.openConnection();
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestMethod("POST");
                // Both connecting and reading wait at most 20 seconds.
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(20000);

                //write data to connection
                OutputStreamWriter wr=new OutputStreamWriter(conn.getOutputStream());
                wr.write(jsonObject.toString());
                Log.e("Service Request", jsonObject.toString());
                wr.flush();

                StringBuilder sb=null;
                BufferedReader reader=null;
                int HttpResult = conn.getResponseCode();
                // The body is read only on HTTP 200. Each line is kept with a trailing "\n", which
                // JSON parsing ignores.
                if(HttpResult == HttpURLConnection.HTTP_OK){
                    reader=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {

                        sb.append(line + "\n");
                    }
                }

                reader.close();
                return sb.toString();
            }
            catch(Exception ex){
                // Any failure returns null, and onPostExecute then fails to parse it.
                pdLoading.dismiss();
                ex.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String json) {
            try{
                pdLoading.dismiss();
                // Expects a ResponsePacket array whose first element holds CartCount and
                // ItemCount. A null or malformed reply throws into the catch below.
                JSONObject jsonObject=new JSONObject(json);
                JSONArray responsePacket=jsonObject.getJSONArray("ResponsePacket");
                JSONObject cartInfo=(JSONObject) responsePacket.get(0);

                String cartCount=cartInfo.getString("CartCount");
                String itemCount=cartInfo.getString("ItemCount");

                SharedPreferences settings = _context.getSharedPreferences("Pref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                // The cart count is stored under "Pref" so other screens can read it.
                editor.putString("CartCount", cartCount);
                editor.commit();

                selectedTextView.setVisibility(View.VISIBLE);
                selectedTextView.setText("x"+itemCount);
                // The tag set in getChildView gives the child index. For example, tag 2 updates
                // the third count entry.
                int item_index=Integer.parseInt(selectedTextView.getTag().toString());
                String headerTitle = (String) getGroup(grpPosition);

                List<String> list =listItemCount.get(_listDataHeader.get(grpPosition));

                // The loop changes only the entry at item_index. The earlier entries are left as
                // they are.
                for(int i=0; i<=item_index;i++){
                    if(item_index==i){
                        list.set(i, itemCount);
                    }
                }
                // getGroup returns the same title used for the lookup above, so this stores the
                // updated list again under its own key.
                listItemCount.put(headerTitle, list);

                // The badge is made visible only for a nonzero count, but its text is always
                // updated.
                if(!cartCount.equalsIgnoreCase("0")){
                    GlobalVariable.tvCartCount.setVisibility(View.VISIBLE);
                }
                GlobalVariable.tvCartCount.setText(cartCount);

            }catch(Exception ex){
                // Both parse errors and earlier network failures end here with the network alert.
                ex.printStackTrace();
                Activity activity= (Activity) GlobalVariable.context;
                ShowMessageAlert gotoAlert=new ShowMessageAlert();
                gotoAlert.showNetworkAlert(activity);
            }
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The size of the child list stored under this group's title.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded,
                             View convertView, ViewGroup parent) {
        final String headerTitle = (String) getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.explistgroup, null);
        }

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.textView1);
        lblListHeader.setText(headerTitle);
        ImageView imgDropDown = (ImageView) convertView.findViewById(R.id.imgDropDown);
        // The arrow points up when the group is open and down when it is closed.
        if(isExpanded){
            imgDropDown.setImageResource(R.drawable.servicearrowup);
        }else{
            imgDropDown.setImageResource(R.drawable.servicearrowdown);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Loads the URL into the view with Picasso, showing the loading drawable until the image
     * arrives. Both callbacks do nothing.
     */
    private void LoadingImagewithPicasso(String str_Url, ImageView iv) {
        Picasso.with(_context)
                .load(str_Url)
                .placeholder(R.drawable.loading_animation)
                .into(iv, new Callback() {
                    @Override
                    public void onSuccess() {
                    }
                    @Override
                    public void onError() {
                    }
                });
    }

}
