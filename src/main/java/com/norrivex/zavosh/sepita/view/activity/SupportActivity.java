/*
 * Lets the user send a support message made of a title and a body. Drafts are saved to
 * AppPreferences in onPause and put back into the fields in onResume. Submitting checks the
 * lengths, serializes a PostMessageObject to JSON with Gson and sends it through ApiClient. An
 * HTTP 401 or a status code of 16 triggers reLogin, which logs in again with the stored user's
 * credentials, saves the new token and resubmits with a client built from that token. Tapping
 * either main layout hides the keyboard.
 */
package com.norrivex.zavosh.sepita.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.norrivex.zavosh.sepita.R;
import com.norrivex.zavosh.sepita.model.GetTokenResult;
import com.norrivex.zavosh.sepita.model.PostMessageObject;
import com.norrivex.zavosh.sepita.model.ShareTextResult;
import com.norrivex.zavosh.sepita.model.UserObject;
import com.norrivex.zavosh.sepita.utils.IransansButton;
import com.norrivex.zavosh.sepita.utils.IransansEditText;

import unnamed.ApiCallback;
import unnamed.ApiResponse;
import unnamed.ApiClient;
import unnamed.AnalyticsEvents;
import unnamed.ContextListener;
import unnamed.AppPreferences;

public class SupportActivity extends AppCompatActivity implements View.OnClickListener {



