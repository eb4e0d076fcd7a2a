/*
 * Shows the screen for a banned user. On creation it reads the stored user id, asks the server for
 * that user's status in the background and fills in the phone number and mailbox views from the
 * reply. Both buttons go through onClick: one dials a fixed number once the CALL_PHONE permission
 * is held, the other opens deleteActivity. If the permission is missing, a system request is
 * raised instead, and onRequestPermissionsResult starts the call again once it is granted.
 */
package com.evlavik.megadateapp.bannedActivities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evlavik.megadateapp.R;
import com.evlavik.megadateapp.api.Client;
import com.evlavik.megadateapp.api.Service;
import com.evlavik.megadateapp.model.userStatus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static android.Manifest.permission.CALL_PHONE;

public class bannedActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView mailboxNumber,telNumber;
    private Button makeCall, gotoDelete;
    /**
     * Request code shared by requestPermission and the matching case in
     * onRequestPermissionsResult; the two must use the same value or a grant is never acted on.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banned);
        init();
    }

    private void init()
    {
        mailboxNumber = findViewById(R.id.mailBoxnumberforBan);
        telNumber = findViewById(R.id.telefonNumberforBan);
        makeCall = findViewById(R.id.makeCall);
        gotoDelete = findViewById(R.id.deleteUser);

        // The views must be looked up before getUserInfo runs, because its callback writes into
        // telNumber and mailboxNumber.
        getUserInfo();

        makeCall.setOnClickListener(this);
        gotoDelete.setOnClickListener(this);
    }

    private void getUserInfo()
    {
        SharedPreferences preferences = getSharedPreferences("myPref", MODE_PRIVATE);
        // The default is the literal text "null", not a Java null, so a missing id is detected by
        // the string comparison below.
        String uid = preferences.getString("userID","null");

        // With no stored id no request is sent, and both text views keep the text from the layout.
        if (!uid.equals("null"))
        {
            Service service = Client.getClient(bannedActivity.this).create(Service.class);
            Call<userStatus> call = service.checkUserStatus(uid);
            // enqueue runs the request off the main thread, and Retrofit on Android delivers the
            // callbacks on the main thread, so the views can be set directly.
            call.enqueue(new Callback<userStatus>() {
                @Override
                public void onResponse(Call<userStatus> call, Response<userStatus> response) {
                    // Non-2xx replies are ignored without any message.
                    if (response.isSuccessful()) {
                        userStatus myStatus = response.body();
                        // Each value is shown only when it is non-empty, so an empty number or
                        // mailbox leaves the layout text in place.
                        if (!TextUtils.isEmpty(myStatus.getUser().getMsisdn()))
                        {
                            telNumber.setText(myStatus.getUser().getMsisdn());
                        }
                        if (!TextUtils.isEmpty(myStatus.getMailbox().getMailbox()))
                        {
                            mailboxNumber.setText(myStatus.getMailbox().getMailbox());
                        }
                    }
                }

                @Override
                public void onFailure(Call<userStatus> call, Throwable t) {
                    // Network failures are only logged; the screen stays as laid out.
                    Log.d("Error",t.getMessage());
                }
            });
        }
    }

    private void makeCall()
    {
        // When the permission is missing, checkPermission has already started the request and
        // returns false, so nothing is dialed now; the call is repeated from
        // onRequestPermissionsResult.
        if (checkPermission())
        {
            // ACTION_CALL dials at once without the dialer's confirmation step, which is why
            // CALL_PHONE must be granted first.
            Intent phoneIntent = new Intent(Intent.ACTION_CALL);
            phoneIntent.setData(Uri.parse("tel:015550100000"));
            startActivity(phoneIntent);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.makeCall:
                makeCall();
                break;
            case R.id.deleteUser:
                // Opens the deletion screen; this activity is not finished, so Back returns here.
                Intent intent = new Intent(bannedActivity.this, deleteActivity.class);
                startActivity(intent);
                break;
        }
    }

    private boolean checkPermission() {
        int checker = ContextCompat.checkSelfPermission(getApplicationContext(), CALL_PHONE);
        if (checker == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            // Permission missing, ask the user for it
            this.requestPermission();
            return false;
        }
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{CALL_PHONE}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty grantResults array, as after an interrupted request, counts as denied;
                // only index 0 is checked because just one permission was requested.
                boolean permissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (permissionGranted) {
                    // makeCall now passes checkPermission and dials.
                    makeCall();
                    Log.e("value", "Permission Granted, Now you can make a call .");
                } else {
                    Log.e("value", "Permission Denied, You cannot make a call .");
                }
                break;
        }
    }


}
