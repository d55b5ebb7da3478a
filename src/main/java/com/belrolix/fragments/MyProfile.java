/*
 * Shows the user's profile in four editable fields and sends changes back to the server.
 * onCreateView requests the profile, and onResponse fills the fields from the parsed user; the
 * gender field can also be set from a fixed list through a dialog. The update tap runs validate
 * and then posts the trimmed values. A successful update replaces this fragment with OfferWall1
 * through Utils.replaceWithoutStack. Both requests show pd, which onResponse dismisses before it
 * looks at the reply.
 */
package com.belrolix.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrolix.R;
import com.belrolix.models.Model_User;
import com.belrolix.parser.Parser;
import com.belrolix.rechargeapp.Global;
import com.belrolix.server.ConnectingWeb;
import com.belrolix.server.Response;
import com.belrolix.server.ResponseListener;
import com.belrolix.utility.Consts;
import com.belrolix.utility.Utils;

public class MyProfile extends Fragment implements ResponseListener {

    TextView tvNameLabel, tvAgeLabel, tvLocationLabel, tvGender, tvUpdate, tvHeading, tvInfo;
    EditText txtName, txtAge, txtLocation, txtGender;
    RelativeLayout layUpdate;
    ImageView imgArrowAge, imgArrowGender, imgArrowLocation;
    /**
     * Last parsed profile. It is set only by a successful display reply and is read by setUserData
     * right after.
     */
    Model_User user;
    ProgressDialog pd;

    public String getCustomTag() {
        return "MyProfile";
    }

