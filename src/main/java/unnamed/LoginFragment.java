/*
 * Phone-and-code sign-in screen. Taps on its buttons and background all go through one onClick
 * switch: register and forgot-password swap in other fragments through a FragmentNavigator built
 * per click, while login validates the input, locks the controls and hands the formatted phone and
 * the code to ApiClient. The callback, onLoginCompleted, unlocks the controls. On success it saves
 * the token and a JSON user record through AppPreferences, opens HomeActivity and finishes the
 * host activity. An empty back-stack listener is added in initViews and removed in onDestroyView.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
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
import com.norrivex.zavosh.sepita.model.GetTokenResult;
import com.norrivex.zavosh.sepita.utils.IranSansTextView;
import com.norrivex.zavosh.sepita.utils.IransansButton;
import com.norrivex.zavosh.sepita.utils.IransansEditText;
import com.norrivex.zavosh.sepita.view.activity.HomeActivity;

public class LoginFragment extends Fragment implements View.OnClickListener {

    /**
     * Read from the "param1" and "param2" arguments in onCreate; they stay null when no arguments
     * were given.
     */
    private String param1;
    private String param2;
    IransansButton loginButton;
    IranSansTextView registerText, forgotPasswordText;
    IransansEditText phoneInput, codeInput;
    RelativeLayout mainLayout;
    ProgressBar progressBar;
    ImageView bgImage;
    /**
     * Copied from the inputs when login is submitted, so onLoginCompleted stores the submitted
     * values even if the text changes while the request runs.
     */
    String phoneNumber, activationCode;
    /**
     * Kept so onDestroyView can remove the exact listener instance that initViews added.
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

        // Inflated with attachToRoot false; the fragment manager attaches the returned view to
        // container itself.
        View view = inflater.inflate(R.layout.frg_login, container, false);
        initViews(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the add in initViews; since initViews runs on every onCreateView, removing it
        // here keeps one listener per view lifetime instead of piling them up.
        getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
    }

    private void initViews(View view) {

        registerText = view.findViewById(R.id.btn_register);
        phoneInput = view.findViewById(R.id.input_name);
        codeInput = view.findViewById(R.id.input_email);
        mainLayout = view.findViewById(R.id.mainLayout);
        loginButton = view.findViewById(R.id.btn_login);
        forgotPasswordText = view.findViewById(R.id.btn_forgot_password);
        progressBar = view.findViewById(R.id.progressBar);
        // Tints the spinner's indeterminate drawable with gray_light0; SRC_ATOP keeps the
        // drawable's shape while replacing its colour.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.gray_light0), android.graphics.PorterDuff.Mode.SRC_ATOP);
        bgImage = view.findViewById(R.id.IV_bg);
        // Sizes the background image to the full display in pixels, e.g. a 1080 by 1920 display
        // gives a 1080 by 1920 image, whatever the parent's own size.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getActivity().getWindowManager().getDefaultDisplay().getWidth(),
                getActivity().getWindowManager().getDefaultDisplay().getHeight());

        bgImage.setLayoutParams(params);

        registerText.setOnClickListener(this);
        forgotPasswordText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        // The background layout gets a click listener so that tapping outside the inputs dismisses
        // the keyboard through onClick.
        mainLayout.setOnClickListener(this);

        // The listener body is empty, so back-stack changes trigger nothing; the instance is
        // stored in backStackListener during the call so it can be removed later.
        getActivity().getSupportFragmentManager().addOnBackStackChangedListener(
                backStackListener = new FragmentManager.OnBackStackChangedListener() {
                    @Override
                    public void onBackStackChanged() {

                    }
                }
        );

    }


    @Override
    public void onClick(View view) {

        // A fresh navigator is built on each click from the current activity and this fragment's
        // manager; only the register, forgot-password and login branches use it.
        FragmentNavigator fragmentNavigator = new FragmentNavigator(getActivity(), getFragmentManager());

        switch (view.getId()) {

            // Every branch hides the keyboard first, so it does not stay over the next screen or
            // the waiting state.
            case R.id.btn_register:
                hideKeyboard();
                fragmentNavigator.replaceFragment(new RegisterFragment(), true);
                break;
            case R.id.btn_forgot_password:
                hideKeyboard();
                fragmentNavigator.replaceFragment(new ForgetPasswordFragment(), true);
                break;
            case R.id.btn_login:
                hideKeyboard();
                login(fragmentNavigator);
                break;
            // Background taps only dismiss the keyboard.
            case R.id.mainLayout:
                hideKeyboard();
                break;

        }

    }

    private void login(final FragmentNavigator fragmentNavigator) {

        phoneNumber = phoneInput.getMyText();
        activationCode = codeInput.getMyText();

        // Checks run in order and stop at the first failure: empty phone, then empty code, then
        // phone format, each with its own toast; no request is sent unless all three pass.
        if (phoneNumber.length() == 0)
            Toast.makeText(getContext(), "لطفا شماره تلفن همراه خود را وارد کنید", Toast.LENGTH_SHORT).show();
        else if (activationCode.length() == 0) {
            Toast.makeText(getContext(), "لطفا رمز عبور خود را وارد کنید", Toast.LENGTH_SHORT).show();
        } else if (!NumberFormatter.isValidPhoneNumber(phoneNumber)) {
            Toast.makeText(getContext(), "شماره وارد شده معتبر نمی باشد", Toast.LENGTH_SHORT).show();
        } else {

            // The spinner is shown and all three actions are disabled so that no second submit or
            // navigation can start while the request is pending; onLoginCompleted undoes each of
            // these.
            progressBar.setVisibility(View.VISIBLE);
            loginButton.setText("لطفا منتظر بمانید");
            loginButton.setEnabled(false);
            forgotPasswordText.setEnabled(false);
            registerText.setEnabled(false);

            // The server gets the phone after NumberFormatter.formatPhoneNumber, while the
            // validation above checked the raw input.
            ApiClient.getInstance(getContext()).login(NumberFormatter.formatPhoneNumber(phoneNumber), activationCode, (e, response) -> onLoginCompleted(e, response));

        }


    }

    /**
     * Controls are restored first, whatever the outcome. Then, while the screen is still shown,
     * response decides the outcome: null gives the generic error, and a failed status shows the
     * server's message.
     */
    private void onLoginCompleted(Exception e, ApiResponse<GetTokenResult> response) {

        progressBar.setVisibility(View.INVISIBLE);
        loginButton.setText("ورود");
        loginButton.setEnabled(true);
        forgotPasswordText.setEnabled(true);
        registerText.setEnabled(true);

        if (!isAdded())
            return;
        if (response != null) {
            if (response.getResult().getStatus().getIsSuccess()) {

                AppPreferences appPreferences = new AppPreferences();
                // Saves the returned token id as the login token before HomeActivity starts.
                appPreferences.setLoginToken(getContext(), response.getResult().getResult().getTokenId());
                startActivity(new Intent(getActivity(), HomeActivity.class));
                // The stored user record holds the code and the formatted phone, serialized with
                // Gson for AppPreferences.setUserObject.
                UserObject userObject = new UserObject();
                userObject.setActivationCode(activationCode);
                userObject.setCellNumber(NumberFormatter.formatPhoneNumber(phoneNumber));
                Gson gson = new Gson();
                appPreferences.setUserObject(getContext(), gson.toJson(userObject));
                // Finishing the host activity removes the login screen, so back from HomeActivity
                // does not return to it.
                getActivity().finish();
                // The analytics event gets the raw phone as typed, not the formatted one.
                AnalyticsEvents.logSignIn(phoneNumber);

            } else
                Toast.makeText(getContext(), response.getResult().getStatus().getMessage(), Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(getContext(), getActivity().getString(R.string.error), Toast.LENGTH_SHORT).show();

    }


    /**
     * Any exception, such as getCurrentFocus returning null when no view has focus, is swallowed
     * so the click handling that follows still runs.
     */
    void hideKeyboard() {
        try {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        } catch (Exception ex) {
        }
    }


}
