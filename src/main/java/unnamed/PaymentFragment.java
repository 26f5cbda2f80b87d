/*
 * Shows the payment summary for an order loaded from PostOrderStorage, lets the user apply a
 * discount code through a dialog, and submits the order. Both network paths, checkDiscount and
 * sendOrder, mutate the same orderObject: the discount path lowers its final amount and sets its
 * discount id, and the send path copies it into a PostOrderNew. When either server call answers
 * 401, or 200 with status code 16, loginThenRetry logs in with the saved user, stores the new
 * token and replays the same request. The discount dialog's views are fragment fields that stay
 * null until showDiscountDialog has run at least once.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;

import com.norrivex.zavosh.sepita.R;
import com.norrivex.zavosh.sepita.model.DiscountResultWithStatus;
import com.norrivex.zavosh.sepita.model.GetTokenResult;
import com.norrivex.zavosh.sepita.model.PostOrderNew;
import com.norrivex.zavosh.sepita.model.PostOrderObject;
import com.norrivex.zavosh.sepita.model.UserObject;
import com.norrivex.zavosh.sepita.model.serverResult.PostOrderResultNew;
import com.norrivex.zavosh.sepita.utils.IranSansTextView;
import com.norrivex.zavosh.sepita.utils.IransansEditText;
import com.norrivex.zavosh.sepita.view.activity.OrderDetailsActivity;

public class PaymentFragment extends Fragment implements View.OnClickListener {
    IranSansTextView priceText, discountText, finalPriceText, discountLabel, discountMessage, creditText, buttonText;
    LinearLayout mainLayout, sendButton;
    Button submitButton;
    ApiClient apiClient;
    PostOrderStorage orderStore;
    PostOrderObject orderObject;
    ProgressBar postProgress;
    RelativeLayout priceLayout, discountLayout;
    IransansEditText descriptionInput;
    IransansEditText discountCodeInput;
    /**
     * Holds the last code read by applyDiscount, already converted to English digits.
     */
    String discountCode;
    /**
     * The dialog and its loading views are reassigned on every showDiscountDialog call, so
     * callbacks always act on the most recently opened dialog.
     */
    private AlertDialog discountDialog;
    private RelativeLayout discountLoadingLayout;
    ProgressBar discountProgress;
    ImageView levelImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ADJUST_PAN shifts the window up when the keyboard opens instead of resizing the layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        View view = inflater.inflate(R.layout.frg_payment, container, false);
        orderStore = new PostOrderStorage(getContext());
        orderObject = orderStore.load();
        // Credit flags on the order are strings, and each fresh load of the screen resets them to
        // "false".
        orderObject.setIsUseCredit("false");
        // The client carries the stored login token; loginThenRetry later builds a separate client
        // after refreshing it, but this field is never reassigned.
        apiClient = ApiClient.getInstance(getContext(), new AppPreferences().getLoginToken(getActivity()));
        getActivity().getSupportFragmentManager().addOnBackStackChangedListener(() -> doNothing());
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        priceText = (IranSansTextView) view.findViewById(R.id.TV_price);
        priceText.setText(NumberFormatter.toPersianDigits(orderObject.getNetAmount() + " تومان "));
        // The final amount starts equal to the net amount, and only a successful discount check
        // lowers it. An empty discount code id marks the order as having no discount until
        // checkDiscount stores one.
        orderObject.setFinalAmunt(orderObject.getNetAmount());
        orderObject.setPhone(orderObject.getAddress().getPhone());
        orderObject.setIsCredit("false");
        orderObject.setDiscountCodeId("");
        postProgress = (ProgressBar) view.findViewById(R.id.progressBar_post);
        postProgress.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.app_blue2), android.graphics.PorterDuff.Mode.SRC_ATOP);
        discountLabel = (IranSansTextView) view.findViewById(R.id.TV_takhfif);
        buttonText = (IranSansTextView) view.findViewById(R.id.btn_textView);
        mainLayout = (LinearLayout) view.findViewById(R.id.mainLayout);
        creditText = (IranSansTextView) view.findViewById(R.id.txt_credit);
        descriptionInput = (IransansEditText) view.findViewById(R.id.ET_description);
        priceText.setText(NumberFormatter.toPersianDigits(priceText.getText().toString()));
        discountText = (IranSansTextView) view.findViewById(R.id.takhfif);
        priceLayout = (RelativeLayout) view.findViewById(R.id.layout_payment_price);
        discountLayout = (RelativeLayout) view.findViewById(R.id.layout_discount);
        discountText.setText(NumberFormatter.toPersianDigits((String.valueOf(0) + " تومان ")));
        // The stored credit is only displayed here; the order's credit flags stay "false".
        creditText.setText(NumberFormatter.toPersianDigits((new UserPreferences(getContext()).getCredit() + " تومان ")));
        finalPriceText = (IranSansTextView) view.findViewById(R.id.finalprice);
        finalPriceText.setText(NumberFormatter.toPersianDigits((orderObject.getFinalAmunt() + " تومان ")));

        mainLayout.setOnClickListener(this);
        submitButton = (Button) view.findViewById(R.id.btn_submit);
        sendButton = (LinearLayout) view.findViewById(R.id.btn_login);
        submitButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        discountLabel.setOnClickListener(this);
        levelImage = (ImageView) view.findViewById(R.id.iv_level);
        // Only the presence of the serviceCode key matters; its value is never read.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("serviceCode")) {
                levelImage.setImageResource(R.drawable.level_three);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mainLayout:
                hideKeyboard();
                break;
            case R.id.btn_submit:
                // A later, successful send leaves the result UI untouched.
                hideKeyboard();
                // applyDiscount reads the dialog's input and message views, which are assigned
                // only in showDiscountDialog; before that it only asks for a code.
                applyDiscount(apiClient);
                break;
            case R.id.TV_takhfif:
                showDiscountDialog();
                break;
            case R.id.btn_login:
                // The send button stays disabled until sendOrder's callback re-enables it, so
                // repeated taps cannot post the same order twice while a request is in flight. The
                // description is copied from the input only at send time.
                postProgress.setVisibility(View.VISIBLE);
                orderObject.setDescription(descriptionInput.getMyText());
                sendButton.setEnabled(false);
                buttonText.setText(getString(R.string.plzWait));
                PostOrderNew pon = buildPostOrder(orderObject);
                sendOrder(apiClient, pon);
                break;
        }
    }

    /**
     * Callback branches: a null response shows a connection message. A 401, or 200 with status
     * code 16, logs in again and resends the same pon (retry type 1). A 200 with success opens
     * OrderDetailsActivity with the new order id and logs the order count. A 200 without success
     * toasts the server message, and any other HTTP code shows a generic error.
     */
    private void sendOrder(ApiClient apiClient, final PostOrderNew pon) {
        apiClient.postOrder(new Gson().toJson(pon),
                new ApiCallback<ApiResponse<PostOrderResultNew>>() {
                    public void onCompleted(Exception e, ApiResponse<PostOrderResultNew> response) {
                        handleResult(e, response);
                    }

                    public void handleResult(Exception e, ApiResponse<PostOrderResultNew> res) {
                        // The UI reset runs before branching, so the button is usable again on
                        // every outcome, including while a retry login is running.
                        postProgress.setVisibility(View.INVISIBLE);
                        sendButton.setEnabled(true);
                        buttonText.setText(getString(R.string.sendRequest));
                        if (res != null) {
                            if (res.getHeaders().code() == 401) {
                                loginThenRetry(1, pon, null);
                            } else if (res.getHeaders().code() == 200) {
                                if (res.getResult().getStatus().getStatusCode() == 16)
                                    loginThenRetry(1, pon, null);
                                else if (res.getResult().getStatus().getIsSuccess()) {
                                    Intent i = new Intent(getActivity(), OrderDetailsActivity.class);
                                    i.putExtra("id", res.getResult().getResult().getOrderId());
                                    // checkFirst "1" is passed as a string extra alongside the
                                    // order id.
                                    i.putExtra("checkFirst", "1");
                                    getActivity().startActivity(i);
                                    AnalyticsEvents.logNewOrder("" + pon.getNumber());
                                } else
                                    Toast.makeText(getContext(), res.getResult().getStatus().getMessage(), Toast.LENGTH_SHORT).show();
                            } else
                                Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_LONG).show();
                        } else
                            Toast.makeText(getActivity(), getString(R.string.checkConnection), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Copies the order into the request model. Address id is read from AddressFragment's
     * static selection, not from the order object.
     */
    private PostOrderNew buildPostOrder(PostOrderObject orderObject) {
        PostOrderNew pon = new PostOrderNew();
        pon.setServiceId(orderObject.getServiceId());
        Log.i("json", pon.getServiceId());
        pon.setVisitDate(orderObject.getVisitDate());
        Log.i("json", pon.getVisitDate());
        pon.setVisitTime(orderObject.getVisitTime());
        Log.i("json", pon.getVisitTime());
        pon.setEmployeeGender(orderObject.getEmployeeGender());
        Log.i("json", pon.getEmployeeGender());
        pon.setNetAmount(orderObject.getNetAmount());
        Log.i("json", pon.getNetAmount());

        pon.setFinalAmunt(orderObject.getFinalAmunt());
        Log.i("json", pon.getFinalAmunt());
        pon.setServiceDetails(orderObject.getServiceDetails());
        // Logs each service detail's quantity and id.
        for (int i = 0; i < pon.getServiceDetails().size(); i++) {
            Log.i("json", pon.getServiceDetails().get(i).getQuantity());
            Log.i("json", pon.getServiceDetails().get(i).getServiceDetailId());
        }
        pon.setDuration(orderObject.getDuration());
        Log.i("json", pon.getDuration() + "");
        pon.setNumber(orderObject.getNumber());
        Log.i("json", pon.getNumber() + "");
        pon.setDiscountCodeId(orderObject.getDiscountCodeId());
        Log.i("json", "DiscountCodeId  " + pon.getDiscountCodeId());
        pon.setDescription(orderObject.getDescription());
        Log.i("json", pon.getDescription());
        // Any address selection made after this fragment was created is still picked up, because
        // the static field is read when the order is built.
        pon.setAddressId(AddressFragment.selectedAddress.getId());
        Log.i("json", AddressFragment.selectedAddress.getId());
        pon.setServiceTypeCodeId(orderObject.getServiceTypeCodeId());
        Log.i("json", pon.getServiceTypeCodeId());
        pon.setCarwashServiceId(orderObject.getCarwashServiceId());
        return pon;
    }

    /**
     * Reachable from both the fragment's btn_submit and the dialog's submit text.
     */
    private void applyDiscount(ApiClient apiClient) {
        // Digits are normalized before the empty check and before sending, so localized digits
        // typed by the user reach the server in one form.
        // Before the dialog has been opened there is no input, which reads as no code.
        discountCode = NumberFormatter.toEnglishDigits(discountCodeInput == null ? "" : discountCodeInput.getMyText());
        if (discountCode.length() == 0) {
            Toast.makeText(getContext(), "لطفا کد تخفیف خود را وارد کنید", Toast.LENGTH_SHORT).show();
        } else {
            // The fragment's Button, not the dialog's text button, is relabeled and disabled while
            // the check runs; checkDiscount's callback restores it.
            discountMessage.setVisibility(View.GONE);
            discountLoadingLayout.setVisibility(View.VISIBLE);
            discountProgress.setVisibility(View.VISIBLE);
            submitButton.setText("لطفا منتظر بمانید");
            submitButton.setEnabled(false);
            checkDiscount(apiClient, discountCode);
        }
    }

    /**
     * Follows the same response branching as sendOrder, but a 401 or status code 16 retries with
     * type 2 and the same code string. On any response the spinner hides and the message view
     * shows again, even if the message text is unchanged.
     */
    private void checkDiscount(ApiClient apiClient, final String discount) {
        apiClient.checkDiscountCode(discount,
                new ApiCallback<ApiResponse<DiscountResultWithStatus>>() {
                    public void onCompleted(Exception e, ApiResponse<DiscountResultWithStatus> response) {
                        handleResult(e, response);
                    }

                    public void handleResult(Exception e, ApiResponse<DiscountResultWithStatus> res) {
                        discountProgress.setVisibility(View.GONE);
                        submitButton.setText("اعمال کد تخفیف");
                        discountMessage.setVisibility(View.VISIBLE);
                        submitButton.setEnabled(true);
                        if (res != null) {
                            if (res.getHeaders().code() == 401) {
                                loginThenRetry(2, null, discount);
                            } else if (res.getHeaders().code() == 200) {
                                if (res.getResult().getStatus().getStatusCode() == 16)
                                    loginThenRetry(2, null, discount);
                                else if (res.getResult().getStatus().getIsSuccess()) {
                                    // On success the dialog closes and the totals are recomputed
                                    // from the net amount, not the current final amount, so a
                                    // second accepted code replaces the first rather than
                                    // stacking.
                                    discountDialog.dismiss();
                                    hideKeyboard();
                                    discountMessage.setText(res.getResult().getStatus().getMessage());
                                    discountText.setText(NumberFormatter.toPersianDigits((res.getResult().getResult().getAmount() + " تومان ")));
                                    // getNetAmount must hold a plain integer string for
                                    // Integer.valueOf, or this throws NumberFormatException.
                                    // Example: net "50000" and discount amount 5000 give 45000.
                                    Integer finalprice = Integer.valueOf(orderObject.getNetAmount()) - res.getResult().getResult().getAmount();
                                    finalPriceText.setText(NumberFormatter.toPersianDigits((finalprice + " تومان ")));
                                    discountLayout.setVisibility(View.VISIBLE);
                                    priceLayout.setVisibility(View.VISIBLE);
                                    orderObject.setDiscountCodeId(res.getResult().getResult().getDiscountCodeId());
                                    // The final amount is stored back with English digits, because
                                    // buildPostOrder sends this value to the server as is.
                                    orderObject.setFinalAmunt(NumberFormatter.toEnglishDigits(String.valueOf(finalprice)));
                                    AnalyticsEvents.logDiscount(res.getResult().getResult().getDiscountCodeId());
                                } else
                                    Toast.makeText(getContext(), res.getResult().getStatus().getMessage(), Toast.LENGTH_SHORT).show();
                            } else
                                Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                        } else
                            Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Any exception is swallowed; for example, getCurrentFocus returns null when no view has
     * focus, and the call would otherwise throw.
     */
    void hideKeyboard() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    /**
     * Each call inflates and shows a new dialog and rebinds the discount view fields to it. The
     * dialog's submit text runs the same applyDiscount path as the fragment's button.
     */
    void showDiscountDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_discount, null);
        builder.setView(view);
        builder.create();
        discountDialog = builder.show();
        discountProgress = (ProgressBar) view.findViewById(R.id.progressBar);
        discountProgress.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.app_blue2), android.graphics.PorterDuff.Mode.SRC_ATOP);
        // A transparent window background lets the dialog layout's own shape show instead of the
        // default dialog frame.
        discountDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        IranSansTextView submitTxt = (IranSansTextView) view.findViewById(R.id.btn_submit);
        discountMessage = (IranSansTextView) view.findViewById(R.id.TV_message);
        discountCodeInput = (IransansEditText) view.findViewById(R.id.et_discountCode);
        discountLoadingLayout = (RelativeLayout) view.findViewById(R.id.RelativeLayout);
        submitTxt.setOnClickListener(view1 -> onDiscountClick(view1));
    }

    private void onDiscountClick(View view1) {
        applyDiscount(apiClient);
    }

    /**
     * retryType 1 resends the given order, 2 rechecks the given discount code, and any other value
     * only stores the refreshed token. The retry uses a client built from the newly saved token.
     */
    public void loginThenRetry(final int retryType, final PostOrderNew pon, final String discount) {
        // Credentials come from the user JSON saved in the preferences.
        UserObject user = new Gson().fromJson(new AppPreferences().getUserObject(getActivity()), UserObject.class);
        apiClient.login(user.getCellNumber(), user.getActivationCode(), new ApiCallback<ApiResponse<GetTokenResult>>() {
                    @Override
                    public void onCompleted(Exception e, ApiResponse<GetTokenResult> response) {
                        handleResult(e, response);
                    }

                    public void handleResult(Exception e, ApiResponse<GetTokenResult> res) {
                        // A null response means no answer arrived, so nothing is retried.
                        if (res == null) {
                            Toast.makeText(getActivity(), getString(R.string.checkConnection), Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (res.getHeaders().code() == 200) {
                            if (res.getResult().getStatus().getIsSuccess()) {
                                AppPreferences appPreferences = new AppPreferences();
                                appPreferences.setLoginToken(getActivity(), res.getResult().getResult().getTokenId());
                                ApiClient apiclient = ApiClient.getInstance(getActivity(), appPreferences.getLoginToken(getActivity()));
                                // The request is replayed through the same callback handling, so
                                // another 401 or status code 16 triggers another login.
                                if (retryType == 1) {
                                    sendOrder(apiclient, pon);
                                }
                                if (retryType == 2) {
                                    checkDiscount(apiclient, discount);
                                }
                                Log.i("kk", "login kard");
                            } else
                                Toast.makeText(getActivity(), res.getResult().getStatus().getMessage(), Toast.LENGTH_SHORT).show();
                        } else
                            Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    /**
     * The body is empty, so the back-stack listener registered in onCreateView has no effect.
     */
    private static void doNothing() {

    }
}
