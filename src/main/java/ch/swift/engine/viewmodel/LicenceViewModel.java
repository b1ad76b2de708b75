/*
 * Lets the user type or scan a licence voucher and activates it. The code comes from the text
 * field, or from the voucher query parameter of a scanned QR code. activateLicence hands it to
 * LicenceCheckerTask, which checks it through LicenceUtil on a background thread while a
 * non-cancelable progress dialog is shown. The task then passes the resulting status to
 * handleStatus on the UI thread. handleStatus applies the status to the settings and either
 * finishes the activity on success or reports the failure with a toast or a shake-and-error on the
 * field.
 */
package ch.swift.engine.viewmodel;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import ch.swift.engine.activity.AActivity;
import ch.swift.engine.dialog.ProgressDialog;
import ch.swift.engine.model.licence.LicenceContainer;
import ch.swift.engine.utility.AnalyticsWrapper;
import ch.swift.engine.utility.Config;
import ch.swift.engine.utility.Props;
import ch.swift.engine.utility.licence.LicenceUtil;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetectorOptions;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata;
import com.nastylion.itheorie.R;
import com.otaliastudios.cameraview.CameraView;

import java.util.List;

import timber.log.Timber;

public class LicenceViewModel extends BaseViewModel {

    /**
     * Voucher given at construction; initView pre-fills the code field with it when it is
     * non-empty.
     */
    private final String voucher;
    private CameraView cameraView;
    private Button mBtnUnlock;
    private EditText mEditText;
    /**
     * Image metadata built from the first camera frame and reused for every later frame; it is
     * never reset, so it also carries over to later scans.
     */
    private FirebaseVisionImageMetadata metadata;

