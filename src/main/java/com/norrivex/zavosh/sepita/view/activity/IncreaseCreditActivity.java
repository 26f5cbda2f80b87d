/*
 * Shows five preset credit amounts, a horizontal list of banks and the remaining credit, all
 * fetched from the server, and then opens a payment link for the chosen amount and bank. onCreate
 * builds the views and handlers, and onResume calls loadCredits, whose success branch fills
 * credits, banks, selectedBank and paymentUrl; the click handlers read these later. When the fetch
 * reports HTTP 401, or status code 16 inside a 200 reply, authenticate logs in again with the
 * stored user, saves the new token and calls loadCredits with a client built from that token.
 * Payment replaces the AMOUNTVALUE and BANKVALUE placeholders in the server-supplied URL and hands
 * the result to an ACTION_VIEW intent.
 */
package com.norrivex.zavosh.sepita.view.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.norrivex.zavosh.sepita.R;
import com.norrivex.zavosh.sepita.model.Bank;
import com.norrivex.zavosh.sepita.model.GetTokenResult;
import com.norrivex.zavosh.sepita.model.UserObject;
import com.norrivex.zavosh.sepita.model.serverResult.getAddCredit.Credit;
import com.norrivex.zavosh.sepita.model.serverResult.getAddCredit.GetAddCreditResult;
import com.norrivex.zavosh.sepita.utils.IranSansTextView;
import com.norrivex.zavosh.sepita.utils.IransansEditText;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiCallback;
import unnamed.ApiClient;
import unnamed.ApiResponse;
import unnamed.AppPreferences;
import unnamed.BankAdapter;
import unnamed.IndexListener;
import unnamed.UserPreferences;

/**
 * Implements IndexListener so the BankAdapter can report the tapped bank position back through
 * onIndexChanged.
 */
public class IncreaseCreditActivity extends AppCompatActivity implements IndexListener {

    private LinearLayout backLayout, paymentLayout;

    private ApiClient creditService;

    /**
     * Null until the first successful fetch; the five price tiles read indexes 0 to 4, so it must
     * hold at least five entries before any tile is tapped.
     */
    private List<Credit> credits;
    /**
     * The same list instance is handed to BankAdapter, so it is cleared and refilled in place
     * rather than reassigned; otherwise the adapter would keep drawing the old list.
     */
    private List<Bank> banks;

    private LinearLayout priceLayout0, priceLayout1, priceLayout2, priceLayout3, priceLayout4;
    private IranSansTextView priceText0, priceText1, priceText2, priceText3, priceText4;
    private IranSansTextView tomanText0, tomanText1, tomanText2, tomanText3, tomanText4;
    private IranSansTextView remainingCreditText;

    /**
     * Template received from the server; its AMOUNTVALUE and BANKVALUE placeholders are filled in
     * when the payment button is pressed.
     */
    private String paymentUrl = "";

    private IransansEditText amountEdit;
    private BankAdapter bankAdapter;

    private ProgressBar loader;
    private LinearLayout boxLayout;