    public void removeThisFragment() {
        OfferWall1 wall = new OfferWall1();
        Utils.replaceWithoutStack(getFragmentManager(), wall, wall.getCustomTag());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.my_profile, null);
        initView(v);
        layUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.flurryLog("MyProfile- update button clicked");
                updateProfileinfo();
            }
        });

        imgArrowGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.flurryLog("MyProfile- gender button clicked");
                genderDialog();
            }
        });
        getProfileinfo();
        return v;
    }

    public void genderDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Select Gender :");
        builder.setCancelable(true);
        // item is the tapped position in Consts.genderList, so the field receives that same array
        // entry.
        builder.setItems(Consts.genderList, new DialogInterface.OnClickListener() {


            public void onClick(DialogInterface dialog, int item) {
                txtGender.setText(Consts.genderList[item]);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void initView(View v) {
        txtName = (EditText) v.findViewById(R.id.txtName);
        txtAge = (EditText) v.findViewById(R.id.txtAge);
        txtGender = (EditText) v.findViewById(R.id.txtGender);
        txtLocation = (EditText) v.findViewById(R.id.txtLocation);
        imgArrowAge = (ImageView) v.findViewById(R.id.imgArrowAge);
        imgArrowGender = (ImageView) v.findViewById(R.id.imgArrowGender);
        imgArrowLocation = (ImageView) v.findViewById(R.id.imgArrowLocation);
        layUpdate = (RelativeLayout) v.findViewById(R.id.layUpdate);
        tvHeading = (TextView) v.findViewById(R.id.txtview_myprofile);
        tvInfo = (TextView) v.findViewById(R.id.tvInfo);
        tvUpdate = (TextView) v.findViewById(R.id.tvUpdate);
        tvNameLabel = (TextView) v.findViewById(R.id.tvNameLabel);
        tvLocationLabel = (TextView) v.findViewById(R.id.tvLocationLabel);
        tvAgeLabel = (TextView) v.findViewById(R.id.tvAgeLabel);
        tvGender = (TextView) v.findViewById(R.id.tvGenderLabel);
        tvHeading.setTextSize(Global.getTextSizeMedium());
        tvInfo.setTextSize(Global.getTextSizeSmall());
        tvUpdate.setTextSize(Global.getTextSizeMedium());
        tvNameLabel.setTextSize(Global.getTextSizeSmall());
        tvLocationLabel.setTextSize(Global.getTextSizeSmall());
        tvAgeLabel.setTextSize(Global.getTextSizeSmall());
        tvGender.setTextSize(Global.getTextSizeSmall());
        tvHeading.setTypeface(Global.getFontBold());
        tvInfo.setTypeface(Global.getFontRegular());
        tvUpdate.setTypeface(Global.getFontBold());
        tvNameLabel.setTypeface(Global.getFontBold());
        tvLocationLabel.setTypeface(Global.getFontBold());
        tvAgeLabel.setTypeface(Global.getFontBold());
        tvGender.setTypeface(Global.getFontBold());
    }

    private void updateProfileinfo() {
        if (validate()) {
            // Offline, validation can still pass, but nothing is sent and no message is shown.
            if (Utils.checkInternet(getActivity())) {
                pd = new ProgressDialog(getActivity());
                pd.setMessage(getResources().getString(R.string.loading));
                pd.setCanceledOnTouchOutside(false);
                pd.show();
                // Values are trimmed here, as validate checks them.
                String name = txtName.getText().toString().trim();
                String age = txtAge.getText().toString().trim();
                String location = txtLocation.getText().toString().trim();
                String gender = txtGender.getText().toString().trim();
                // The argument order here is name, location, age, gender, which differs from the
                // order of the fields read above.
                ConnectingWeb.updateProfile(name, location, age, gender, this, REQUEST_UPDATE_PROFILE);
            }
        }
    }

    private void getProfileinfo() {
        // Offline, nothing is requested and the fields keep whatever the layout gave them.
        if (Utils.checkInternet(getActivity())) {
            pd = new ProgressDialog(getActivity());
            pd.setMessage(getResources().getString(R.string.loading));
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            ConnectingWeb.getProfileInfo(this, REQUEST_DISPLAY_PROFILE);
        }
    }

    private void setUserData() {
        // Reads user without a null check, so it relies on onResponse having just assigned a
        // parsed user.
        txtName.setText(user.getName());
        txtAge.setText(user.getAge());
        txtLocation.setText(user.getLocation());
        txtGender.setText(user.getGender());
    }

    /**
     * Checks the trimmed fields in the order name, age, location, gender and reports only the
     * first blank one. For a filled name and a blank age, s becomes "Age", the toast reads "Age
     * cannot be left blank", and location and gender are not checked.
     */
    private boolean validate() {
        boolean flag = false;
        String s = "";
        if (txtName.getText().toString().trim().length() == 0) {
            s = "Name";
        } else if (txtAge.getText().toString().trim().length() == 0) {
            s = "Age";
        } else if (txtLocation.getText().toString().trim().length() == 0) {
            s = "Location";
        } else if (txtGender.getText().toString().trim().length() == 0) {
            s = "Gender";
        }
        // An empty s means every field had text, so only then is flag set to true.
        if (s.length() == 0) {
            flag = true;
        } else {
            Global.showToast(s + " cannot be left blank");
        }

        return flag;
    }

    @Override
    public void onResponse(Response r, int rid) {
        if (pd != null && pd.isShowing())
            pd.dismiss();
        // A null reply, or one without data, only closes the dialog.
        if (r != null && r.getData() != null) {
            // Any update reply that carries data shows its message; only a successful update
            // leaves the screen, so a failed one keeps the edits for another try, and only while
            // the screen is still shown.
            if (rid == REQUEST_UPDATE_PROFILE) {
                Utils.getMessage(r.getData());
                if (Utils.isSuccess(r.getData()) && isAdded())
                    removeThisFragment();
            } else if (rid == REQUEST_DISPLAY_PROFILE) {
                // A failed display reply shows its message and leaves the fields untouched.
                if (Utils.isSuccess(r.getData())) {
                    user = Parser.mParserUserInfo(r.getData());
                    setUserData();
                } else {
                    Utils.getMessage(r.getData());
                }
            }
        }

    }
}