    /**
     * Forces the soft keyboard up when the code field gains focus and hides it when focus leaves;
     * the null checks skip showing it when there is no activity or no bound field.
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(final View v, boolean hasFocus) {
            if (hasFocus) {
                if (getActivity() != null) {
                    InputMethodManager iMgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (iMgr != null && mEditText != null) {
                        iMgr.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
                    }
                }
            } else {
                hideKeyboard(v);
            }

        }
    };

    public LicenceViewModel(AActivity activity, String voucher) {
        super(activity);

        this.voucher = voucher;
    }

    @Override
    protected void onInvalidate() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }



    /**
     * Reads the current field text and starts activation; if reading the text throws, the
     * exception is printed and null is passed on as the code.
     */
    private void activateLicence() {
        String code = null;
        try {
            code = mEditText.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        activateLicence(code);
    }

    /**
     * True only while the camera preview exists and is visible, so a caller can tell whether a
     * scan is in progress.
     */
    public boolean isCameraOn() {
        if (cameraView != null && cameraView.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    /**
     * Shakes the code field and, only after the shake ends, sets the error message and selects all
     * text, so the next typing replaces the rejected code. Does nothing when the field has not
     * been bound yet.
     */
    private void showError(final String message) {
        if (mEditText != null) {
            Animation shake = AnimationUtils
                    .loadAnimation(mActivity, R.anim.shake);
            mEditText.startAnimation(shake);

            shake.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(final Animation arg0) {

                }

                @Override
                public void onAnimationRepeat(final Animation arg0) {

                }

                @Override
                public void onAnimationEnd(final Animation arg0) {
                    mEditText.setError(message);
                    mEditText.selectAll();
                }
            });
        }
    }

    /**
     * Hides the soft keyboard of the window that holds the given view.
     */
    private void hideKeyboard(final View v) {
        InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    protected void initView(View rootView) {
        cameraView = (CameraView) getView().findViewById(R.id.cameraView);

        mEditText = rootView.findViewById(R.id.password);
        if (voucher != null && voucher.length() > 0) {
            mEditText.setText(voucher);
        }
        mEditText.setOnFocusChangeListener(focusChangeListener);
        // AllCaps upper-cases typed letters, so a code typed as "ab12" lands in the field as
        // "AB12".
        mEditText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Activation starts when the editor action id shares a bit with IME_ACTION_SEND;
                // returning false leaves the default editor handling in place.
                if ((actionId & EditorInfo.IME_ACTION_SEND) != 0) {
                    activateLicence();
                }
                return false;
            }
        });
        // Returns false, so key events are never consumed here and reach the field's normal
        // handling.
        mEditText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });
        // Requesting focus triggers focusChangeListener, which brings up the keyboard as soon as
        // the screen opens.
        mEditText.requestFocus();

        mBtnUnlock = rootView.findViewById(R.id.btnUnlock);

        mBtnUnlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activateLicence();
            }
        });

        rootView.findViewById(R.id.btnScan).setOnClickListener(v -> onScanClicked());
    }

    @Override
    protected void initContent(View rootView) {

    }

    /**
     * The action bar spinner is shown here before invalidation and hidden again in
     * afterInvalidate.
     */
    @Override
    protected void beforeInvalidate() {
        mActivity.showActionbarProcessBarIndeterminate(true);
    }

    @Override
    protected void afterInvalidate() {
        mActivity.showActionbarProcessBarIndeterminate(false);
    }


    /**
     * Each call creates a new task, since an AsyncTask instance can only be executed once.
     */
    private void activateLicence(String code) {
        Log.e("LICENSE", "Start activating licence");
        new LicenceCheckerTask().execute(code);
    }


    /**
     * Routes the checker's result: status code 2 is success, -1 is a network or parse failure, and
     * any other code goes to the server error handling. Null input does nothing. The status is
     * applied to the activity's settings before any branch is taken.
     */
    private void handleStatus(LicenceUtil.LicenceStatus licenceStatus) {
        if (licenceStatus != null) {
            licenceStatus.applyToSettings(mActivity);
            LicenceContainer container = licenceStatus.getLicenceContainer();
            if (Config.getInstance().getIsLogging() && container != null) {
                Log.d("LICENSE", "hanlde status " + container.toString());
            }
            if (licenceStatus.getStatusCode() == 2) {
                if (container != null && container.isValid()) {
                    // The licence type is the last dot-separated segment. For example, "a.b.car"
                    // splits into three parts and yields "car". A string with no dot yields
                    // itself, and one made only of dots splits into nothing, so the whole string
                    // is kept.
                    String[] split = container.getLicenseTypes().split("\\.");
                    String type = container.getLicenseTypes();
                    if (split.length > 0) {
                        type = split[split.length - 1];
                    }
                    mApplication.switchToGroupAfterFeatureConsumed(type);

                    Bundle bundle = new Bundle();
                    bundle.putString("type", type);
                    FirebaseAnalytics.getInstance(getActivity()).logEvent("subscription_voucher", bundle);

                }
                Toast.makeText(getActivity(), getString(R.string.license_code_activated), Toast.LENGTH_SHORT).show();

                try {
                    Props props = new Props();
                    props.put("license", "valid");
                    AnalyticsWrapper.track("LICENSE_CORRECT", props);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Success closes the activity after the toast and the analytics event.
                getActivity().finish();
            } else if (licenceStatus.getStatusCode() == -1) {
                Toast.makeText(getActivity(), getString(R.string.licence_code_error_licence_wrong_internet), Toast.LENGTH_SHORT).show();
                try {
                    Props props = new Props();
                    props.put("network", "no network connection or parse error");
                    AnalyticsWrapper.track("subscription_error_voucher", props);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // check for errors
                if (container != null && container.getErrorcode() != null) {
                    // error code is available therefore we reached the server
                    if (container.getErrorcode() == 101) {
                        // Server error codes map to messages: 101 gets a toast and 100 and 102
                        // both report a wrong code. 103 means outdated, 105 another device and 104
                        // too many attempts. Any other code gets the unknown-error toast. All
                        // except 101 and unknown codes use the shake in showError.
                        Toast.makeText(getActivity(), getString(R.string.licence_code_error_time_wrong), Toast.LENGTH_SHORT).show();
                    } else if (container.getErrorcode() == 100) {
                        showError(getString(R.string.licence_code_error_licence_wrong));
                    } else if (container.getErrorcode() == 102) {
                        showError(getString(R.string.licence_code_error_licence_wrong));
                    } else if (container.getErrorcode() == 103) {
                        showError(getString(R.string.licence_code_outdated));
                    } else if (container.getErrorcode() == 105) {
                        showError(getString(R.string.licence_code_other_device));
                    } else if (container.getErrorcode() == 104) {
                        showError(getString(R.string.licence_code_error_wrong_attempts));
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.licence_code_error_unkown), Toast.LENGTH_SHORT).show();
                    }

                    try {
                        Props props = new Props();
                        // Every server error code is reported under the same event name, whichever
                        // message was shown.
                        props.put("errorcode", String.valueOf(container.getErrorcode()));
                        AnalyticsWrapper.track("subscription_error_voucher", props);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // no response from the server
                    showError(getString(R.string.licence_code_error_licence_wrong));
                    try {
                        Props props = new Props();
                        // Records whether a container came back at all, so a null container and
                        // one without an error code can be told apart in analytics.
                        props.put("JSON_FAIL", "Response Available: " + String.valueOf(container != null));
                        AnalyticsWrapper.track("subscription_error_voucher", props);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }



    /**
     * Runs the licence check off the UI thread. onPreExecute shows the dialog and doInBackground
     * fills mLicenceStatus. onPostExecute then dismisses the dialog and passes that same status
     * object to handleStatus.
     */
    public class LicenceCheckerTask extends AsyncTask<String, LicenceUtil.LicenceStatus, LicenceUtil.LicenceStatus> {

        private ProgressDialog mProgressDialog;

        /**
         * Status object that LicenceUtil writes into; the task returns and later handles this
         * exact instance.
         */
        private LicenceUtil.LicenceStatus mLicenceStatus = new LicenceUtil.LicenceStatus();

        public LicenceCheckerTask() {
            // Starts at code 1, which is neither success (2) nor network failure (-1), so a status
            // that is never updated ends in handleStatus's error branch.
            mLicenceStatus.setStatusCode(1);
        }

        @Override
        protected LicenceUtil.LicenceStatus doInBackground(String... params) {

            final String key = params[0];
            // Keys that fail the size check skip the lookup entirely, and the untouched status
            // with code 1 is returned.
            if (LicenceUtil.isLicenceTokenCorrectSized(key)) {
                // Holds the key string's monitor so wait can be called on it. wait releases the
                // monitor and blocks until some thread calls notify on the same string object.
                // Whatever bindLicenceKey has written into mLicenceStatus by then is returned. An
                // exception from wait is printed and the method carries on.
                synchronized (key) {
                    LicenceUtil util = new LicenceUtil();
                    util.bindLicenceKey(key, mLicenceStatus);
                    try {
                        key.wait();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    util.clear();
                }

            } else {
                Log.e("LICENSE", "WRONG SIZE");
            }
            return mLicenceStatus;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the user stays on this screen until onPostExecute dismisses the
            // dialog.
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setTitle(getString(R.string.app_name));
            mProgressDialog.setMessage(getString(R.string.license_checking_license));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(LicenceUtil.LicenceStatus licenceStatus) {
            super.onPostExecute(licenceStatus);
            try {
                // Dismissal is guarded and wrapped in try, so a dialog that is already gone, or a
                // failure while dismissing, does not stop the result from being handled.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Receives the task's own status field, the same object doInBackground returned.
            handleStatus(mLicenceStatus);

        }

    }

    public void onReportClick() {
        AActivity.showFeedback(getActivity());
    }

    /**
     * Hides and closes the camera; also called from the scan result once a voucher is found.
     */
    public void onScanCancle() {
        if (cameraView == null) return;
        cameraView.setVisibility(View.GONE);

        cameraView.close();
    }

    public void onScanClicked() {
        if (cameraView == null) return;

        // Detection is limited to QR codes; a new detector is built on each click.
        FirebaseVisionBarcodeDetectorOptions options =
                new FirebaseVisionBarcodeDetectorOptions.Builder()
                        .setBarcodeFormats(
                                FirebaseVisionBarcode.FORMAT_QR_CODE)
                        .build();

        FirebaseVisionBarcodeDetector detector = FirebaseVision.getInstance()
                .getVisionBarcodeDetector(options);


        // With the activity as lifecycle owner, the camera view follows the activity's lifecycle.
        cameraView.setLifecycleOwner(getActivity());
        cameraView.setVisibility(View.VISIBLE);
        // The processor of an earlier scan is replaced, so each frame is read once.
        cameraView.clearFrameProcessors();
        // Each camera frame is submitted to the detector asynchronously; frames without a size are
        // skipped, because the metadata needs width and height.
        cameraView.addFrameProcessor(frame -> {
            if (frame.getSize() == null) return;

            if (metadata == null) {
                // Construct the metadata once from the first frame.
                 metadata = new FirebaseVisionImageMetadata.Builder()
                        .setFormat(frame.getFormat())
                        .setWidth(frame.getSize().getWidth())
                        .setHeight(frame.getSize().getHeight())
                        .build();
            }


            FirebaseVisionImage image = FirebaseVisionImage.fromByteArray(frame.getData(), metadata);

            try {
                detector.detectInImage(image)
                        .addOnSuccessListener((List<FirebaseVisionBarcode> barcodes) -> {
                            // Task completed successfully

                            for (int i = 0; i < barcodes.size(); i++) {
                                FirebaseVisionBarcode barcode = barcodes.get(i);
                                try {
                                    // Only URL-typed codes are used: for a URL whose query holds
                                    // voucher=AB12 the voucher is AB12, and any other barcode is
                                    // only logged.
                                    if (barcode.getValueType() == FirebaseVisionBarcode.TYPE_URL) {
                                        final Uri data = Uri.parse(barcode.getRawValue());
                                        if (data != null) {
                                            final String voucher = data.getQueryParameter("voucher");


                                            if (voucher != null && voucher.length() > 0) {
                                                // The camera is closed right away on the processing
                                                // thread, while setting the text and hiding the
                                                // preview are posted to the UI thread. Filling the
                                                // field does not start activation; the user still
                                                // taps unlock.
                                                cameraView.close();
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mEditText.setText(voucher);
                                                        onScanCancle();
                                                    }
                                                });
                                            }
                                        }

                                        Log.e("BRANCHV", "qr URL: " + barcode.getRawValue());
                                    } else {
                                        Log.e("BRANCHV", "qr: " + barcode.getRawValue());
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .addOnFailureListener(
                                new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        // Detection failures are only printed; scanning carries on
                                        // with the next frame.
                                        e.printStackTrace();
                                        // Task failed with an exception
                                    }
                                }
                        );
            } catch (Exception e) {
                // A failure while submitting a frame is logged through Timber, and the processor
                // stays in place for later frames.
                Timber.e(e);
            }
        });
        // Opening starts delivering frames to the processor added above.
        cameraView.open();
    }

}