    /**
     * Set by a price tile tap and reset to null when the amount field is tapped.
     */
    private Credit selectedCredit = null;
    /**
     * Defaults to the first bank after each load and then follows taps reported by the adapter.
     */
    private Bank selectedBank;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_increase_credit);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, not only on first start, so coming back from the
        // payment page fetches fresh credit data; creditService is already set because onCreate
        // runs initViews first.
        loadCredits(creditService);
    }

    //========================================================
    // Initialization
    //========================================================

    private void initViews() {

        // Built without a token; authenticate passes its token-bearing client straight to
        // loadCredits and does not store it in this field.
        creditService = ApiClient.getInstance(this);
        // Keeps the keyboard closed when the screen opens even though it contains an edit field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        banks = new ArrayList<>();
        RecyclerView recyclerViewBank = findViewById(R.id.recyclerView_bank);
        recyclerViewBank.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The adapter is given the shared banks list, which loadCredits fills later.
        bankAdapter = new BankAdapter(banks, this);
        // Routes bank taps to onIndexChanged on this activity.
        bankAdapter.listener = this;
        recyclerViewBank.setAdapter(bankAdapter);

        backLayout = findViewById(R.id.linearLayout_back);
        paymentLayout = findViewById(R.id.linearLayout_payment);

        remainingCreditText = findViewById(R.id.tv_credit);

        priceLayout0 = findViewById(R.id.price0);
        priceLayout1 = findViewById(R.id.price1);
        priceLayout2 = findViewById(R.id.price2);
        priceLayout3 = findViewById(R.id.price3);
        priceLayout4 = findViewById(R.id.price4);

        priceText0 = findViewById(R.id.tv_price0);
        priceText1 = findViewById(R.id.tv_price1);
        priceText2 = findViewById(R.id.tv_price2);
        priceText3 = findViewById(R.id.tv_price3);
        priceText4 = findViewById(R.id.tv_price4);

        tomanText0 = findViewById(R.id.tv_toman0);
        tomanText1 = findViewById(R.id.tv_toman1);
        tomanText2 = findViewById(R.id.tv_toman2);
        tomanText3 = findViewById(R.id.tv_toman3);
        tomanText4 = findViewById(R.id.tv_toman4);

        amountEdit = findViewById(R.id.ev_price);

        loader = findViewById(R.id.loader);
        boxLayout = findViewById(R.id.linearBox);

        // Tints the indeterminate spinner white; SRC_ATOP keeps the drawable's shape and replaces
        // its colour.
        loader.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

        setClickListeners();
    }

    private void setClickListeners() {

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Requires a selected bank and a non-empty amount, checked in that order, so with neither
        // set only the bank message is shown.
        paymentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (selectedBank != null) {

                    // Commas are stripped so a displayed value such as 50,000 becomes 50000 before
                    // it goes into the URL.
                    String amountValue = (amountEdit.getMyText()).replace(",", "");

                    if (amountValue.length() > 0) {

                        // String.replace swaps every occurrence, so each AMOUNTVALUE becomes the
                        // digits (for example 50000) and each BANKVALUE becomes the selected
                        // bank's id.
                        String url = paymentUrl.replace("AMOUNTVALUE", amountValue).replace("BANKVALUE", selectedBank.getId());
                        // ACTION_VIEW lets the system pick an app that can open the URL, such as a
                        // browser, so payment happens outside this activity.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);

                    } else {
                        Toast.makeText(IncreaseCreditActivity.this, "مبلغی وارد نشده است.", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(IncreaseCreditActivity.this, "بانک را انتخاب نمایید.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Tile 0 copies credits[0] into the amount field and becomes the only highlighted tile:
        // gray background and white price and currency text, while the other four are set back to
        // silver with the normal text colour.
        priceLayout0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs credits loaded; the tile reads it directly.
                selectedCredit = credits.get(0);
                amountEdit.setText(UserPreferences.formatNumber(selectedCredit.getAmount()));

                // All five tiles are set on every tap instead of only undoing the previous one, so
                // exactly one tile ends up highlighted whatever was selected before.
                priceLayout0.setBackgroundResource(R.drawable.bg_button_gray);
                priceLayout1.setBackgroundResource(R.drawable.bg_button_silver);
                priceLayout2.setBackgroundResource(R.drawable.bg_button_silver);
                priceLayout3.setBackgroundResource(R.drawable.bg_button_silver);
                priceLayout4.setBackgroundResource(R.drawable.bg_button_silver);

                priceText0.setTextColor(getResources().getColor(R.color.white));
                priceText1.setTextColor(getResources().getColor(R.color.text_color));
                priceText2.setTextColor(getResources().getColor(R.color.text_color));
                priceText3.setTextColor(getResources().getColor(R.color.text_color));
                priceText4.setTextColor(getResources().getColor(R.color.text_color));

                tomanText0.setTextColor(getResources().getColor(R.color.white));
                tomanText1.setTextColor(getResources().getColor(R.color.text_color));
                tomanText2.setTextColor(getResources().getColor(R.color.text_color));
                tomanText3.setTextColor(getResources().getColor(R.color.text_color));
                tomanText4.setTextColor(getResources().getColor(R.color.text_color));
            }
        });

        // Tiles 1 to 4 repeat the tile 0 pattern with their own index; changing the tile count
        // means updating the index and all fifteen style calls in every handler together.
        priceLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedCredit = credits.get(1);
                amountEdit.setText(UserPreferences.formatNumber(selectedCredit.getAmount()));

                priceLayout0.setBackgroundResource(R.drawable.bg_button_silver);
                priceLayout1.setBackgroundResource(R.drawable.bg_button_gray);
                priceLayout2.setBackgroundResource(R.drawable.bg_button_silver);
                priceLayout3.setBackgroundResource(R.drawable.bg_button_silver);
                priceLayout4.setBackgroundResource(R.drawable.bg_button_silver);

                priceText0.setTextColor(getResources().getColor(R.color.text_color));
                priceText1.setTextColor(getResources().getColor(R.color.white));
                priceText2.setTextColor(getResources().getColor(R.color.text_color));
                priceText3.setTextColor(getResources().getColor(R.color.text_color));
                priceText4.setTextColor(getResources().getColor(R.color.text_color));

                tomanText0.setTextColor(getResources().getColor(R.color.text_color));
                tomanText1.setTextColor(getResources().getColor(R.color.white));
                tomanText2.setTextColor(getResources().getColor(R.color.text_color));
                tomanText3.setTextColor(getResources().getColor(R.color.text_color));
                tomanText4.setTextColor(getResources().getColor(R.color.text_color));
            }
        });

        priceLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedCredit = credits.get(2);
                amountEdit.setText(UserPreferences.formatNumber(selectedCredit.getAmount()));

                priceLayout0.setBackgroundResource(R.drawable.bg_button_silver);
                priceLayout1.setBackgroundResource(R.drawable.bg_button_silver);
                priceLayout2.setBackgroundResource(R.drawable.bg_button_gray);
                priceLayout3.setBackgroundResource(R.drawable.bg_button_silver);
                priceLayout4.setBackgroundResource(R.drawable.bg_button_silver);

                priceText0.setTextColor(getResources().getColor(R.color.text_color));
                priceText1.setTextColor(getResources().getColor(R.color.text_color));
                priceText2.setTextColor(getResources().getColor(R.color.white));
                priceText3.setTextColor(getResources().getColor(R.color.text_color));
                priceText4.setTextColor(getResources().getColor(R.color.text_color));

                tomanText0.setTextColor(getResources().getColor(R.color.text_color));
                tomanText1.setTextColor(getResources().getColor(R.color.text_color));
                tomanText2.setTextColor(getResources().getColor(R.color.white));
                tomanText3.setTextColor(getResources().getColor(R.color.text_color));
                tomanText4.setTextColor(getResources().getColor(R.color.text_color));
            }
        });

        priceLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedCredit = credits.get(3);
                amountEdit.setText(UserPreferences.formatNumber(selectedCredit.getAmount()));

                priceLayout0.setBackgroundResource(R.drawable.bg_button_silver);
                priceLayout1.setBackgroundResource(R.drawable.bg_button_silver);
                priceLayout2.setBackgroundResource(R.drawable.bg_button_silver);
                priceLayout3.setBackgroundResource(R.drawable.bg_button_gray);
                priceLayout4.setBackgroundResource(R.drawable.bg_button_silver);

                priceText0.setTextColor(getResources().getColor(R.color.text_color));
                priceText1.setTextColor(getResources().getColor(R.color.text_color));
                priceText2.setTextColor(getResources().getColor(R.color.text_color));
                priceText3.setTextColor(getResources().getColor(R.color.white));
                priceText4.setTextColor(getResources().getColor(R.color.text_color));

                tomanText0.setTextColor(getResources().getColor(R.color.text_color));
                tomanText1.setTextColor(getResources().getColor(R.color.text_color));
                tomanText2.setTextColor(getResources().getColor(R.color.text_color));
                tomanText3.setTextColor(getResources().getColor(R.color.white));
                tomanText4.setTextColor(getResources().getColor(R.color.text_color));
            }
        });

        priceLayout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedCredit = credits.get(4);
                amountEdit.setText(UserPreferences.formatNumber(selectedCredit.getAmount()));

                priceLayout0.setBackgroundResource(R.drawable.bg_button_silver);
                priceLayout1.setBackgroundResource(R.drawable.bg_button_silver);
                priceLayout2.setBackgroundResource(R.drawable.bg_button_silver);
                priceLayout3.setBackgroundResource(R.drawable.bg_button_silver);
                priceLayout4.setBackgroundResource(R.drawable.bg_button_gray);

                priceText0.setTextColor(getResources().getColor(R.color.text_color));
                priceText1.setTextColor(getResources().getColor(R.color.text_color));
                priceText2.setTextColor(getResources().getColor(R.color.text_color));
                priceText3.setTextColor(getResources().getColor(R.color.text_color));
                priceText4.setTextColor(getResources().getColor(R.color.white));

                tomanText0.setTextColor(getResources().getColor(R.color.text_color));
                tomanText1.setTextColor(getResources().getColor(R.color.text_color));
                tomanText2.setTextColor(getResources().getColor(R.color.text_color));
                tomanText3.setTextColor(getResources().getColor(R.color.text_color));
                tomanText4.setTextColor(getResources().getColor(R.color.white));
            }
        });

        // Tapping the field to type a custom amount drops the preset selection and unhighlights
        // every tile, but leaves the text in place so a filled-in preset can be edited.
        amountEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedCredit = null;

                priceLayout0.setBackgroundResource(R.drawable.bg_button_silver);
                priceLayout1.setBackgroundResource(R.drawable.bg_button_silver);
                priceLayout2.setBackgroundResource(R.drawable.bg_button_silver);
                priceLayout3.setBackgroundResource(R.drawable.bg_button_silver);
                priceLayout4.setBackgroundResource(R.drawable.bg_button_silver);

                priceText0.setTextColor(getResources().getColor(R.color.text_color));
                priceText1.setTextColor(getResources().getColor(R.color.text_color));
                priceText2.setTextColor(getResources().getColor(R.color.text_color));
                priceText3.setTextColor(getResources().getColor(R.color.text_color));
                priceText4.setTextColor(getResources().getColor(R.color.text_color));

                tomanText0.setTextColor(getResources().getColor(R.color.text_color));
                tomanText1.setTextColor(getResources().getColor(R.color.text_color));
                tomanText2.setTextColor(getResources().getColor(R.color.text_color));
                tomanText3.setTextColor(getResources().getColor(R.color.text_color));
                tomanText4.setTextColor(getResources().getColor(R.color.text_color));
            }
        });
    }

    //========================================================
    // Index Listener
    //========================================================

    @Override
    public void onIndexChanged(int currentIndex) {

        // Marks only the bank at currentIndex as selected and records it; for example, with three
        // banks and index 1 the flags become false, true, false and selectedBank becomes the
        // second bank. An index outside the list clears every flag and leaves selectedBank as it
        // was.
        for (int i = 0; i < banks.size(); i++) {

            Bank bank = banks.get(i);
            if (i == currentIndex) {
                bank.setSelected(true);
                selectedBank = bank;
            } else {
                bank.setSelected(false);
            }
        }

        // A full refresh is used because both the old and the new selection change how they are
        // drawn.
        bankAdapter.notifyDataSetChanged();
    }

    //========================================================
    // External methods
    //========================================================

    public void loadCredits(final ApiClient service) {

        // The callback sorts the reply into four outcomes: no reply, an auth failure that leads to
        // a new login, success that fills the screen, or an error message.
        service.fetchAddCredit(new ApiCallback<ApiResponse<GetAddCreditResult>>() {
            @Override
            public void onCompleted(Exception e, ApiResponse<GetAddCreditResult> result) {

                // A null result is treated as a connection failure; the exception argument is not
                // examined.
                if (result != null) {

                    // HTTP 401 or status code 16: log in again, then reload
                    if (result.getHeaders().code() == 401) {
                        authenticate();
                    } else if (result.getHeaders().code() == 200) {

                        // Status code 16 inside a 200 reply is handled the same way as HTTP 401.
                        if (result.getResult().getStatus().getStatusCode() == 16) {
                            authenticate();
                        } else {
                            if (result.getResult().getStatus().getIsSuccess()) {

                                // The spinner is hidden and the content box shown only on success,
                                // so on any failure the spinner stays visible.
                                loader.setVisibility(View.INVISIBLE);
                                boxLayout.setVisibility(View.VISIBLE);

                                // Only the first five credits are shown; any further entries stay
                                // in the list but have no tile.
                                credits = result.getResult().getResult().getCredit();
                                priceText0.setText(UserPreferences.formatNumber(credits.get(0).getAmount()));
                                priceText1.setText(UserPreferences.formatNumber(credits.get(1).getAmount()));
                                priceText2.setText(UserPreferences.formatNumber(credits.get(2).getAmount()));
                                priceText3.setText(UserPreferences.formatNumber(credits.get(3).getAmount()));
                                priceText4.setText(UserPreferences.formatNumber(credits.get(4).getAmount()));

                                // Clearing first stops banks from earlier onResume loads from
                                // piling up in the list.
                                banks.clear();
                                for (int i = 0; i < result.getResult().getResult().getBanks().size(); i++) {
                                    Bank bank = result.getResult().getResult().getBanks().get(i);
                                    if (i == 0) {
                                        // The first bank is preselected so payment works without a
                                        // tap; each reload resets the choice to it.
                                        selectedBank = bank;
                                        bank.setSelected(true);
                                    }

                                    banks.add(bank);
                                }
                                // Tells the adapter the shared list was refilled.
                                bankAdapter.notifyDataSetChanged();

                                remainingCreditText.setText(UserPreferences.formatNumber(result.getResult().getResult().getRemainAmount()));
                                // Saved for the payment handler, which fills in its placeholders.
                                paymentUrl = result.getResult().getResult().getUrl();

                            } else {
                                Toast.makeText(IncreaseCreditActivity.this, result.getResult().getStatus().getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        // Any HTTP code other than 200 or 401 gives the generic error.
                        Toast.makeText(IncreaseCreditActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(IncreaseCreditActivity.this, getString(R.string.checkConnection), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Needs a user object saved earlier as JSON in AppPreferences; its cell number and activation
     * code are sent to the login call.
     */
    public void authenticate() {

        String userString = new AppPreferences().getUserObject(IncreaseCreditActivity.this);
        UserObject user = new Gson().fromJson(userString, UserObject.class);

        creditService.login(user.getCellNumber(), user.getActivationCode(), new ApiCallback<ApiResponse<GetTokenResult>>() {
            @Override
            public void onCompleted(Exception e, ApiResponse<GetTokenResult> result) {

                if (result == null) {
                    Toast.makeText(IncreaseCreditActivity.this, getString(R.string.checkConnection), Toast.LENGTH_SHORT).show();
                } else if (result.getHeaders().code() == 200) {
                    if (result.getResult().getStatus().getIsSuccess()) {

                        AppPreferences preferences = new AppPreferences();
                        // The new token is saved first and then read back from preferences to
                        // build the client for the retry.
                        preferences.setLoginToken(IncreaseCreditActivity.this, result.getResult().getResult().getTokenId());
                        ApiClient service = ApiClient.getInstance(IncreaseCreditActivity.this, preferences.getLoginToken(IncreaseCreditActivity.this));
                        // If the retry is rejected again with 401 or code 16, loadCredits calls
                        // authenticate again, so each further rejection leads to another login and
                        // fetch.
                        loadCredits(service);

                    } else {
                        Toast.makeText(IncreaseCreditActivity.this, result.getResult().getStatus().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(IncreaseCreditActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //========================================================
    // OnBackPressed
    //========================================================

    @Override
    public void onBackPressed() {
        // Only delegates to the default; the back layout in setClickListeners also ends up here.
        super.onBackPressed();
    }
}
