/*
 * Settings screen that shows the current community name and opens other screens: community
 * selection, profile editing, password change and, only when isLandlord is true, past reminders.
 * It also offers a confirmed logout. Button handlers are reached through click listeners attached
 * when ButterKnife.bind runs in onCreate. The password button's visibility is decided once in
 * onCreate, while the community title and the reminders button are recomputed in onResume, each
 * time the screen comes back to the foreground.
 */
package com.ralrator.thearchhive.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.internal.LinkedTreeMap;
import com.ralrator.thearchhive.R;
import com.ralrator.thearchhive.managers.DataManager;

public class SettingsActivity extends Activity {
    String TAG = "Settings Tab Activity";
    Context context;
    DataManager dataManager;
    ActionBar actionBar;

    @BindView(R.id.txt_communityTitle)
    TextView txt_communityTitle;
    @BindView(R.id.btnSelectCommunity)
    Button btnMngCommunity;
    @BindView(R.id.btnEditProfile)
    Button btnEditProfile;
    @BindView(R.id.btnLogout)
    Button btnLogout;
    @BindView(R.id.btnChangePassword)
    Button btnChangePassword;
    @BindView(R.id.btnReminders)
    Button btnReminders;
    AlphaAnimation btnAnimation;

    ////////////////////////////////
    // Setting up Activity //
    ////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Inject
        ButterKnife.bind(this);
        context = this;
        btnAnimation = new AlphaAnimation(1f, 0.6f);
        dataManager = new DataManager(context);
        actionBar = getActionBar();
        // Sets the Action bar to have a back button
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // When isFBLogin is true the change-password button is hidden; this is checked only here,
        // not on resume.
        if (dataManager.isFBLogin()) {
            btnChangePassword.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // User info is re-read on every resume, so values stored while another screen was on top
        // appear on return. Without the comName key, the title is blanked and hidden rather than
        // left showing an old name.
        LinkedTreeMap userInfo = dataManager.getUserInfo();
        if (userInfo.containsKey("comName")) {
            txt_communityTitle.setText(userInfo.get("comName").toString());
            txt_communityTitle.setVisibility(View.VISIBLE);
        } else {
            txt_communityTitle.setText("");
            txt_communityTitle.setVisibility(View.GONE);
        }
        // The reminders button is offered only when isLandlord is true, and it is re-evaluated on
        // every resume.
        if (dataManager.isLandlord()) {
            btnReminders.setVisibility(View.VISIBLE);
        } else {
            btnReminders.setVisibility(View.GONE);
        }

    }

    ////////////////////////////
    // Necessary Functions //
    ////////////////////////////
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        // Returning true marks the item as handled once going back has been triggered.
        return true;
    }

    ////////////////////////////
    // Button Functions //
    ////////////////////////////
    @OnClick(R.id.btnSelectCommunity)
    void manageCommunityPressed() {
        startActivity(new Intent(context, BuildingsActivity.class));
    }

    @OnClick(R.id.btnEditProfile)
    void editProfilePressed() {
        Intent intent = new Intent(context, RegistrationActivity.class);
        // Both extras are strings, not booleans. isEdit is "true" for this button and for the
        // password button alike, so isProfileEdit ("true" here, "false" below) is the only extra
        // that differs between the two.
        intent.putExtra("isEdit", "true");
        intent.putExtra("isProfileEdit", "true");
        startActivity(intent);
    }

    @OnClick(R.id.btnChangePassword)
    void changePasswordPressed() {
        Intent intent = new Intent(context, RegistrationActivity.class);
        intent.putExtra("isEdit", "true");
        intent.putExtra("isProfileEdit", "false");
        startActivity(intent);
    }

    @OnClick(R.id.btnReminders)
    void remindersPressed() {
        Intent intent = new Intent(context, ScheduleActivity.class);
        // Type "Reminder" makes ScheduleActivity.isReminder true, so that screen titles itself
        // Past Reminders and requests the reminders URL.
        intent.putExtra("Type", "Reminder");
        startActivity(intent);
    }

    @OnClick(R.id.btnLogout)
    void logoutPressed() {
        // ALERT for Logout.
        AlertDialog.Builder adLogout = new AlertDialog.Builder(context);

        adLogout.setTitle(context.getResources().getString(R.string.adTitleLogout));
        adLogout.setMessage(context.getResources().getString(R.string.adMsgLogout));

        // If Yes is pressed, logout
        adLogout.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dataManager.logoutUser();
            }
        });

        adLogout.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {    // Canceled.
            }
        });
        adLogout.show();
    }

}
