/*
 * onClick routes taps on the form. Sign-up runs register, the login link goes back through the
 * activity's back handling, and background taps only hide the keyboard. register validates the
 * name, the phone and the optional referral code in order, locks the controls and calls
 * ApiClient.register with an anonymous ApiCallback. That callback's onRegisterCompleted unlocks
 * the controls and branches on a null response, the HTTP status and the server's success flag. The
 * values captured in fullName and phoneNumber are the ones the callback later stores.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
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

import com.google.gson.Gson;

import com.norrivex.zavosh.sepita.R;
import com.norrivex.zavosh.sepita.model.UserObject;
import com.norrivex.zavosh.sepita.model.serverResult.registerResult.RegisterResult;
import com.norrivex.zavosh.sepita.utils.IranSansTextView;
import com.norrivex.zavosh.sepita.utils.IransansButton;
import com.norrivex.zavosh.sepita.utils.IransansEditText;

/**
 * Sign-up screen. It sends the name, phone and optional referral code, stores the temporary login
 * token and user data, and opens ActivationFragment with the returned user code.
 */
public class RegisterFragment extends Fragment implements View.OnClickListener {

    /**
     * Read from the arguments in onCreate when present; otherwise null.
     */
    private String param1, param2;
    RelativeLayout mainLayout;
    IransansButton signupButton;
    IransansEditText nameInput, phoneInput, referralCodeInput;
    ImageView bgImage;
    IranSansTextView loginText;
    ProgressBar progressBar;
    /**
     * Captured from the inputs on submit and read again in the callback, so the stored user record
     * matches the submitted name and phone.
     */
    String fullName, phoneNumber;
    /**
     * Starts empty and is replaced by the field text on each submit; an empty value means no
     * referral code and skips its format check.
     */
    private String referralCode = "";
    /**
     * Stored so onDestroyView removes the same instance that initViews added.
     */
    FragmentManager.OnBackStackChangedListener backStackListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frg_register, container, false);
        initViews(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the add in initViews, which runs on every onCreateView.
        getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
    }

    private void initViews(View view) {
        // The listener does nothing on back-stack changes; assigning it inside the call keeps its
        // reference for onDestroyView.
        getActivity().getSupportFragmentManager().addOnBackStackChangedListener(
                backStackListener = new FragmentManager.OnBackStackChangedListener() {
                    @Override
                    public void onBackStackChanged() {
                    }
                }
        );
        loginText = view.findViewById(R.id.btn_login);
        nameInput = view.findViewById(R.id.input_name);
        phoneInput = view.findViewById(R.id.input_phoneNumber);
        referralCodeInput = view.findViewById(R.id.reagentCode);

        mainLayout = view.findViewById(R.id.mainLayout);
        signupButton = view.findViewById(R.id.btn_signup);
        progressBar = view.findViewById(R.id.progressBar);
        // Same gray_light0 tint on the spinner's indeterminate drawable, with SRC_ATOP keeping its
        // shape.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.gray_light0), android.graphics.PorterDuff.Mode.SRC_ATOP);

        signupButton.setOnClickListener(this);
        loginText.setOnClickListener(this);
        // The background's listener routes taps outside the inputs to onClick, which only hides
        // the keyboard.
        mainLayout.setOnClickListener(this);

        bgImage = view.findViewById(R.id.IV_bg);
        // The background image is forced to the display's pixel width and height, e.g. 720 by 1280
        // on such a display.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getActivity().getWindowManager().getDefaultDisplay().getWidth(),
                getActivity().getWindowManager().getDefaultDisplay().getHeight());

        bgImage.setLayoutParams(params);
    }

    @Override
    public void onClick(View view) {
        // Built on each click; only the sign-up branch passes it on.
        final FragmentNavigator fragmentNavigator = new FragmentNavigator(getActivity(), getFragmentManager());
        switch (view.getId()) {
            case R.id.btn_signup:
                hideKeyboard();
                register(fragmentNavigator);
                break;
            case R.id.btn_login:
                hideKeyboard();
                // Goes back through the activity's back handling instead of pushing a new login
                // screen.
                getActivity().onBackPressed();
                break;
            case R.id.mainLayout:
                hideKeyboard();
                break;
        }
    }

    private void register(FragmentNavigator fragmentNavigator) {

        fullName = nameInput.getMyText();
        phoneNumber = phoneInput.getMyText();
        referralCode = referralCodeInput.getMyText();

        // Checks stop at the first failure: empty name, then empty phone, then phone format. The
        // referral code then passes when it is empty or valid, and any other value falls to the
        // final else and its toast.
        if (fullName.length() == 0)
            Toast.makeText(getContext(), "لطفا نام کاربری خود را وارد کنید", Toast.LENGTH_SHORT).show();
        else if (phoneNumber.length() == 0)
            Toast.makeText(getContext(), "لطفا شماره تلفن همراه خود را وارد کنید", Toast.LENGTH_SHORT).show();
        else if (!NumberFormatter.isValidPhoneNumber(phoneNumber))
            Toast.makeText(getContext(), "شماره وارد شده معتبر نمی باشد", Toast.LENGTH_SHORT).show();
        else if (referralCode.length() == 0 || NumberFormatter.isValidReferralCode(referralCode)) {
            // The spinner is shown and the sign-up and login controls are disabled while the
            // request runs; onRegisterCompleted restores them before anything else.
            progressBar.setVisibility(View.VISIBLE);
            signupButton.setText("لطفا منتظر بمانید");
            signupButton.setEnabled(false);
            loginText.setEnabled(false);

            // Unlike login, the phone goes to the server as typed; the formatted form is used only
            // for the stored user record.
            ApiClient.getInstance(getContext()).register(fullName, phoneNumber, referralCode, new ApiCallback<ApiResponse<RegisterResult>>() {

                @Override
                public void onCompleted(Exception exception, ApiResponse<RegisterResult> result) {

                    // Delegates straight to onRegisterCompleted, which takes the same two
                    // arguments.
                    onRegisterCompleted(exception, result);

                }

                public void onRegisterCompleted(Exception e, ApiResponse<RegisterResult> response) {

                    // Controls are restored before the isAdded check, whatever the outcome.
                    progressBar.setVisibility(View.INVISIBLE);
                    signupButton.setText("دریافت کد فعالسازی");
                    signupButton.setEnabled(true);
                    loginText.setEnabled(true);

                    // Once the user has left this screen, nothing more is shown or stored.
                    if (!isAdded())
                        return;
                    // A null response gives the connection-check message, a non-200 HTTP code
                    // gives the generic error, and a 200 with a failed status gives the server's
                    // message; only a 200 with success goes on.
                    if (response != null) {
                        if (response.getHeaders().code() == 200) {
                            if (response.getResult().getStatus().getIsSuccess()) {

                                AppPreferences appPreferences = new AppPreferences();

                                // This record holds only the name and the formatted phone; unlike
                                // the login flow, no activation code is set on it.
                                UserObject userObject = new UserObject();
                                userObject.setFullName(fullName);
                                userObject.setCellNumber(NumberFormatter.formatPhoneNumber(phoneNumber));

                                Gson gson = new Gson();
                                appPreferences.setUserObject(getContext(), gson.toJson(userObject));
                                // This saves the temporary token that ActivationFragment verifies.
                                appPreferences.setTempLoginToken(getContext(), response.getResult().getResult().getTokenId());

                                Bundle bundle = new Bundle();
                                // The concatenation only turns a null user code into "null"; it goes
                                // under the key "activationCode" for ActivationFragment.
                                bundle.putString("activationCode", response.getResult().getResult().getUserCode() + "");

                                // The server's message is shown on success too, before navigating.
                                Toast.makeText(getContext(), response.getResult().getStatus().getMessage(), Toast.LENGTH_SHORT).show();

                                // ActivationFragment replaces this screen and receives the bundle
                                // as its arguments.
                                fragmentNavigator.replaceFragmentWithArguments(new ActivationFragment(), true, bundle);
                                // Logged with the raw phone as typed.
                                AnalyticsEvents.logSignUp(phoneNumber);

                            } else
                                Toast.makeText(getActivity(), response.getResult().getStatus().getMessage(), Toast.LENGTH_SHORT).show();
                        } else
                            Toast.makeText(getContext(), getActivity().getString(R.string.error), Toast.LENGTH_SHORT).show();

                    } else
                        Toast.makeText(getContext(), getActivity().getString(R.string.checkConnection), Toast.LENGTH_SHORT).show();

                }

            });
        } else
            Toast.makeText(getContext(), "کد معرف وارد شده معتبر نمی باشد", Toast.LENGTH_SHORT).show();


    }

    /**
     * Swallows any exception, such as getCurrentFocus returning null when no view has focus, so
     * the click handler goes on.
     */
    void hideKeyboard() {
        try {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        } catch (Exception ex) {
        }
    }

}
