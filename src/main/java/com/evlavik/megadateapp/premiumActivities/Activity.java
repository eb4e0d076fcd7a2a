/*
 * Hosts the in-app purchase dialog. On creation it records itself as the current screen, creates a
 * BillingManager that reports through MainViewController's listener, and opens AcquireFragment at
 * once. Billing events flow from BillingManager to MainViewController.UpdateListener, which calls
 * back into onBillingManagerSetupFinished or showRefreshedUi here. Those methods forward readiness
 * and refreshes to the fragment. After recreation the fragment is found again by its tag, and
 * onDestroy releases the billing manager.
 */
package com.evlavik.megadateapp.premiumActivities;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.evlavik.megadateapp.R;
import com.evlavik.megadateapp.premiumActivities.Billing.BillingManager;
import com.evlavik.megadateapp.premiumActivities.Billing.BillingProvider;
import com.evlavik.megadateapp.premiumActivities.skulist.AcquireFragment;
import com.evlavik.megadateapp.sipActivities.SipApplication;

/**
 * getBillingManager exposes the single manager created in onCreate to any code that sees this
 * activity as a BillingProvider.
 */
public class Activity extends FragmentActivity implements BillingProvider {

    private static final String TAG = "Activity";
    private static final String DIALOG_TAG = "dialog";
    protected SipApplication application;
    private BillingManager mBillingManager;

    private MainViewController mViewController;
    private View mScreenWait;
    private View mScreenMain;
    private AcquireFragment mAcquireFragment;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity);

        // apply() writes to disk in the background, but reads in this process see 14 at once.
        SharedPreferences preferences = getSharedPreferences("myPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("callScreen",14);
        editor.apply();

        application = (SipApplication) getApplicationContext();
        application.setmCurrentActivity(this);

        mViewController = new MainViewController(this);
        // After recreation the fragment manager has already restored the dialog, so the field is
        // pointed at that instance instead of a new one; on a fresh start the field stays null.
        if (savedInstanceState != null) {
            mAcquireFragment = (AcquireFragment) getSupportFragmentManager()
                    .findFragmentByTag(DIALOG_TAG);
        }
        // The view controller has to exist first, because its listener is handed to the manager
        // and calls back into this activity.
        mBillingManager = new BillingManager(this, mViewController.getUpdateListener());
        mScreenWait = findViewById(R.id.screen_wait);
        // This inflated copy is never attached to the window; it only fills the view argument that
        // onPurchaseButtonClicked takes.
        View contentView = View.inflate(this, R.layout.activity, null);

        mScreenMain = findViewById(R.id.screen_main);
        // Opens the purchase dialog as soon as the screen is created, without waiting for a click.
        onPurchaseButtonClicked(contentView);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public BillingManager getBillingManager() {
        return mBillingManager;
    }

    public void onPurchaseButtonClicked(View view) {
        Log.d(TAG, "Purchase button clicked.");
        if (mAcquireFragment == null) {
            mAcquireFragment = new AcquireFragment();
        }

        // The visibility check stops the same fragment from being shown twice, for example on a
        // second click while the dialog is already up.
        if (!isAcquireFragmentShown()) {
            mAcquireFragment.show(getSupportFragmentManager(), DIALOG_TAG);
            // The fragment is told right away that the manager is ready only when the manager's
            // response code is above -1; otherwise it waits for onBillingManagerSetupFinished.
            if (mBillingManager != null
                    && mBillingManager.getBillingClientResponseCode() > -1) {
                mAcquireFragment.onManagerReady(this);
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "Destroying helper.");
        // The null check keeps teardown from failing if onCreate stopped before the manager was
        // assigned.
        if (mBillingManager != null) {
            mBillingManager.destroy();
        }
        super.onDestroy();
    }

    /**
     * Called from MainViewController's listener after purchase updates or consumption; it hides
     * the wait screen and tells the dialog, if it exists, to reload.
     */
    public void showRefreshedUi() {
        setWaitScreen(false);
        updateUi();

        if (mAcquireFragment != null) {
            mAcquireFragment.refreshUI();
        }
    }

    /** Shows an alert dialog with the given message resource. */
    void alert(int messageId) {
        alert(messageId, null);
    }

    /** Shows an alert dialog with a message resource, optionally formatted with an argument. */
    void alert(int messageId, Object additionalMessage) {
        // Dialogs have to be built on the UI thread, so a call from any other thread, such as a
        // background callback, throws instead of showing anything.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new RuntimeException("Dialog could be shown only from the main thread");
        }
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setNeutralButton("OK", null);
        if (additionalMessage == null) {
            bld.setMessage(messageId);
        } else {
            // The argument fills a format placeholder in the string resource; for example, a
            // resource "Error %1$s" with 7 gives "Error 7".
            bld.setMessage(getResources().getString(messageId, additionalMessage));
        }
        bld.create().show();
    }

    void onBillingManagerSetupFinished() {
        if (mAcquireFragment != null) {
            mAcquireFragment.onManagerReady(this);
        }
    }

    public MainViewController getViewController() {
        return mViewController;
    }

    /**
     * Exactly one of the two screens is visible: true shows the wait view and hides the main view,
     * and false does the reverse. Both views must already have been found in onCreate.
     */
    private void setWaitScreen(boolean set) {
        mScreenMain.setVisibility(set ? View.GONE : View.VISIBLE);
        mScreenWait.setVisibility(set ? View.VISIBLE : View.GONE);
    }

    /** Sets the image resource and tags the view with the resource id. */
    private void setImageResourceWithTestTag(ImageView view, int resourceId) {
        view.setImageResource(resourceId);
        view.setTag(resourceId);
    }

    private void updateUi() {
        Log.d(TAG, "Updating the UI. Thread: " + Thread.currentThread().getName());
    }

    public boolean isAcquireFragmentShown() {
        // Returns false before the fragment exists, and also while it exists but is not being
        // displayed.
        return mAcquireFragment != null && mAcquireFragment.isVisible();
    }

    public DialogFragment getDialogFragment() {
        return mAcquireFragment;
    }
}