    /**
     * views
     */
    LinearLayout mainLayout,backButton;
    RelativeLayout mainLayoutAlt;
    IransansButton submitButton;
    IransansEditText bodyEditText,titleEditText;
    /**
     * Client created from getInstance(this) in initViews and used for the first submit and for
     * login. The resubmit after reLogin uses a separate client built with the new token.
     */
    ApiClient apiService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_support);

        initViews();

        setupBackButton();
        
        AnalyticsEvents.logSupportViewed();

    }
    @Override
    public void onPause() {
        super.onPause();
        // The draft is saved with getMyText here, while submitMessage reads getText().toString().
        final AppPreferences appPreferences=new AppPreferences();
        appPreferences.setMessage(SupportActivity.this,bodyEditText.getMyText());
        appPreferences.setTitleMessage(SupportActivity.this,titleEditText.getMyText());
    }
    @Override
    public void onResume() {
        super.onResume();
        final AppPreferences appPreferences=new AppPreferences();
        // onResume runs after onCreate each time the screen is shown, so the saved drafts replace
        // whatever the layout placed in the fields.
        bodyEditText.setText(appPreferences.getMessage(SupportActivity.this));
        titleEditText.setText(appPreferences.getTitleMessage(SupportActivity.this));
    }
    private void initViews() {
        mainLayout = (LinearLayout) findViewById(R.id.main_layout);
        mainLayoutAlt = (RelativeLayout) findViewById(R.id.main_layout1);
        bodyEditText = (IransansEditText) findViewById(R.id.ET_body);
        titleEditText = (IransansEditText) findViewById(R.id.ET_title);
        submitButton=(IransansButton)findViewById(R.id.btn_submit);
        backButton=(LinearLayout) findViewById(R.id.btn_back);
        submitButton.setOnClickListener(this);
        mainLayout.setOnClickListener(this);
        mainLayoutAlt.setOnClickListener(this);
        apiService=ApiClient.getInstance(this);
    }
    private void setupBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void submitMessage(ApiClient apiService) {
        // The title needs at least one character and the body at least two; for example, a title
        // "a" with a body "b" gets the body prompt. The text is not trimmed, so spaces count
        // toward the length.
        if (titleEditText.getText().toString().length() < 1) {
            Toast.makeText(SupportActivity.this, "لطفا عنوان پیام را وارد نمایید", Toast.LENGTH_SHORT).show();
        } else if (bodyEditText.getText().toString().length() < 2) {
            Toast.makeText(SupportActivity.this, "لطفا متن پیام را وارد نمایید", Toast.LENGTH_SHORT).show();
        } else {
            // Disabling submit blocks repeat sends while the request is pending. It is re-enabled
            // at the start of handleResponse whatever the outcome.
            submitButton.setEnabled(false);
            PostMessageObject postMessageObject = new PostMessageObject();
            postMessageObject.setSubject(titleEditText.getText().toString());
            postMessageObject.setBody(bodyEditText.getText().toString());
            Gson gson = new Gson();
            String json = gson.toJson(postMessageObject);
            apiService.sendMessage(json, new ApiCallback<ApiResponse<ShareTextResult>>() {

                @Override
                public void onCompleted(Exception e, ApiResponse<ShareTextResult> response) {

                    handleResponse(e, response);
                }

                public void handleResponse(Exception e, ApiResponse<ShareTextResult> response) {

                    submitButton.setEnabled(true);
                    if (response != null) {
                        // Both HTTP 401 and a 200 carrying status code 16 lead to reLogin. reLogin
                        // then resubmits whatever is in the fields once a fresh token is saved.
                        if (response.getHeaders().code() == 401) {
                            reLogin();
                        } else if (response.getHeaders().code() == 200) {
                            if (response.getResult().getStatus().getStatusCode() == 16) {
                                reLogin();
                            } else if (response.getResult().getStatus().getIsSuccess()) {

                                Toast.makeText(SupportActivity.this, response.getResult().getStatus().getMessage(), Toast.LENGTH_SHORT).show();
                                // On success the screen closes, with the fields emptied so that
                                // onPause keeps no draft of the sent message.
                                bodyEditText.setText("");
                                titleEditText.setText("");
                                finish();
                                //if succeeded close this Activity
                            } else {
                                Toast.makeText(SupportActivity.this, response.getResult().getStatus().getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(SupportActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(SupportActivity.this, getString(R.string.checkConnection), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
    /**
     * Any exception is swallowed, including the one from getCurrentFocus returning null, so a tap
     * with nothing focused does nothing.
     */
    void hideKeyboard() {
        try {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }catch (Exception e){

        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_layout:
            case R.id.main_layout1:
                hideKeyboard();
                break;
            case R.id.btn_submit:
                submitMessage(apiService);
                break;
        }
    }
    public static ContextListener menuManager;

    public void reLogin() {
        final AppPreferences appPreferences=new AppPreferences();
        // Parses the stored user JSON back into a UserObject, whose cell number and activation
        // code become the login credentials.
        final UserObject user=new Gson().fromJson(appPreferences.getUserObject(SupportActivity.this),UserObject.class);
        apiService.login(user.getCellNumber(),user.getActivationCode(),new ApiCallback< ApiResponse<GetTokenResult>>(){
            @Override
            public void onCompleted(Exception e, ApiResponse<GetTokenResult> response) {
                handleResponse(e,response);
            }

            public void handleResponse(Exception e, ApiResponse<GetTokenResult> response) {
                if (response == null) {
                    Toast.makeText(SupportActivity.this,getString(R.string.checkConnection),Toast.LENGTH_SHORT).show();
                    return;
                }
                // On success the token is stored first and then read back to build the client, so
                // submitMessage sends with the new token. A failed login only shows a toast and is
                // not retried.
                if (response.getHeaders().code()==200){
                    if (response.getResult().getStatus().getIsSuccess()) {
                        AppPreferences appPreferences=new AppPreferences();
                        appPreferences.setLoginToken(SupportActivity.this,response.getResult().getResult().getTokenId());
                        ApiClient tokenApiService=ApiClient.getInstance(SupportActivity.this,appPreferences.getLoginToken(SupportActivity.this));
                        submitMessage(tokenApiService);
                        Log.i("kk","login kard");
                    }
                    else{
                        Toast.makeText(SupportActivity.this,response.getResult().getStatus().getMessage(),Toast.LENGTH_SHORT).show();
                    }

                }
                else{
                    Toast.makeText(SupportActivity.this,getString(R.string.error),Toast.LENGTH_SHORT).show();
                }

            }

        });
    }
}
