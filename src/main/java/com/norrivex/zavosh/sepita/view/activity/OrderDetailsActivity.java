/*
 * Shows one order fetched by the id extra and lets the user cancel it, add hours, choose and
 * submit a payment method, or dial the assigned employee. The status extra picks which sections
 * show at start; status "1" also starts a poll every 15 seconds that switches to the accepted view
 * once the order has an employee. Most server calls share one pattern: a null response toasts a
 * connection message, HTTP 401 or status code 16 goes to retryAfterLogin, which gets a new token
 * and repeats the call, and a success updates the views. The loading flag blocks retry, call,
 * cancel, payment and back while details or payment options are fetched.
 */
package com.norrivex.zavosh.sepita.view.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.norrivex.zavosh.sepita.R;
import com.norrivex.zavosh.sepita.model.Bank;
import com.norrivex.zavosh.sepita.model.CancelResultNew;
import com.norrivex.zavosh.sepita.model.GetTokenResult;
import com.norrivex.zavosh.sepita.model.UserObject;
import com.norrivex.zavosh.sepita.model.serverResult.PostTypeResult;
import com.norrivex.zavosh.sepita.model.serverResult.UpdateResult.UpdateResult;
import com.norrivex.zavosh.sepita.model.serverResult.checkOrder.CheckOrder;
import com.norrivex.zavosh.sepita.model.serverResult.getPaymentType.PaymentType;
import com.norrivex.zavosh.sepita.model.serverResult.getPaymentType.PaymentTypeResult;
import com.norrivex.zavosh.sepita.model.serverResult.orderDetailResult.OrderDetailResultNew;
import com.norrivex.zavosh.sepita.model.serverResult.orderDetailResult.ServiceDetail;
import com.norrivex.zavosh.sepita.utils.IranSansTextView;
import com.norrivex.zavosh.sepita.utils.IransansButton;
import com.norrivex.zavosh.sepita.utils.RtlGridLayoutManager;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.ApiCallback;
import unnamed.ApiResponse;
import unnamed.ApiClient;
import unnamed.AppPreferences;
import unnamed.BankAdapter;
import unnamed.IndexListener;
import unnamed.OrderDetailAdapter;
import unnamed.StartupHelper;

/**
 * Receives bank taps through IndexListener: showPaymentDialog sets this activity as the bank
 * adapter's listener, so onIndexChanged runs with the tapped position.
 */
public class OrderDetailsActivity extends AppCompatActivity implements IndexListener {

