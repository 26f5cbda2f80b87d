/*
 * Takes the activation code sent to the user, shows a one-minute countdown before a resend link
 * appears, and submits the code to the server. onCreateView binds the views and starts a 60 s
 * CountDownTimer. When the timer finishes, the resend row replaces the timer text. Pressing resend
 * restarts the timer and asks ApiClient for a new code using the stored temporary login token,
 * then saves the token that comes back. Submitting sends the code with device details; on success
 * it stores the login token, copies the code into the saved user object and opens HomeActivity.
 * The timer is shared state: lifecycle callbacks, navigation and request callbacks all cancel or
 * restart it.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;

import com.norrivex.zavosh.sepita.R;
import com.norrivex.zavosh.sepita.model.ActivationResult;
import com.norrivex.zavosh.sepita.model.UserObject;
import com.norrivex.zavosh.sepita.utils.IranSansTextView;
import com.norrivex.zavosh.sepita.utils.IransansButton;
import com.norrivex.zavosh.sepita.utils.IransansEditText;
import com.norrivex.zavosh.sepita.view.activity.HomeActivity;

import java.util.concurrent.TimeUnit;

public class ActivationFragment extends Fragment implements View.OnClickListener {

    IransansEditText activationCodeInput;

    IransansButton btnSignup;

    IranSansTextView btnLogin;

    LinearLayout resendLayout;

    IranSansTextView timerText;

    IranSansTextView btnResendCode;

    ProgressBar progressBar;

    RelativeLayout mainLayout;

    ImageView backgroundImage;


    private String param1;
    private String param2;
    /**
     * Holds the code as typed when submitting. The server gets an English-digit copy, but the
     * success callback writes this typed value into the saved user object.
     */
    String activationCode;


    /**
     * Android ID, device ID and SDK level are read just before verification and sent along with
     * the code and the platform constant.
     */
    String androidId;
    String deviceId;
    final String platform = "Android";
    String sdkVersion;

    /**
     * Created and started once per view in onCreateView. requestActivationCode and onResume
     * restart it. It is cancelled by onPause, a failed resend, the login link and a successful
     * verification.
     */
    CountDownTimer countDownTimer;
    /**
     * Kept so that onDestroyView can remove the same listener instance that onCreateView added.
     */
    FragmentManager.OnBackStackChangedListener backStackListener;

    public ActivationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.frg_activation, container, false);
        // The lambda is stored in the field as it is registered. This lets onDestroyView remove
        // exactly this instance; otherwise each new view would leave another listener on the
        // activity's fragment manager.
        getActivity().getSupportFragmentManager().addOnBackStackChangedListener(backStackListener = () -> doNothing());
        btnLogin = (IranSansTextView) rootView.findViewById(R.id.btn_login);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        resendLayout = (LinearLayout) rootView.findViewById(R.id.layout_resendCode);
        timerText = (IranSansTextView) rootView.findViewById(R.id.TV_timer);
        activationCodeInput = (IransansEditText) rootView.findViewById(R.id.input_activationCode);
        btnSignup = (IransansButton) rootView.findViewById(R.id.btn_signup);
        btnResendCode = (IranSansTextView) rootView.findViewById(R.id.btn_resend_code);
        mainLayout = (RelativeLayout) rootView.findViewById(R.id.mainLayout);
        backgroundImage = (ImageView) rootView.findViewById(R.id.IV_bg);

        // Sizes the background image to the full display width and height in pixels, so it covers
        // the whole screen.
        RelativeLayout.LayoutParams layoutParams  = new RelativeLayout.LayoutParams (getActivity().getWindowManager().getDefaultDisplay().getWidth(), getActivity().getWindowManager().getDefaultDisplay().getHeight());
        backgroundImage.setLayoutParams(layoutParams);


        btnLogin.setOnClickListener(this);
        btnSignup.setOnClickListener(this);
        mainLayout.setOnClickListener(this);
        btnResendCode.setOnClickListener(this);


        // Tints the spinner's indeterminate drawable with app_blue2. SRC_ATOP keeps the drawable's
        // shape and replaces only its colour.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.app_blue2), android.graphics.PorterDuff.Mode.SRC_ATOP);


        // Counts down 60000 ms in 1000 ms ticks. While it runs, the timer text shows the remaining
        // time and the resend row stays hidden.
        countDownTimer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Formats the remaining time as minutes and leftover seconds. For example, 42500
                // ms gives 0 minutes and 42 s, shown as "00 : 42".
                String time =  String.format("%02d : %02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
                );

                timerText.setText(NumberFormatter.toPersianDigits(time));
            }

            // When the minute runs out, the timer text becomes GONE and the resend row appears.
            // Because onResume checks for VISIBLE, the countdown does not restart after this
            // point.
            public void onFinish() {
                resendLayout.setVisibility(View.VISIBLE);
                timerText.setVisibility(View.GONE);
            }
        }.start();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the listener added in onCreateView, using the stored reference.
        getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
    }


    @Override
    public void onClick(View v) {
        // A new navigator is built on each click from the host activity and this fragment's
        // fragment manager.
        FragmentNavigator fragmentNavigator = new FragmentNavigator(getActivity(),getFragmentManager());

        switch (v.getId()) {
            // Submit hides the keyboard first, then validates and sends the code.
            case R.id.btn_signup: {
                hideKeyboard();
                verifyActivationCode(fragmentNavigator);
                break;
            }

            case R.id.btn_login: {
                hideKeyboard();
                // Cancels the countdown before switching to LoginFragment, so its ticks and
                // onFinish stop updating this screen's views.
                if(countDownTimer != null)
                    countDownTimer.cancel();
                fragmentNavigator.replaceFragment(new LoginFragment(),true);
                break;
            }

            // Tapping the background only hides the keyboard.
            case R.id.mainLayout: {
                hideKeyboard();
                break;
            }

            case R.id.btn_resend_code: {
                requestActivationCode();
                break;
            }
        }
    }

    /**
     * Switches the UI back to the timer and restarts the count before the reply arrives. The
     * failure branches in the callback switch it back to the resend row.
     */
    private void requestActivationCode() {
        ApiClient apiClient = ApiClient.getInstance(getContext());


        // The resend row is made INVISIBLE rather than GONE, so it keeps its space in the layout
        // while the timer shows.
        resendLayout.setVisibility(View.INVISIBLE);
        timerText.setVisibility(View.VISIBLE);

        countDownTimer.start();

        // The request carries the temporary login token saved in AppPreferences.
        apiClient.resendActivationCode(new AppPreferences().getTempLoginToken(getContext()), new ApiCallback<ApiResponse<ActivationResult>>() {
            @Override
            public void onCompleted(Exception exception, ApiResponse<ActivationResult> result) {
                // A null result means the request got no response and is reported as a connection
                // problem. In every failure case the countdown is cancelled and the resend link
                // comes back at once, so the user can retry. Once detached (the user went back),
                // there is no context and nothing is done.
                if (getContext() == null)
                    return;
                if(result!=null)
                    if(result.getHeaders().code()==200) {
                        if(result.getResult().getStatus().getIsSuccess()) {
                            // On success, the token in the reply replaces the stored temporary
                            // token, so later resends and verification use the new one. The
                            // countdown keeps running.
                            new AppPreferences().setTempLoginToken(getContext(),result.getResult().getResult().getTokenId());

                        } else {
                            Toast.makeText(getContext(), result.getResult().getStatus().getMessage(), Toast.LENGTH_SHORT).show();
                            if(countDownTimer != null)
                                countDownTimer.cancel();
                            resendLayout.setVisibility(View.VISIBLE);
                            timerText.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                        if(countDownTimer != null)
                            countDownTimer.cancel();
                        resendLayout.setVisibility(View.VISIBLE);
                        timerText.setVisibility(View.INVISIBLE);
                    }
                else {
                    Toast.makeText(getContext(), getString(R.string.checkConnection), Toast.LENGTH_SHORT).show();
                    if(countDownTimer != null)
                        countDownTimer.cancel();
                    resendLayout.setVisibility(View.VISIBLE);
                    timerText.setVisibility(View.INVISIBLE);

                }
            }
        });
    }

    /**
     * Cancels the countdown so that onTick and onFinish do not run while the screen is paused.
     * onResume starts it again, from a full minute, while the timer is still shown.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(countDownTimer != null)
        countDownTimer.cancel();

    }

    @Override
    public void onResume() {
        super.onResume();
        // After onFinish the timer text is GONE, so this check fails; the resend row stays and no
        // new count starts.
        if (countDownTimer != null && timerText.getVisibility() == View.VISIBLE) {
            countDownTimer.cancel();
            countDownTimer.start();
        }
    }

    /**
     * Suppresses the lint warning about reading the hardware-bound ANDROID_ID.
     */
    @SuppressLint("HardwareIds")
    private void verifyActivationCode(FragmentNavigator fragmentNavigator) {
        activationCode = activationCodeInput.getMyText();
        // An empty code only shows a toast, and no request is made.
        if (activationCode.length() == 0) {
            Toast.makeText(getContext(), "لطفا کد دریافت شده را وارد کنید", Toast.LENGTH_SHORT).show();
        } else {
            // While the request runs, the spinner shows and both buttons are disabled, so the code
            // cannot be sent twice and the login link cannot be used. The callback re-enables them
            // before any other check.
            progressBar.setVisibility(View.VISIBLE);
            btnSignup.setText("لطفا منتظر بمانید");
            btnSignup.setEnabled(false);
            btnLogin.setEnabled(false);
            ApiClient apiClient = ApiClient.getInstance(getContext());
            androidId = Settings.Secure.getString(getActivity().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            deviceId = apiClient.getDeviceId();
            sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
            apiClient.verifyActivationCode(new AppPreferences().getTempLoginToken(getContext()),NumberFormatter.toEnglishDigits(activationCode), androidId, deviceId, platform, sdkVersion, new ApiCallback<ApiResponse<ActivationResult>>() {
                @Override
                public void onCompleted(Exception exception, ApiResponse<ActivationResult> result) {
                    progressBar.setVisibility(View.INVISIBLE);
                    btnSignup.setText("ثبت نام");
                    btnSignup.setEnabled(true);
                    btnLogin.setEnabled(true);
                    // Replies that arrive after the fragment is detached show nothing. Otherwise,
                    // a null result is a connection problem, a non-200 status is a generic error,
                    // and a 200 reply with isSuccess false shows the server's message.
                    if (isAdded())
                        if (result != null)
                            if (result.getHeaders().code() == 200) {
                                if (result.getResult().getStatus().getIsSuccess()) {
                                    AppPreferences appPreferences = new AppPreferences();
                                    // Stores the returned token as the login token. It then parses
                                    // the saved user object JSON, sets its activation code, and
                                    // writes it back. A user object must already be saved for this
                                    // round trip to work.
                                    appPreferences.setLoginToken(getContext(), result.getResult().getResult().getTokenId());
                                    UserObject userObject = new Gson().fromJson(appPreferences.getUserObject(getContext()), UserObject.class);
                                    userObject.setActivationCode(activationCode);
                                    appPreferences.setUserObject(getContext(), new Gson().toJson(userObject));
                                    if(countDownTimer != null)
                                        countDownTimer.cancel();
                                    // Starts HomeActivity and finishes this activity, so pressing
                                    // back does not return to the activation screen.
                                    startActivity(new Intent(getActivity(), HomeActivity.class));
                                    getActivity().finish();
                                    Toast.makeText(getContext(), result.getResult().getStatus().getMessage(), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getContext(), result.getResult().getStatus().getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                            }
                        else {
                            Toast.makeText(getContext(), getString(R.string.checkConnection), Toast.LENGTH_SHORT).show();
                        }
                }
            });
        }
    }

    /**
     * Hides the soft keyboard for the focused view. If nothing has focus, getCurrentFocus returns
     * null; the resulting exception is caught and ignored.
     */
    void hideKeyboard(){
        try {
            InputMethodManager inputMethod = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethod.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {

        }
    }

    /**
     * Target of the back-stack listener registered in onCreateView and removed in onDestroyView.
     * It has no effect.
     */
    private static void doNothing() {
    }
}
