/*
 * Collects a phone number and sends it with device details through ApiClient.registerPhone. A
 * successful reply moves to LoginFragment and logs a forgot-password analytics event. bindViews,
 * called from onCreateView, registers the back-stack listener, gets the ApiClient instance and
 * wires three click targets; onDestroyView removes the listener. While a request runs, the spinner
 * shows and the submit button is disabled. The callback restores both and then, if the fragment is
 * still added, reports the outcome.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norrivex.zavosh.sepita.R;
import com.norrivex.zavosh.sepita.model.ActivationResult;
import com.norrivex.zavosh.sepita.utils.IranSansTextView;
import com.norrivex.zavosh.sepita.utils.IransansButton;
import com.norrivex.zavosh.sepita.utils.IransansEditText;

public class ForgetPasswordFragment extends Fragment implements View.OnClickListener {
    private String param1;
    private String param2;

    IransansEditText phoneInput;

    IransansButton btnSignup;

    IranSansTextView btnLogin;

    ProgressBar progressBar;

    ImageView backgroundImage;

    RelativeLayout mainLayout;

    /**
     * Read from the input on each submit. The analytics call in the callback uses this field, so
     * it logs the number as typed, not the English-digit form that was sent.
     */
    String phoneNumber;
    /**
     * Set in bindViews. requestActivationCode uses it, so bindViews must run before any submit.
     */
    ApiClient apiClient;

    String androidId;
    String deviceId;
    final String platform = "Android";
    String sdkVersion;
    /**
     * Stored so that onDestroyView removes the same instance that bindViews added.
     */
    FragmentManager.OnBackStackChangedListener backStackListener;

    public ForgetPasswordFragment() {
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

        View rootView = inflater.inflate(R.layout.frg_forgetpassword, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
    }

    private void bindViews(View view) {
        // The listener is registered here rather than in onCreateView, so onDestroyView depends on
        // bindViews having run.
        getActivity().getSupportFragmentManager().addOnBackStackChangedListener(

                backStackListener = new FragmentManager.OnBackStackChangedListener() {
                    public void onBackStackChanged() {
                        // do nothing
                    }
                });
        apiClient = ApiClient.getInstance(getContext());

        backgroundImage = (ImageView) view.findViewById(R.id.IV_bg);
        phoneInput = (IransansEditText) view.findViewById(R.id.input_name);
        btnLogin = (IranSansTextView) view.findViewById(R.id.btn_login);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.gray_light0), android.graphics.PorterDuff.Mode.SRC_ATOP);

        // Sizes the background image to the full display width and height in pixels.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getActivity().getWindowManager().getDefaultDisplay().getWidth(), getActivity().getWindowManager().getDefaultDisplay().getHeight());
        backgroundImage.setLayoutParams(layoutParams);

        btnSignup = (IransansButton) view.findViewById(R.id.btn_signup);

        mainLayout = (RelativeLayout) view.findViewById(R.id.mainLayout);
        btnSignup.setOnClickListener(this);
        mainLayout.setOnClickListener(this);
        btnLogin.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        FragmentNavigator fragmentNavigator = new FragmentNavigator(getActivity(),getFragmentManager());

        switch (v.getId()){
            // An empty number only shows a toast; otherwise the request is sent.
            case R.id.btn_signup:{
                hideKeyboard();
                phoneNumber = phoneInput.getMyText();
                if (phoneNumber.length() == 0)
                    Toast.makeText(getContext(), "لطفا شماره تلفن همراه خود را وارد کنید", Toast.LENGTH_SHORT).show();
                else
                    requestActivationCode(fragmentNavigator);
                break;
            }
            case R.id.btn_login:{
                hideKeyboard();
                // The login link passes false to replaceFragment, while the success path in the
                // callback passes true.
                fragmentNavigator.replaceFragment(new LoginFragment(),false);
                break;
            }
            case R.id.mainLayout: {
                hideKeyboard();
                break;
            }
        }
    }
    @SuppressLint("HardwareIds")
    private void requestActivationCode(FragmentNavigator fragmentNavigator) {
        // Only the submit button is disabled here; the login link stays usable while the request
        // runs.
        progressBar.setVisibility(View.VISIBLE);
        btnSignup.setText(getString(R.string.plzWait));
        btnSignup.setEnabled(false);
        androidId = Settings.Secure.getString(getActivity().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        deviceId = apiClient.getDeviceId();
        sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
        // The digits of the number are converted to English before sending. The Android ID, the
        // device ID from ApiClient, the platform constant and the SDK level are sent with it.
        apiClient.registerPhone(NumberFormatter.toEnglishDigits(phoneNumber),  androidId, deviceId, platform, sdkVersion, new ApiCallback<ApiResponse<ActivationResult>>() {
            @Override
            public void onCompleted(Exception exception, ApiResponse<ActivationResult> response) {
                // The spinner and button are restored before the isAdded check, so this also
                // happens after the user has left.
                progressBar.setVisibility(View.INVISIBLE);
                btnSignup.setText("دریافت کد فعاسازی");
                btnSignup.setEnabled(true);
                // Once the user has left this screen, nothing more is shown.
                if (!isAdded())
                    return;
                // A null response is reported as a connection problem and a non-200 status as a
                // generic error. A 200 response with isSuccess false shows the server's message.
                if (response != null) {
                    if (response.getHeaders().code() == 200) {
                        if (response.getResult().getStatus().getIsSuccess()) {
                            // The screen is replaced first, and then the event is logged with the
                            // number as typed.
                            fragmentNavigator.replaceFragment(new LoginFragment(), true);
                            AnalyticsEvents.logForgotPassword(phoneNumber);
                        } else
                            Toast.makeText(getContext(),response.getResult().getStatus().getMessage(), Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(getContext(), getString(R.string.checkConnection), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Hides the soft keyboard for the focused view. With no focus, the null from getCurrentFocus
     * leads to an exception, which is caught and ignored.
     */
    void hideKeyboard(){
        try {
            InputMethodManager inputMethod = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethod.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }catch (Exception e) {

        }
    }



}