    private LinearLayout cancelLayout, backLayout, allDetailLayout, paymentTypeLayout, acceptedLayout, callLayout;
    private LinearLayout waitToAcceptLayout, editTimeLayout, durationTypeLayout, washTypeLayout;
    private IranSansTextView orderNumberText, priceText, paymentStatusText,
            retryText , hourText, numberText,
            sexText, dateText, descriptionText, titleText, cityText, nameText, phoneText, washTypeText;
    private ProgressBar loader;
    private RecyclerView serviceRecycler;
    private RtlGridLayoutManager serviceLayoutManager;
    private OrderDetailAdapter serviceAdapter;
    /**
     * The list the service adapter was built with; loadOrderDetails clears and refills this same
     * object, so the adapter sees the new rows after notifyDataSetChanged.
     */
    private List<ServiceDetail> serviceDetails;
    /**
     * selectedPaymentType uses the text "null" as its nothing-chosen value, which the pay button's
     * switch matches; orderStatus comes from the status extra or defaults to "1"; orderCode,
     * paymentUrl and paymentAmount are filled by loads and read when paying.
     */
    private String orderId, orderStatus, orderCode, selectedPaymentType = "null", paymentUrl, paymentAmount;
    private ApiClient apiClient;
    /**
     * canCancel is decided once from the status extra and only controls whether the cancel dialog
     * closes on yes. loading is true while order details or payment options are in flight and is
     * cleared on every outcome of those requests, including a failed re-login.
     */
    private boolean canCancel = false, loading = false;
    private ImageView sexIcon, profileImage;
    /**
     * Shared with every BankAdapter created by showPaymentDialog; loadPaymentOptions clears and
     * refills it, and onIndexChanged flips the selected flag of its entries.
     */
    private List<Bank> banks;
    private BankAdapter bankAdapter;
    /**
     * Starts as the first bank of each payment-options load and then follows taps; it stays null
     * until a load with at least one bank succeeds, which the online branch checks.
     */
    private Bank selectedBank;
    /**
     * Set by loadPaymentOptions and searched by title in findPaymentTypeId.
     */
    private List<PaymentType> paymentTypes;
    /**
     * Holds whichever of the edit-time or payment dialogs was shown last; callbacks that call
     * dialog.dismiss() close that one. The cancel and credit dialogs use locals instead.
     */
    private AlertDialog dialog;
    /**
     * These views belong to the payment dialog's layout and are rebound every time
     * showPaymentDialog runs, so loadPaymentOptions writes into the dialog that is currently open.
     */
    private LinearLayout payLayout , cashLayout , creditLayout , onlineLayout;
    private IranSansTextView cashText, creditText, onlineText, deductedCreditText, paymentPriceText;
    /**
     * Posts the 15-second status poll; null until the first successful load and replaced on each
     * later one.
     */
    private Handler handler;
    /**
     * Boxed total from the last detail load or time update; compared with remainCredit when paying
     * by credit and in the payment dialog's message.
     */
    private Integer finalAmount;
    /**
     * Working hour count of the edit-time dialog, read again from the hours text each time it
     * opens.
     */
    int hourCount = 0;
    /**
     * Kept as a field so updateOrderTime's callback can enable the button again after the request
     * returns.
     */
    private IransansButton yesButton;
    /**
     * Remaining credit parsed from the last payment-options response, zero before one arrives.
     */
    private int remainCredit = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        // initViews must run before setListeners, because the listeners are attached to views it
        // looks up.
        initViews();
        setListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This local loader is the blue spinner of the waiting-for-acceptance box, shown and hidden
        // with that box. It is separate from the field loader used by retry.
        ProgressBar loader = (ProgressBar) findViewById(R.id.myLoader);
        loader.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.app_blue2), android.graphics.PorterDuff.Mode.SRC_ATOP);
        loader.setVisibility(View.VISIBLE);

        // Details are fetched on every resume, so returning from the credit screen or a payment
        // page shows the updated order. Without an id extra nothing loads and orderId stays null.
        if (getIntent().hasExtra("id")) {
            orderId = getIntent().getExtras().getString("id");
            Log.i("kk" , orderId);
            // Uses the client made in initViews, not one built during a re-login.
            loadOrderDetails(apiClient, orderId);

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The try lets onPause run before any load has succeeded, while handler is still null;
        // clearing it stops the status poll while the screen is hidden, and the load started by
        // the next onResume begins a fresh poll.
        try {
            handler.removeCallbacksAndMessages(null);
        }
        catch (Exception e){

        }
    }


    private void initViews(){
        // The one-argument client; retryAfterLogin asks for a client built with the saved token
        // instead.
        apiClient = ApiClient.getInstance(this);

        banks = new ArrayList<>();

        orderNumberText = (IranSansTextView) findViewById(R.id.tv_numberOrder);
        paymentStatusText = (IranSansTextView) findViewById(R.id.tv_paymentStatus);
        nameText = (IranSansTextView) findViewById(R.id.tv_name);
        phoneText = (IranSansTextView) findViewById(R.id.tv_phone);
        dateText = (IranSansTextView) findViewById(R.id.tv_date);
        sexText = (IranSansTextView) findViewById(R.id.tv_sex);
        numberText = (IranSansTextView) findViewById(R.id.tv_number);
        hourText = (IranSansTextView) findViewById(R.id.tv_hour);
        cityText = (IranSansTextView) findViewById(R.id.tv_city);
        priceText = (IranSansTextView) findViewById(R.id.tv_price);
        descriptionText = (IranSansTextView) findViewById(R.id.tv_description);
        titleText = (IranSansTextView) findViewById(R.id.tv_title);
        retryText = (IranSansTextView) findViewById(R.id.tv_retry);
        washTypeText = (IranSansTextView) findViewById(R.id.type_wash);


        durationTypeLayout = (LinearLayout) findViewById(R.id.type_One);
        washTypeLayout = (LinearLayout) findViewById(R.id.type_two);

        sexIcon = (ImageView) findViewById(R.id.iv_sex);
        profileImage = (ImageView) findViewById(R.id.iv_profile);

        // The adapter keeps this list, so it must not be replaced, only cleared and refilled.
        serviceDetails = new ArrayList<>();
        serviceRecycler = (RecyclerView) findViewById(R.id.recyclerView);
        serviceDetails.clear();
        // Two columns of service rows.
        serviceLayoutManager = new RtlGridLayoutManager(this, 2);
        serviceRecycler.setLayoutManager(serviceLayoutManager);
        serviceAdapter = new OrderDetailAdapter(serviceDetails, this);
        serviceRecycler.setAdapter(serviceAdapter);

        waitToAcceptLayout = (LinearLayout) findViewById(R.id.linearLayout_waitToAccept);
        paymentTypeLayout = (LinearLayout) findViewById(R.id.linearLayout_paymentType);
        cancelLayout = (LinearLayout) findViewById(R.id.linearLayout_cancel);
        backLayout = (LinearLayout) findViewById(R.id.linearLayout_back);
        editTimeLayout = (LinearLayout) findViewById(R.id.linearLayout_editTime);
        callLayout = (LinearLayout) findViewById(R.id.linearLayout_call);
        allDetailLayout = (LinearLayout) findViewById(R.id.linearLayout_allDetail);
        acceptedLayout = (LinearLayout) findViewById(R.id.linearLayout_accepted);

        // The white spinner over the details area, shown again when retry is tapped and hidden
        // when a load ends.
        loader = (ProgressBar) findViewById(R.id.loader);
        loader.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.white), android.graphics.PorterDuff.Mode.SRC_ATOP);

        // StartupHelper.check runs only when the caller sets the checkFirst extra.
        if (getIntent().hasExtra("checkFirst")) {
            StartupHelper.check(this);
        }

        // The status extra decides the first layout: "1" shows the waiting box and allows
        // cancelling, "2" shows the accepted box and allows cancelling, "3" shows the accepted box
        // and hides cancel, "4" hides cancel and time editing. Any other value changes no view and
        // leaves canCancel false.
        if (getIntent().hasExtra("status")) {
            orderStatus = getIntent().getExtras().getString("status");
            Log.i("kk" , orderStatus);
            switch (orderStatus) {
                case "1":
                    acceptedLayout.setVisibility(View.GONE);
                    editTimeLayout.setVisibility(View.GONE);
                    waitToAcceptLayout.setVisibility(View.VISIBLE);
                    // Cancel is styled blue in the two statuses where it may be used.
                    cancelLayout.setBackgroundResource(R.drawable.bg_button_blue);
                    canCancel = true;
                    break;
                case "2":
                    acceptedLayout.setVisibility(View.VISIBLE);
                    waitToAcceptLayout.setVisibility(View.GONE);
                    editTimeLayout.setVisibility(View.GONE);
                    cancelLayout.setBackgroundResource(R.drawable.bg_button_blue);
                    canCancel = true;
                    break;
                case "3":
                    acceptedLayout.setVisibility(View.VISIBLE);
                    waitToAcceptLayout.setVisibility(View.GONE);
                    // Time editing is left as laid out here; loadOrderDetails shows it for status
                    // "3" when the service type allows.
                    cancelLayout.setVisibility(View.GONE);
                    canCancel = false;
                    break;
                case "4":
                    acceptedLayout.setVisibility(View.VISIBLE);
                    waitToAcceptLayout.setVisibility(View.GONE);
                    editTimeLayout.setVisibility(View.GONE);
                    cancelLayout.setVisibility(View.GONE);
                    canCancel = false;
                    break;
            }
        } else {
            // With no status extra the order is treated as waiting, so a successful load starts
            // the poll and the call button does not dial; visibilities keep the layout's defaults.
            orderStatus = "1";
        }
    }



    private void setListeners() {

        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while a request runs, so a second load cannot start over the first.
                if (!loading) {
                    retryText.setVisibility(View.GONE);
                    loader.setVisibility(View.VISIBLE);
                    loadOrderDetails(apiClient, orderId);
                }
            }
        });



        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!loading) {
                    Log.i("kk",orderStatus);
                    // Dialing happens for accepted statuses; the number is whatever the phone text
                    // shows, set by a load or by the poll. ACTION_DIAL opens the dialer with the
                    // number filled in without placing the call.
                    if (orderStatus.equals("2") || orderStatus.equals("3")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + phoneText.getText().toString()));
                        startActivity(intent);
                    }
                }
            }
        });


        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!loading) {
                    showCancelDialog();
                }
            }
        });

        // Whether this can be tapped is also set by loadOrderDetails, which makes it unclickable
        // once the order is paid.
        paymentTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!loading) {
                    showPaymentDialog();
                }
            }
        });

        editTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not gated by loading; loadOrderDetails shows this button for status "3" orders
                // with service type "1" or "4".
                showEditTimeDialog();
            }
        });
    }

    private void showEditTimeDialog() {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_edit_time, null);
        dialogBuilder.setView(dialogView);
        // Stored in the shared field so updateOrderTime's callback can close it.
        dialog = dialogBuilder.create();
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Not cancelable by back or outside taps; the yes response or the no button closes it.
        dialog.setCancelable(false);

        IranSansTextView value = (IranSansTextView) dialogView.findViewById(R.id.TV_value);

        LinearLayout plusButton = (LinearLayout) dialogView.findViewById(R.id.plus_one);
        LinearLayout minusButton = (LinearLayout) dialogView.findViewById(R.id.minus_one);

        yesButton = (IransansButton) dialogView.findViewById(R.id.yesBtn);

        IransansButton noButton = (IransansButton) dialogView.findViewById(R.id.noBtn);

        // The hour text, filled from the order's duration, is both the start value and the lower
        // bound. For example, from 3 hours, plus twice gives 5, then minus three times gives 4, 3
        // and stays at 3. The text must hold an integer or parsing throws.
        hourCount = Integer.parseInt(hourText.getText().toString());
        final int minimumHour = Integer.parseInt(hourText.getText().toString());

        value.setText(hourText.getText().toString());


        plusButton.setOnClickListener(v -> {
            hourCount++;
            value.setText("" + hourCount);
        });

        minusButton.setOnClickListener(v -> {
            if (hourCount - 1 >= minimumHour) {
                hourCount--;
                value.setText("" + hourCount);
            }

        });

        noButton.setOnClickListener(v -> dialog.dismiss());

        // The button is disabled right after sending, so further taps send nothing until the
        // response enables it again.
        yesButton.setOnClickListener(v -> {
            updateOrderTime(orderId, "" + hourCount);
            yesButton.setEnabled(false);
        });

    }

    /**
     * Sends the new duration and, on success, applies the returned total everywhere it is used:
     * the price text, finalAmount for the credit check and paymentAmount for the online URL.
     */
    private void updateOrderTime(String orderId, String duration) {
        apiClient.updateOrder(orderId, duration, new ApiCallback<ApiResponse<UpdateResult>>() {
            @Override
            public void onCompleted(Exception e, ApiResponse<UpdateResult> result) {
                // Whatever the outcome, the button is enabled and the dialog closed before the
                // response is examined.
                yesButton.setEnabled(true);
                dialog.dismiss();

                if (result != null) {
                    // HTTP 401, or HTTP 200 carrying status code 16, hands the same order id and
                    // duration to a re-login of type 3.
                    if (result.getHeaders().code() == 401) {
                        retryAfterLogin(3, orderId, duration);
                    } else if (result.getHeaders().code() == 200) {
                        if (result.getResult().getStatus().getStatusCode() == 16) {
                            retryAfterLogin(3, orderId, duration);
                        } else if (result.getResult().getStatus().getIsSuccess()) {
                            hourText.setText("" + hourCount);
                            priceText.setText(formatPrice("" + result.getResult().getResult().getFinalAmount()));
                            finalAmount = result.getResult().getResult().getFinalAmount();
                            paymentAmount = "" + finalAmount;
                            // Reset after use; the next edit-time dialog reads its start value
                            // from the hour text again.
                            hourCount = 0;
                            Toast.makeText(OrderDetailsActivity.this, result.getResult().getStatus().getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(OrderDetailsActivity.this, result.getResult().getStatus().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(OrderDetailsActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(OrderDetailsActivity.this, getString(R.string.checkConnection), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    private void showCancelDialog() {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_confirmation, null);
        dialogBuilder.setView(dialogView);
        // A local dialog, so the shared dialog field keeps pointing at the last edit-time or
        // payment dialog.
        final AlertDialog dialog = dialogBuilder.create();
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        IransansButton yesButton = (IransansButton) dialogView.findViewById(R.id.yesBtn);
        IransansButton noButton = (IransansButton) dialogView.findViewById(R.id.noBtn);
        IranSansTextView text = (IranSansTextView) dialogView.findViewById(R.id.text);
        text.setText(getString(R.string.didUWantCancel));
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The cancel request is sent on every yes; canCancel only decides whether this dialog
        // closes at once or stays open while the response arrives.
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelOrder(apiClient);
                if (canCancel) {
                    dialog.cancel();
                }
            }
        });
    }


    /**
     * Picasso fetches the image asynchronously and sets it on the view when it arrives.
     */
    private void loadImage(ImageView imageView, String url) {
        Picasso.with(this).load(url).into(imageView);
    }


    /**
     * Takes a client rather than using the field so a re-login can repeat the cancel with the new
     * token; the order id is read from the field.
     */
    private void cancelOrder(ApiClient apiClient) {
        apiClient.cancelOrder(orderId, (e, result) -> handleCancelResult(e, result));
    }

    /**
     * Same response handling as the other calls; a success leaves through onBackPressed, which
     * does nothing if a load is in flight, then toasts the server message.
     */
    private void handleCancelResult(Exception e, ApiResponse<CancelResultNew> result) {
        if (result != null) {
            if (result.getHeaders().code() == 401) {
                retryAfterLogin(5, null, null);
            } else if (result.getHeaders().code() == 200) {
                if (result.getResult().getStatus().getStatusCode() == 16) {
                    retryAfterLogin(5, null, null);
                } else if (result.getResult().getStatus().getIsSuccess()) {
                    onBackPressed();
                    Toast.makeText(OrderDetailsActivity.this, result.getResult().getStatus().getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(OrderDetailsActivity.this, result.getResult().getStatus().getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(OrderDetailsActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(OrderDetailsActivity.this, getString(R.string.checkConnection), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Groups digits with commas in US format, for example "1250000" gives "1,250,000". The string
     * must parse as an int, so it has to be a whole number within int range.
     */
    public String formatPrice(String price) {
        return NumberFormat.getNumberInstance(Locale.US).format(Integer.parseInt(price));
    }


    /**
     * Builds a fresh payment dialog, binds its views to the shared fields, then asks for payment
     * options; the options response fills those views, so they must be bound before the request.
     */
    private void showPaymentDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View dialogView = inflater.inflate(R.layout.dialog_payment_type, null);
        dialogBuilder.setView(dialogView);
        dialog = dialogBuilder.create();
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        ProgressBar loader = (ProgressBar) dialogView.findViewById(R.id.loader);
        loader.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.accent), android.graphics.PorterDuff.Mode.SRC_ATOP);
        LinearLayout cashOption = (LinearLayout) dialogView.findViewById(R.id.linearLayout_cash);
        LinearLayout creditOption = (LinearLayout) dialogView.findViewById(R.id.linearLayout_Credit);
        LinearLayout onlineOption = (LinearLayout) dialogView.findViewById(R.id.linearLayout_online);
        LinearLayout increaseCredit = (LinearLayout) dialogView.findViewById(R.id.linearLayout_increaseCredit);
        payLayout = (LinearLayout) dialogView.findViewById(R.id.linear_pay);
        this.cashLayout = (LinearLayout) dialogView.findViewById(R.id.linear_cash);
        this.creditLayout = (LinearLayout) dialogView.findViewById(R.id.linear_credit);
        this.onlineLayout = (LinearLayout) dialogView.findViewById(R.id.linear_online);
        IransansButton payButton = (IransansButton) dialogView.findViewById(R.id.btn_pay);
        cashText = (IranSansTextView) dialogView.findViewById(R.id.tv_cash);
        creditText = (IranSansTextView) dialogView.findViewById(R.id.tv_credit);
        onlineText = (IranSansTextView) dialogView.findViewById(R.id.tv_online);
        deductedCreditText = (IranSansTextView) dialogView.findViewById(R.id.tv_deductedCredit);
        paymentPriceText = (IranSansTextView) dialogView.findViewById(R.id.tv_price);

        RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(R.id.recyclerView_bank);
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(OrderDetailsActivity.this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(horizontalLayoutManager);
        // A new adapter over the shared bank list each time; setting the listener routes bank taps
        // to onIndexChanged.
        bankAdapter = new BankAdapter(banks, this);
        bankAdapter.listener = this;
        recyclerView.setAdapter(bankAdapter);


        // Each of the three option buttons highlights itself, greys the other two and stores its
        // title. The titles must equal the server's payment type titles, since findPaymentTypeId
        // and loadPaymentOptions match on them.
        cashOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cashOption.setBackgroundResource(R.drawable.bg_button_blue);
                creditOption.setBackgroundResource(R.drawable.bg_button_silver);
                onlineOption.setBackgroundResource(R.drawable.bg_button_silver);

                cashText.setTextColor(getResources().getColor(R.color.white));
                creditText.setTextColor(getResources().getColor(R.color.text_color));
                onlineText.setTextColor(getResources().getColor(R.color.text_color));

                selectedPaymentType = "نقدی";
            }
        });


        creditOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cashOption.setBackgroundResource(R.drawable.bg_button_silver);
                creditOption.setBackgroundResource(R.drawable.bg_button_blue);
                onlineOption.setBackgroundResource(R.drawable.bg_button_silver);

                cashText.setTextColor(getResources().getColor(R.color.text_color));
                creditText.setTextColor(getResources().getColor(R.color.white));
                onlineText.setTextColor(getResources().getColor(R.color.text_color));

                selectedPaymentType = "اعتباری";
            }
        });

        onlineOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cashOption.setBackgroundResource(R.drawable.bg_button_silver);
                creditOption.setBackgroundResource(R.drawable.bg_button_silver);
                onlineOption.setBackgroundResource(R.drawable.bg_button_blue);

                cashText.setTextColor(getResources().getColor(R.color.text_color));
                creditText.setTextColor(getResources().getColor(R.color.text_color));
                onlineText.setTextColor(getResources().getColor(R.color.white));

                selectedPaymentType = "پرداخت آنلاین";
            }
        });

        // Leaving for the credit screen closes this dialog; the details reload on return through
        // onResume.
        increaseCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(OrderDetailsActivity.this, IncreaseCreditActivity.class));
                dialog.dismiss();
            }
        });

        // Acts on selectedPaymentType, which keeps its value across dialog openings, so a choice
        // from an earlier dialog still applies when no option is tapped in this one.
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (selectedPaymentType) {
                    case "نقدی":
                        // Cash submits at once with the id found for that title.
                        submitPayment(apiClient , orderCode , findPaymentTypeId(selectedPaymentType));
                        break;
                    case "اعتباری":
                        // Credit pays only when the remaining credit covers the total. For
                        // example, 50000 of credit against an 80000 total opens the
                        // increase-credit dialog, while 80000 against 80000 submits.
                        if (remainCredit < finalAmount){
                            showIncreaseCreditDialog();
                        }
                        else {
                            submitPayment(apiClient , orderCode , findPaymentTypeId(selectedPaymentType));
                        }
                        break;
                    case "پرداخت آنلاین":
                        // Online payment does not call the server here; it opens the built URL
                        // with ACTION_VIEW, and the paid state shows when onResume reloads the
                        // details.
                        if (selectedBank != null) {
                            // The server sends a URL template, and three literal placeholders are
                            // filled in it. For example, "a=AMOUNTVALUE&b=BANKVALUE&o=ORDERCODE"
                            // with amount 80000, bank id 3 and order code 1234 becomes
                            // "a=80000&b=3&o=1234". paymentUrl comes from an earlier successful
                            // load, paymentAmount from the last load or time edit.
                            String url = paymentUrl.replace("AMOUNTVALUE" , paymentAmount).replace("BANKVALUE" , selectedBank.getId()).replace("ORDERCODE" , orderCode);
                            Log.i("kk" , url);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                        } else {
                            Toast.makeText(OrderDetailsActivity.this, "بانک را انتخاب نمایید.", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Nothing chosen yet.
                    case "null":
                        Toast.makeText(OrderDetailsActivity.this, R.string.selectPaymentType, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });

        // Runs after every view above is bound, since its callback writes into them.
        loadPaymentOptions(apiClient);
    }

    /**
     * Sends the chosen payment type for the order; on success it closes the dialog held in the
     * shared field and reloads the details so the paid state and payment title refresh.
     */
    private void submitPayment(ApiClient apiClient , String orderCode , String paymentTypeID)
    {
        apiClient.submitPayment(paymentTypeID, orderCode, new ApiCallback<ApiResponse<PostTypeResult>>() {


            @Override
            public void onCompleted(Exception e, ApiResponse<PostTypeResult> result) {
                if (result != null) {
                    if (result.getHeaders().code() == 401) {
                        // A re-login of type 6 repeats this with the same order code and type id.
                        retryAfterLogin(6, orderCode, paymentTypeID);
                    } else if (result.getHeaders().code() == 200) {
                        if (result.getResult().getStatus().getStatusCode() == 16) {
                            retryAfterLogin(6, orderCode, paymentTypeID);
                        } else if (result.getResult().getStatus().getIsSuccess()) {
                            Toast.makeText(OrderDetailsActivity.this, result.getResult().getResult(), Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                            loadOrderDetails(apiClient , orderId);
                        } else {
                            Toast.makeText(OrderDetailsActivity.this, result.getResult().getStatus().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(OrderDetailsActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(OrderDetailsActivity.this, getString(R.string.checkConnection), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Returns the id of the first payment type whose title equals the argument, or the text "null"
     * when none does. It reads paymentTypes, which is set only when a payment-options load
     * succeeds.
     */
    private String findPaymentTypeId(String paymentTitle) {
        for (int i = 0; i < paymentTypes.size(); i++) {
            PaymentType paymentType = paymentTypes.get(i);
            if (paymentType.getTitle().equals(paymentTitle))
                return paymentType.getPaymetTypeId();
        }
        return "null";
    }

    /**
     * Marks only the bank at index as selected and stores it. For example, with three banks and
     * index 1, bank 1 becomes selected and banks 0 and 2 are cleared. An index outside the list
     * clears every flag and leaves selectedBank as it was.
     */
    @Override
    public void onIndexChanged(int index) {
        for (int i = 0; i < banks.size(); i++) {
            Bank bank = banks.get(i);
            if (i == index) {
                bank.setSelected(true);
                selectedBank = bank;
            } else {
                bank.setSelected(false);
            }
        }
        // Redraws all rows so the old highlight disappears.
        bankAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // While a request is in flight, back does nothing.
        if (!loading) {
            // With a from extra the usual back applies; otherwise the home screen is started with
            // CLEAR_TOP, which finishes activities stacked above an existing home instance,
            // together with NEW_TASK.
            if (getIntent().hasExtra("from")) {
                super.onBackPressed();
            } else {
                Intent in = new Intent(OrderDetailsActivity.this, HomeActivity.class);
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in);
            }
        }
    }


    /**
     * Fetches a fresh token using the stored cell number and activation code, saves it, then
     * repeats the call that failed. The type selects the call: 1 order details (value = order id),
     * 2 payment options, 3 time update (value = order id, extra = duration), 4 status check (value
     * = order code), 5 cancel, 6 payment (value = order code, extra = payment type id). A type
     * outside 1 to 6 only stores the token.
     */
    public void retryAfterLogin(int type, String value, String extra) {

        // Credentials come from the user object saved as JSON in preferences.
        UserObject user = new Gson().fromJson(new AppPreferences().getUserObject(this), UserObject.class);

        apiClient.login(user.getCellNumber(), user.getActivationCode(), new ApiCallback<ApiResponse<GetTokenResult>>() {
            @Override
            public void onCompleted(Exception e, ApiResponse<GetTokenResult> result) {

                // Only HTTP 200 with a success status counts; a null response or any other code
                // falls to the generic error.
                if (result != null && result.getHeaders().code() == 200) {
                    if (result.getResult().getStatus().getIsSuccess()) {

                        AppPreferences sp = new AppPreferences();
                        sp.setLoginToken(OrderDetailsActivity.this, result.getResult().getResult().getTokenId());
                        // The repeated call gets a client carrying the token just saved.
                        ApiClient tokenClient = ApiClient.getInstance(OrderDetailsActivity.this, sp.getLoginToken(OrderDetailsActivity.this));

                        if (type == 1) {
                            loadOrderDetails(tokenClient, value);
                        } else if (type == 2) {
                            loadPaymentOptions(tokenClient);
                        } else if (type == 3) {
                            apiClient = tokenClient; // updateOrderTime sends with the field, which still has the old token
                            updateOrderTime(value, extra);
                        } else if (type == 4) {
                            checkOrderStatus(tokenClient, value);
                        } else if (type == 5) {
                            cancelOrder(tokenClient);
                        }
                        else if (type == 6) {
                            submitPayment(tokenClient,value,extra);
                        }

                        Log.i("kk", "login kard");
                    } else {
                        Toast.makeText(OrderDetailsActivity.this, result.getResult().getStatus().getMessage(), Toast.LENGTH_SHORT).show();
                        // Clearing loading here keeps the screen usable after a failed re-login,
                        // since the original request will not be repeated.
                        loading = false;
                    }
                } else {
                    Toast.makeText(OrderDetailsActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                    loading = false;
                }
            }
        });
    }

    /**
     * Fetches credit, banks, payment types and the URL template for the open payment dialog; it
     * must run while that dialog's views are bound.
     */
    public void loadPaymentOptions(ApiClient apiClient) {

        // Set here, so back and the detail actions are ignored until the response is handled.
        loading = true;

        apiClient.getPaymentTypes(new ApiCallback<ApiResponse<PaymentTypeResult>>() {
            @Override
            public void onCompleted(Exception e, ApiResponse<PaymentTypeResult> result) {

                if (result != null) {
                    if (result.getHeaders().code() == 401) {
                        retryAfterLogin(2, null, null);
                    } else if (result.getHeaders().code() == 200) {
                        if (result.getResult().getStatus().getStatusCode() == 16) {
                            retryAfterLogin(2, null, null);
                        } else if (result.getResult().getStatus().getIsSuccess()) {

                            paymentPriceText.setText(formatPrice(result.getResult().getResult().getRemainAmount()));
                            // The remaining amount must parse as an int; it is kept for the credit
                            // check at pay time.
                            remainCredit = Integer.parseInt(result.getResult().getResult().getRemainAmount());


                            // The message compares strictly: with 100000 of credit and an 80000
                            // total it names the amount to be deducted, while 80000 against 80000
                            // shows the not-enough text.
                            if (Integer.parseInt(result.getResult().getResult().getRemainAmount()) > finalAmount)
                                deductedCreditText.setText(getString(R.string.price) + " " + priceText.getText().toString() + " " + getString(R.string.deductedCredit));
                            else
                                deductedCreditText.setText(R.string.notEnough);


                                // The list is refilled in server order and the first bank is
                                // preselected, so with banks A, B and C, bank A starts selected
                                // and is what the online branch uses until another is tapped.
                                banks.clear();
                            for (int i = 0; i < result.getResult().getResult().getBanks().size(); i++) {
                                Bank bank = result.getResult().getResult().getBanks().get(i);
                                if (i == 0) {
                                    selectedBank = bank;
                                    bank.setSelected(true);
                                }
                                banks.add(bank);
                            }

                            // Stored for findPaymentTypeId; each of the three known titles then
                            // shows or hides its option by its active flag. Titles missing from
                            // the response leave their option as laid out, and unknown titles are
                            // ignored.
                            paymentTypes = result.getResult().getResult().getPaymentType();
                            for (int i = 0; i < result.getResult().getResult().getPaymentType().size(); i++) {
                                PaymentType paymentType = result.getResult().getResult().getPaymentType().get(i);

                                switch (paymentType.getTitle()) {
                                    case "نقدی":
                                        if (paymentType.getIsActive()) {
                                            cashLayout.setVisibility(View.VISIBLE);
                                        } else
                                            cashLayout.setVisibility(View.GONE);
                                        break;
                                    case "پرداخت آنلاین":
                                        if (paymentType.getIsActive())
                                            onlineLayout.setVisibility(View.VISIBLE);
                                        else
                                            onlineLayout.setVisibility(View.GONE);
                                        break;
                                    case "اعتباری":
                                        if (paymentType.getIsActive())
                                            creditLayout.setVisibility(View.VISIBLE);
                                        else
                                            creditLayout.setVisibility(View.GONE);
                                        break;
                                }
                            }
                            // The URL template is kept for the online branch; the pay area appears
                            // only after a successful response.
                            paymentUrl = result.getResult().getResult().getUrl();
                            payLayout.setVisibility(View.VISIBLE);
                            bankAdapter.notifyDataSetChanged();
                            loading = false;
                        } else {
                            Toast.makeText(OrderDetailsActivity.this, result.getResult().getStatus().getMessage(), Toast.LENGTH_SHORT).show();
                            // Failures close the dialog held in the shared field.
                            dialog.dismiss();
                            loading = false;
                        }
                    } else {
                        Toast.makeText(OrderDetailsActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        loading = false;
                    }
                } else {
                    Toast.makeText(OrderDetailsActivity.this, getString(R.string.checkConnection), Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    loading = false;
                }

            }
        });
    }

    /**
     * Polled while the order waits for acceptance. When the response reports an employee, the poll
     * stops and the screen switches to the accepted view with the employee's name, phone and
     * picture. Other outcomes besides 401 or status code 16, including a null response, change
     * nothing, and the next poll tries again.
     */
    private void checkOrderStatus(ApiClient apiClient, String orderCode) {
        apiClient.checkOrder(orderCode, new ApiCallback<ApiResponse<CheckOrder>>() {
            @Override
            public void onCompleted(Exception e, ApiResponse<CheckOrder> result) {
                if (result != null) {
                    if (result.getHeaders().code() == 401) {
                        retryAfterLogin(4, orderCode, null);
                    } else if (result.getHeaders().code() == 200) {
                        if (result.getResult().getStatus().getStatusCode() == 16) {
                            retryAfterLogin(4, orderCode, null);
                        } else if (result.getResult().getStatus().getIsSuccess()) {
                            if (result.getResult().getResult().getHasEmploye()) {
                                handler.removeCallbacksAndMessages(null);
                                acceptedLayout.setVisibility(View.VISIBLE);
                                waitToAcceptLayout.setVisibility(View.GONE);
                                nameText.setText(result.getResult().getResult().getName());

                                // Setting the status to "2" makes the call button dial and keeps
                                // later loads from restarting the poll.
                                orderStatus = "2";

                                if (orderStatus.equals("2") || orderStatus.equals("3")) {
                                    phoneText.setVisibility(View.VISIBLE);
                                    phoneText.setText(result.getResult().getResult().getCellNumber());
                                } else {
                                    phoneText.setVisibility(View.GONE);
                                }

                                // An empty or missing picture URL falls back to the default user
                                // image.
                                if (result.getResult().getResult().getImageUrl()!=null && result.getResult().getResult().getImageUrl().length() > 0) {
                                    loadImage(profileImage, result.getResult().getResult().getImageUrl());
                                } else {
                                    profileImage.setImageResource(R.drawable.user);
                                }
                            }
                        }
                    }
                }

            }
        });
    }

    /**
     * Fetches the order and fills every detail view; on failure it hides the spinner and shows the
     * retry text.
     */
    private void loadOrderDetails(ApiClient apiClient, String oId) {

        loading = true;

        apiClient.getOrderDetails(oId, new ApiCallback<ApiResponse<OrderDetailResultNew>>() {
            @Override
            public void onCompleted(Exception e, ApiResponse<OrderDetailResultNew> result) {

                if (result != null) {
                    if (result.getHeaders().code() == 401) {
                        // A type 1 re-login repeats the load with the same id.
                        retryAfterLogin(1, oId, null);
                    } else if (result.getHeaders().code() == 200) {
                        if (result.getResult().getStatus().getStatusCode() == 16) {
                            retryAfterLogin(1, oId, null);
                        } else if (result.getResult().getStatus().getIsSuccess()) {

                            loading = false;
                            loader.setVisibility(View.GONE);
                            allDetailLayout.setVisibility(View.VISIBLE);


                            // A new Handler is made on every successful load, after the previous
                            // one's poll is cleared, and onPause clears whichever one is current.
                            // That is why the poll below stops when the screen is left.
                            if (handler != null)
                                handler.removeCallbacksAndMessages(null);
                            handler = new Handler();

                            // while waiting for acceptance, poll the order every 15 seconds
                            if (orderStatus.equals("1")) {
                                // The runnable reposts itself after each check, using the client
                                // and order code of this load, until the poll is cleared by an
                                // accepted check, onPause or the next load.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.i("kk" , "check");
                                        checkOrderStatus(apiClient, result.getResult().getResult().getOrderCode());
                                        handler.postDelayed(this, 15000);
                                    }
                                }, 15000);
                            }


                            // The service type code picks which detail section appears below and
                            // whether time editing is offered.
                            String serviceType = result.getResult().getResult().getServiceTypeCode();

                            // Time editing is offered for status "3" with service type "1" or "4";
                            // this only shows the button and never hides it.
                            if (orderStatus.equals("3") && (serviceType.equals("1") || serviceType.equals("4")))
                                editTimeLayout.setVisibility(View.VISIBLE);

                            // Kept for payment: the amount fills the online URL, and the order
                            // code is sent with cash or credit payments and placed in the URL.
                            paymentAmount = ""+result.getResult().getResult().getFinalAmount();
                            orderCode = result.getResult().getResult().getOrderCode();

                            paymentStatusText.setText(result.getResult().getResult().getPaymentTypeTitle());

                            // A paid order gets a silver, unclickable payment button; an unpaid
                            // one gets a green, clickable one.
                            if (result.getResult().getResult().getIsPaid()) {
                                paymentTypeLayout.setBackgroundResource(R.drawable.bg_button_silver);
                                paymentTypeLayout.setClickable(false);
                                paymentStatusText.setTextColor(getResources().getColor(R.color.text_color));
                            } else {
                                paymentTypeLayout.setBackgroundResource(R.drawable.bg_button_green);
                                paymentTypeLayout.setClickable(true);
                                paymentStatusText.setTextColor(getResources().getColor(R.color.white));
                            }

                            titleText.setText(result.getResult().getResult().getServiceTitle());
                            orderNumberText.setText(result.getResult().getResult().getOrderCode());
                            nameText.setText(""+result.getResult().getResult().getEmployeeTitle());

                            // The phone text is set for statuses "2" and "3", and the view is
                            // hidden for the others.
                            if (orderStatus.equals("2") || orderStatus.equals("3")) {
                                phoneText.setText(""+result.getResult().getResult().getEmployeePhone());
                            } else {
                                phoneText.setVisibility(View.GONE);
                            }


                            // Rows are copied into the adapter's own list rather than replacing
                            // it.
                            List<ServiceDetail> autoServiceDetails = result.getResult().getResult().getServiceDetails();
                            serviceDetails.clear();
                            for (int i = 0; i < autoServiceDetails.size(); i++)
                                serviceDetails.add(autoServiceDetails.get(i));
                            serviceAdapter.notifyDataSetChanged();


                            if (result.getResult().getResult().getEmployeeImageUrl()!=null && result.getResult().getResult().getEmployeeImageUrl().length() > 0) {
                                loadImage(profileImage, result.getResult().getResult().getEmployeeImageUrl());
                            } else {
                                profileImage.setImageResource(R.drawable.user);
                            }

                            dateText.setText(result.getResult().getResult().getVisitDateTime());
                            // finalAmount must be set before the payment dialog's credit checks
                            // run.
                            finalAmount = result.getResult().getResult().getFinalAmount();
                            priceText.setText(formatPrice("" + result.getResult().getResult().getFinalAmount()));
                            descriptionText.setText(result.getResult().getResult().getDescription());
                            cityText.setText(result.getResult().getResult().getCityArea());

                            // Types "1" and "4" show the duration section with count, hours and
                            // employee gender; "2" shows the wash type; any other code leaves both
                            // sections as they were. A gender value other than the three handled
                            // keeps the previous icon and text.
                            switch (serviceType) {
                                case "1":
                                    durationTypeLayout.setVisibility(View.VISIBLE);
                                    washTypeLayout.setVisibility(View.GONE);
                                    numberText.setText("" + result.getResult().getResult().getNumber());
                                    hourText.setText("" + result.getResult().getResult().getDuration());

                                    switch(result.getResult().getResult().getEmployeeGender())
                                    {
                                        case "آقا":
                                            sexIcon.setImageResource(R.drawable.male_icon);
                                            sexText.setText(getString(R.string.male));
                                            break;
                                        case "خانم":
                                            sexIcon.setImageResource(R.drawable.female);
                                            sexText.setText(getString(R.string.female));
                                            break;
                                        case "N/A":
                                            sexIcon.setImageResource(R.drawable.female_male);
                                            sexText.setText(getString(R.string.notImportant));
                                            break;
                                    }
                                    break;
                                case "2":
                                    durationTypeLayout.setVisibility(View.GONE);
                                    washTypeLayout.setVisibility(View.VISIBLE);
                                    washTypeText.setText(result.getResult().getResult().getWashType());
                                    break;
                                case "4":
                                    durationTypeLayout.setVisibility(View.VISIBLE);
                                    washTypeLayout.setVisibility(View.GONE);
                                    numberText.setText("" + result.getResult().getResult().getNumber());
                                    hourText.setText("" + result.getResult().getResult().getDuration());

                                    switch(result.getResult().getResult().getEmployeeGender())
                                    {
                                        case "آقا":
                                            sexIcon.setImageResource(R.drawable.male_icon);
                                            sexText.setText(getString(R.string.male));
                                            break;
                                        case "خانم":
                                            sexIcon.setImageResource(R.drawable.female);
                                            sexText.setText(getString(R.string.female));
                                            break;
                                        case "N/A":
                                            sexIcon.setImageResource(R.drawable.female_male);
                                            sexText.setText(getString(R.string.notImportant));
                                            break;
                                    }
                                    break;
                            }

                        } else {
                            // Failure: hide the spinner, offer retry, show the message and clear
                            // loading.
                            loader.setVisibility(View.GONE);
                            retryText.setVisibility(View.VISIBLE);
                            Toast.makeText(OrderDetailsActivity.this, result.getResult().getStatus().getMessage(), Toast.LENGTH_SHORT).show();
                            loading = false;
                        }
                    } else {
                        loader.setVisibility(View.GONE);
                        retryText.setVisibility(View.VISIBLE);
                        Toast.makeText(OrderDetailsActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                        loading = false;
                    }
                } else {
                    loader.setVisibility(View.GONE);
                    retryText.setVisibility(View.VISIBLE);
                    Toast.makeText(OrderDetailsActivity.this, getString(R.string.checkConnection), Toast.LENGTH_SHORT).show();
                    loading = false;
                }

            }
        });

    }


    /**
     * Reuses the confirmation layout with relabeled buttons. It is a local dialog, so the payment
     * dialog stays open behind it and another method can be chosen after no.
     */
    public void showIncreaseCreditDialog() {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.dialog_confirmation, null);
        dialogBuilder.setView(dialogView);


        final AlertDialog creditDialog = dialogBuilder.create();
        creditDialog.show();
        creditDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        IransansButton yesButton = (IransansButton) dialogView.findViewById(R.id.yesBtn);
        IranSansTextView title = (IranSansTextView) dialogView.findViewById(R.id.text);
        IransansButton noButton = (IransansButton) dialogView.findViewById(R.id.noBtn);

        title.setText(R.string.notEnough);
        yesButton.setText(R.string.increaseCredit);
        noButton.setText(R.string.other);


        // Closes this dialog and opens the credit screen; the payment dialog is left open.
        yesButton.setOnClickListener((v) -> {
            creditDialog.dismiss();
            startActivity(new Intent(OrderDetailsActivity.this, IncreaseCreditActivity.class));

        });
        noButton.setOnClickListener((v) -> creditDialog.dismiss());
    }
}
