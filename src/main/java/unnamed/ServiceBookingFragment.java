/*
 * Lets the user set up a service order by picking a visit date and time from server lists,
 * changing the duration one hour at a time and choosing the workers' gender, while price and
 * worker count update on screen. onCreate starts a request for dates, hours and pricing rules. For
 * service type code 4 that request is followed by a price request built from the order's service
 * details. Either request goes through fetchTokenAndRetry on an HTTP 401 or a body status code of
 * 16. onCreateView loads the pending PostOrderObject from PostOrderStorage and binds the views,
 * and onClick changes duration, price and gender in place. Submitting writes those values into the
 * order, saves it and moves on to AddressFragment.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.Toast;

import com.google.gson.Gson;

import com.norrivex.zavosh.sepita.R;
import com.norrivex.zavosh.sepita.model.Date;
import com.norrivex.zavosh.sepita.model.GetTokenResult;
import com.norrivex.zavosh.sepita.model.PostOrderObject;
import com.norrivex.zavosh.sepita.model.Service;
import com.norrivex.zavosh.sepita.model.ServiceDetails;
import com.norrivex.zavosh.sepita.model.UserObject;
import com.norrivex.zavosh.sepita.model.serverResult.DateAndTimeResult.DateAndTimeResult;
import com.norrivex.zavosh.sepita.model.serverResult.GetPrice.GetPriceResult;
import com.norrivex.zavosh.sepita.model.serverResult.GetPrice.GetPrice_sender;
import com.norrivex.zavosh.sepita.utils.IranSansTextView;
import com.norrivex.zavosh.sepita.utils.IransansButton;

import io.blackbox_vision.wheelview.view.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as click listener for every tappable view that bindViews wires up, and onClick dispatches
 * on the view id.
 */
public class ServiceBookingFragment extends Fragment implements View.OnClickListener {
    LinearLayout plusOneLayout;
    LinearLayout maleFemaleLayout;
    // view
    View rootView;
    ProgressBar loadingBar;
    Switch switchButton;
    List<Date> dates;
    List<String> showDates;
    List<String> hours;
    PostOrderObject postOrder;
    // local cache
    PostOrderStorage orderManager;
    /**
     * Holds whichever dialog was opened last, by showDateTimeDialog or showHelpDialog; opening one
     * overwrites the reference to the other, and the dismiss and confirm handlers close the one
     * held here.
     */
    private AlertDialog dialog;
    private ApiClient serviceApi;
    /**
     * Added to or taken from price for each one-hour step in onClick; it comes from the dates
     * response, so it stays 0 until that arrives.
     */
    private int extraHourPrice;
    /**
     * Surcharge per worker when female is chosen; also parsed from the dates response.
     */
    private int femalePrice;
    private Service service;
    private String extraEmployeeMessage;
    int initialPrice;
    String title;
    IranSansTextView dateButton;
    IranSansTextView checkPriceButton;
    IranSansTextView timeText;
    IranSansTextView priceText;
    IranSansTextView durationText;
    IranSansTextView maleLabel;
    IranSansTextView femaleLabel;
    IranSansTextView maleFemaleLabel;
    IranSansTextView workerCountText;
    IranSansTextView titleText;
    ImageView maleFemaleIcon;
    ImageView maleIcon;
    ImageView femaleIcon;
    LinearLayout maleLayout;
    LinearLayout femaleLayout;
    LinearLayout minusOneLayout;
    LinearLayout submitLayout;
    LinearLayout helpLayout;
    LinearLayout dateLayout;
    LinearLayout progressLayout;
    int initialTime;
    // state
    int duration = 0;
    int price = 0;
    int basePrice = 0;
    /**
     * Floor for the minus button. It starts at the time argument and loadPrice raises it to the
     * server duration, so the user can't step below the duration the service was set up with.
     */
    int minDuration = 0;
    String dateTimeText = "";
    /**
     * Null until the time wheel selects an item or the dialog is confirmed; submit will not
     * continue while this or selectedDate is null.
     */
    String selectedTime = null;
    /**
     * Index 3 is the wheel's start position. If the user confirms without scrolling, the index the
     * wheel then shows (the last item when there are fewer) is used to read dates and hours.
     */
    int timeIndex = 3;
    /**
     * Display text of the chosen date; set either by the date wheel or by confirmDateTime from
     * dateIndex.
     */
    String selectedDate = null;
    /**
     * Start position of the date wheel, updated on each selection so that a reopened dialog starts
     * at the last choice.
     */
    int dateIndex = 3;
    boolean isFemale = false;
    /**
     * One of "notimportant", "male" or "female". The gender handlers compare against the previous
     * value, so the female surcharge is added or removed once per change of choice.
     */
    String employeeGender = "notimportant";
    /**
     * Hours one worker can cover; the worker count is duration divided by this, rounded up. It is
     * 10 until the server value arrives.
     */
    int maxHourPerWorker = 10;
    /**
     * Only seeds the order and the worker-count text. Later counts live in workerCountText, which
     * submit parses back.
     */
    int workerCount = 1;
    String maxHourMessage = "";
    private String helpText = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init
        serviceApi = ApiClient.getInstance(getActivity());
        // loadDates starts before the view exists, and its callback writes to views and reads
        // postOrder, so it relies on onCreateView having run by the time the response comes back.
        loadDates(serviceApi);
    }

    /**
     * Fetches the dates, hours and pricing rules for the service id in the arguments and stores
     * them in the fields the dialog and onClick read. The lists are reset first so a retry after a
     * token refresh doesn't append to showDates twice.
     */
    private void loadDates(ApiClient serviceApi) {
        hours = new ArrayList<>();
        showDates = new ArrayList<>();
        dates = new ArrayList<>();
        serviceApi.getDateAndTime(getArguments().getString("id"), new ApiCallback<ApiResponse<DateAndTimeResult>>() {
            @Override
            public void onCompleted(Exception e, final ApiResponse<DateAndTimeResult> response) {
                if (response != null) {
                    // A 401 header or a body status code of 16 both lead to a fresh login, after
                    // which mode 1 repeats this request.
                    if (response.getHeaders().code() == 401)
                        fetchTokenAndRetry(1);
                    else if (response.getHeaders().code() == 200) {
                        if (response.getResult().getStatus().getStatusCode() == 16) {
                            fetchTokenAndRetry(1);
                        } else if (response.getResult().getStatus().getIsSuccess()) {
                            hours = response.getResult().getResult().getHoures();
                            dates = response.getResult().getResult().getDates();
                            // showDates holds the display strings in the same order as dates, so
                            // one index from the date wheel selects both.
                            for (int i = 0; i < response.getResult().getResult().getDates().size(); i++) {
                                showDates.add(response.getResult().getResult().getDates().get(i).getShowDate());
                            }
                            maxHourPerWorker = response.getResult().getResult().getMaxHourAvailable();
                            // Both prices arrive as strings and are parsed here; a non-numeric
                            // value makes parseInt throw NumberFormatException inside the
                            // callback.
                            extraHourPrice = Integer.parseInt(response.getResult().getResult().getExtraHourPrice());
                            femalePrice = Integer.valueOf(response.getResult().getResult().getFemalePrice());
                            maxHourMessage = response.getResult().getResult().getMaxHourMessageText();
                            helpText = response.getResult().getResult().getHelp();
                            extraEmployeeMessage = response.getResult().getResult().getExtraEmployeeMessage();
                            // Type code 4 takes its price and duration from a second request. The
                            // other types keep the values from the arguments and only need the
                            // worker count computed.
                            if (getArguments().getString("serviceTypeCode").equals("4")) {
                                loadPrice(serviceApi);
                            } else {
                                // Rounds up: duration 13 with maxHourPerWorker 10 gives 13 / 10 =
                                // 1 with remainder 3 > 0, so 2 workers. This local shadows the
                                // field, and the field is left unchanged.
                                int workerCount = duration / maxHourPerWorker;
                                if (duration % maxHourPerWorker > 0) {
                                    workerCount++;
                                }
                                workerCountText.setText("" + workerCount);
                                // Swapping the progress layout for the date layout is what lets
                                // the user reach the date picker once the data is ready.
                                dateLayout.setVisibility(View.VISIBLE);
                                progressLayout.setVisibility(View.GONE);
                            }

                        } else {
                            Toast.makeText(getActivity(), response.getResult().getStatus().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.checkConnection), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Asks the server for the price and duration of the service details already in the stored
     * order, so postOrder must have been loaded by onCreateView. The loop only logs each detail's
     * id and quantity.
     */
    private void loadPrice(ApiClient serviceApi) {

        GetPrice_sender getPrice_Sender = new GetPrice_sender();
        getPrice_Sender.setServiceDetails(postOrder.getServiceDetails());

        for (int i = 0; i < postOrder.getServiceDetails().size(); i++) {
            ServiceDetails data = postOrder.getServiceDetails().get(i);
            Log.i("servisList", data.getServiceDetailId() + "         " + data.getQuantity() + "");
        }

        serviceApi.getPrice(getPrice_Sender, new ApiCallback<ApiResponse<GetPriceResult>>() {
            @Override
            public void onCompleted(Exception exception, final ApiResponse<GetPriceResult> response) {
                if (response != null) {
                    if (response.getHeaders().code() == 401)
                        fetchTokenAndRetry(2);
                    else if (response.getHeaders().code() == 200) {
                        if (response.getResult().getStatus().getStatusCode() == 16) {
                            fetchTokenAndRetry(2);
                        } else if (response.getResult().getStatus().getIsSuccess()) {
                            // The server's numbers replace the argument values for price and
                            // duration, and minDuration follows so that minus_one cannot go below
                            // the returned duration.
                            price = Integer.parseInt(response.getResult().getResult().getPrice());
                            duration = Integer.parseInt(response.getResult().getResult().getDuration());
                            priceText.setText(UserPreferences.formatNumber("" + price));
                            timeText.setText("" + duration);
                            Log.i("servisList", (price + "         " + duration) + "");
                            Log.i("servisList", (response.getResult().getResult().getPrice() + "         " + response.getResult().getResult().getDuration()) + "");
                            int workerCount = duration / maxHourPerWorker;
                            if (duration % maxHourPerWorker > 0) {
                                workerCount++;
                            }
                            // Needing more than one worker from the start shows the extra-employee
                            // message at once. For example, duration 12 with 10 hours per worker
                            // gives 2 workers.
                            if (workerCount > 1) {
                                showHelpDialog(extraEmployeeMessage);
                            }
                            workerCountText.setText("" + workerCount);
                            minDuration = duration;
                            dateLayout.setVisibility(View.VISIBLE);
                            progressLayout.setVisibility(View.GONE);
                        } else {
                            Toast.makeText(getActivity(), response.getResult().getStatus().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.checkConnection), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // reuse the already inflated view
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.frg_details_second, container, false);
        orderManager = new PostOrderStorage(getContext());
        // Runs once per inflation: the stored order is loaded, and its gender, VIP flag and worker
        // number are reset to their defaults before the user edits them.
        postOrder = orderManager.load();
        postOrder.setEmployeeGender("notimportant");
        postOrder.setIsVip("false");
        postOrder.setNumber(workerCount);
        // bindViews reads service, so the arguments must carry a "service" JSON string for the
        // fragment to build its view.
        if (getArguments() != null) {
            initialPrice = getArguments().getInt("price", 0);
            initialTime = getArguments().getInt("time", 0);
            title = getArguments().getString("title", "");
            String serviceString = getArguments().getString("service");
            service = new Gson().fromJson(serviceString, Service.class);
            // duration, price and minDuration all start from the argument values; for type code 4,
            // loadPrice overwrites them later.
            duration = initialTime;
            price = initialPrice;
            basePrice = initialPrice;
            minDuration = duration;
        }
        bindViews(rootView);
        return rootView;
    }

    /**
     * Looks up each view, attaches this fragment as click listener and fills the first texts. It
     * has to run before any network callback writes to these views.
     */
    private void bindViews(View v) {
        switchButton = (Switch) v.findViewById(R.id.switch_btn);
        helpLayout = (LinearLayout) v.findViewById(R.id.help);
        titleText = (IranSansTextView) v.findViewById(R.id.tv_serviceTitle);
        workerCountText = (IranSansTextView) v.findViewById(R.id.num_of_workers);

        dateLayout = (LinearLayout) v.findViewById(R.id.date_layout);
        progressLayout = (LinearLayout) v.findViewById(R.id.linearLayout_progressBar);
        femaleLabel = (IranSansTextView) v.findViewById(R.id.txt_femail);
        maleLabel = (IranSansTextView) v.findViewById(R.id.txt_male);
        maleFemaleLabel = (IranSansTextView) v.findViewById(R.id.txt_male_female);
        femaleIcon = (ImageView) v.findViewById(R.id.img_female);
        maleIcon = (ImageView) v.findViewById(R.id.img_male);
        maleFemaleIcon = (ImageView) v.findViewById(R.id.img_male_female);
        femaleLayout = (LinearLayout) v.findViewById(R.id.layout_female);
        maleLayout = (LinearLayout) v.findViewById(R.id.layout_male);
        maleFemaleLayout = (LinearLayout) v.findViewById(R.id.layout_male_female);
        loadingBar = (ProgressBar) v.findViewById(R.id.loadDate);
        // Tints the indeterminate spinner with the app colour; SRC_ATOP keeps the drawable's shape
        // and replaces its colour.
        loadingBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.app_blue2), PorterDuff.Mode.SRC_ATOP);
        workerCountText.setText(NumberFormatter.toPersianDigits(String.valueOf(workerCount)));
        maleFemaleLayout.setOnClickListener(this);
        maleLayout.setOnClickListener(this);
        femaleLayout.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        dateButton = (IranSansTextView) v.findViewById(R.id.btn_date);
        checkPriceButton = (IranSansTextView) v.findViewById(R.id.btn_check_price);
        dateButton.setOnClickListener(this);
        checkPriceButton.setOnClickListener(this);
        // set title
        IranSansTextView headerTitle = (IranSansTextView) v.findViewById(R.id.header_title);
        headerTitle.setText("نظافت منزل");

        submitLayout = (LinearLayout) v.findViewById(R.id.btn_submit);
        timeText = (IranSansTextView) v.findViewById(R.id.time);
        priceText = (IranSansTextView) v.findViewById(R.id.price);
        // Only type code 1 shows the argument price and duration right away; for type code 4 they
        // are filled by loadPrice.
        if (service.getServiceTypeCode().equals("1")) {
            timeText.setText("" + duration);
            priceText.setText(UserPreferences.formatNumber("" + price));
        }
        submitLayout.setOnClickListener(this);
        durationText = (IranSansTextView) v.findViewById(R.id.first);
        plusOneLayout = (LinearLayout) v.findViewById(R.id.plus_one);
        minusOneLayout = (LinearLayout) v.findViewById(R.id.minus_one);
        plusOneLayout.setOnClickListener(this);
        minusOneLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
        durationText.setText(NumberFormatter.toPersianDigits(String.valueOf(duration)));
        titleText.setText(service.getTitle());
    }

    /**
     * Builds a non-cancelable dialog with two non-looping wheels. Each wheel selection writes
     * straight into postOrder, and confirmDateTime fills in any wheel the user left unscrolled.
     */
    void showDateTimeDialog() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_date_time, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(false);
        dialogBuilder.create();
        dialog = dialogBuilder.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WheelView dateWheelView = (WheelView) dialogView.findViewById(R.id.loop_view);
        WheelView timeWheelView = (WheelView) dialogView.findViewById(R.id.time_loop_view);

        // Starting at the stored index makes a reopened dialog show the previous choice.
        dateWheelView.setInitPosition(dateIndex);
        dateWheelView.setCanLoop(false);
        dateWheelView.setLoopListener(new OnLoopListener() {
            @Override
            public void onItemSelect(int i) {
                selectedDate = showDates.get(i);
                dateIndex = i;
                postOrder.setVisitDate(dates.get(dateIndex).getDate());
                dateTimeText = selectedDate + " " + selectedTime;
            }
        });
        // Items are set only when the server list is non-empty, which means the dates response has
        // arrived.
        if (showDates.size() > 0) {
            dateWheelView.setItems(showDates);
        }
        // With fewer items than the index, the wheel shows its last one; confirm reads that one.
        dateIndex = dateWheelView.getSelectedItem();


        timeWheelView.setInitPosition(timeIndex);
        timeWheelView.setCanLoop(false);
        timeWheelView.setLoopListener(new OnLoopListener() {
            @Override
            public void onItemSelect(int i) {
                selectedTime = hours.get(i);
                timeIndex = i;
                // The visit time is stored with Western digits, while selectedTime keeps the
                // server's text for display.
                postOrder.setVisitTime(NumberFormatter.toEnglishDigits(selectedTime));
                dateTimeText = selectedDate + " " + selectedTime;
            }
        });
        if (hours.size() > 0) {
            timeWheelView.setItems(hours);
        }
        timeIndex = timeWheelView.getSelectedItem();

        IransansButton dismissBtn = (IransansButton) dialogView.findViewById(R.id.canel_Btn);
        IransansButton confirmBtn = (IransansButton) dialogView.findViewById(R.id.confirmBtn);

        // Method references bind both buttons to this fragment, so they act on the shared dialog
        // field.
        dismissBtn.setOnClickListener(this::dismissDialog);
        confirmBtn.setOnClickListener(this::confirmDateTime);
    }

    /**
     * Closes the dialog held in the shared field and leaves every selection as it was.
     */
    private void dismissDialog(View view) {
        dialog.dismiss();
    }

    /**
     * Runs from the confirm button; afterwards selectedDate and selectedTime are both non-null,
     * which lets submit proceed.
     */
    private void confirmDateTime(View view) {
        // These fields stay null until a wheel scrolls, so the default indexes fill them. The
        // visit date and time are written again here even if onItemSelect already set them.
        if (selectedDate == null) {
            // Needs dates to hold more than dateIndex items, and hours more than timeIndex items.
            selectedDate = dates.get(dateIndex).getShowDate();
        }
        if (selectedTime == null) {
            selectedTime = hours.get(timeIndex);
        }
        postOrder.setVisitDate(dates.get(dateIndex).getDate());
        postOrder.setVisitTime(NumberFormatter.toEnglishDigits(selectedTime));
        dateTimeText = selectedDate + " " + selectedTime;
        // The label shows Persian digits while postOrder keeps the Western form written just
        // above.
        dateButton.setText(NumberFormatter.toPersianDigits(dateTimeText));
        dialog.dismiss();
    }

    @Override
    public void onClick(View view) {
        // The date button and the date layout both open the same dialog; the other cases adjust
        // the order state shown on screen.
        switch (view.getId()) {
            case R.id.btn_date:
                showDateTimeDialog();
                break;
            case R.id.btn_submit:
                // Both the date and the time must be set, either by a wheel or by confirming the
                // dialog; only the first missing one is reported.
                if (selectedDate == null || selectedTime == null) {

                    if (selectedDate == null) {
                        Toast.makeText(getContext(), getActivity().getString(R.string.selectDate), Toast.LENGTH_SHORT).show();
                    } else if (selectedTime == null) {
                        Toast.makeText(getContext(), "لطفا ساعت مورد نظر خود را مشخص کنید", Toast.LENGTH_SHORT).show();

                    }

                } else {

                    // Net amount and duration pass through toEnglishDigits before storing. The
                    // worker number is read back from its label, which the step handlers and both
                    // loaders keep current.
                    postOrder.setNetAmount(NumberFormatter.toEnglishDigits(String.valueOf(price)));
                    postOrder.setDuration(Integer.parseInt(NumberFormatter.toEnglishDigits(String.valueOf(duration))));
                    postOrder.setNumber(Integer.parseInt(workerCountText.getText().toString()));
                    Log.i("kk", workerCountText.getText().toString());
                    // Saving before navigating lets the next screen load the updated order from
                    // PostOrderStorage.
                    orderManager.save(postOrder);
                    FragmentNavigator fn = new FragmentNavigator(getActivity(), getFragmentManager());
                    fn.replaceFragment(new AddressFragment(), true);
                }
                break;
            case R.id.date_layout:
                showDateTimeDialog();
                break;
            case R.id.plus_one:
                // Each extra hour adds extraHourPrice, and crossing a multiple of maxHourPerWorker
                // adds a worker. With 10 hours per worker, going from 10 to 11 hours gives 11 / 10
                // = 1 plus remainder 1, so 2 workers, and the message is shown.
                duration += 1;
                price += extraHourPrice;
                timeText.setText(NumberFormatter.toPersianDigits(String.valueOf(duration)));
                int newCount = duration / maxHourPerWorker;
                if (duration % maxHourPerWorker > 0) {
                    newCount++;
                }
                int current = Integer.parseInt(workerCountText.getText().toString());
                if (current < newCount) {
                    showHelpDialog(extraEmployeeMessage);

                    // A new worker while female is chosen adds one more femalePrice, keeping the
                    // surcharge at one per worker.
                    if (employeeGender.equals("female")) {
                        price += femalePrice;
                    }
                }
                workerCountText.setText("" + newCount);
                priceText.setText(UserPreferences.formatNumber("" + price));
                break;
            case R.id.minus_one:
                // Stops at minDuration: with minDuration 4 and duration 4, 3 < 4, so nothing
                // changes.
                if (duration - 1 < minDuration) {
                    return;
                }
                duration -= 1;
                timeText.setText(NumberFormatter.toPersianDigits(String.valueOf(duration)));
                price -= extraHourPrice;
                int newCount2 = duration / maxHourPerWorker;
                if (duration % maxHourPerWorker > 0) {
                    newCount2++;
                }
                int current2 = Integer.parseInt(workerCountText.getText().toString());
                // Losing a worker while female is chosen removes that worker's surcharge,
                // mirroring plus_one.
                if (current2 > newCount2) {
                    if (employeeGender.equals("female")) {
                        price -= femalePrice;
                    }
                }
                workerCountText.setText("" + newCount2);
                priceText.setText(UserPreferences.formatNumber("" + price));
                break;
            case R.id.layout_male:
                maleIcon.setImageResource(R.drawable.male_icon_blue);
                maleLabel.setTextColor(getResources().getColor(R.color.app_blue1));
                femaleIcon.setImageResource(R.drawable.female);
                femaleLabel.setTextColor(getResources().getColor(R.color.text_color));
                maleFemaleIcon.setImageResource(R.drawable.female_male);
                maleFemaleLabel.setTextColor(getResources().getColor(R.color.text_color));
                isFemale = false;
                // The surcharge comes off only when leaving female, once for every current worker.
                // For example, 2 workers at a femalePrice of 50000 lower the price by 100000.
                if (employeeGender.equals("female")) {
                    int workers = Integer.parseInt(workerCountText.getText().toString());
                    price -= workers * femalePrice;
                }
                employeeGender = "male";
                postOrder.setEmployeeGender(employeeGender);
                priceText.setText(UserPreferences.formatNumber("" + price));
                break;
            case R.id.layout_female:
                femaleIcon.setImageResource(R.drawable.female_blue);
                femaleLabel.setTextColor(getResources().getColor(R.color.app_blue1));
                maleIcon.setImageResource(R.drawable.male_icon);
                maleLabel.setTextColor(getResources().getColor(R.color.text_color));
                maleFemaleIcon.setImageResource(R.drawable.female_male);
                maleFemaleLabel.setTextColor(getResources().getColor(R.color.text_color));
                isFemale = true;
                // Added only when switching into female, so tapping female twice does not charge
                // twice.
                if (!employeeGender.equals("female")) {
                    int workers = Integer.parseInt(workerCountText.getText().toString());
                    price += workers * femalePrice;
                }
                employeeGender = "female";
                postOrder.setEmployeeGender(employeeGender);
                priceText.setText(UserPreferences.formatNumber("" + price));
                break;
            case R.id.layout_male_female:
                maleFemaleIcon.setImageResource(R.drawable.female_male_blue);
                maleFemaleLabel.setTextColor(getResources().getColor(R.color.app_blue1));
                femaleIcon.setImageResource(R.drawable.female);
                femaleLabel.setTextColor(getResources().getColor(R.color.text_color));
                maleIcon.setImageResource(R.drawable.male_icon);
                maleLabel.setTextColor(getResources().getColor(R.color.text_color));
                isFemale = false;
                // Same removal as in the male case; the order then records "notimportant".
                if (employeeGender.equals("female")) {
                    int workers = Integer.parseInt(workerCountText.getText().toString());
                    price -= workers * femalePrice;
                }
                employeeGender = "notimportant";
                postOrder.setEmployeeGender(employeeGender);
                priceText.setText(UserPreferences.formatNumber("" + price));
                break;
            case R.id.help:
                // Shows the help text from the dates response, which stays empty until that
                // response arrives.
                showHelpDialog(helpText);
                break;
        }
    }

    /**
     * Shows a non-cancelable dialog with scrollable text and an OK button. It overwrites the
     * shared dialog field, so the OK handler closes this dialog.
     */
    private void showHelpDialog(String message) {
        // help layout
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_help, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(false);
        dialogBuilder.create();
        dialog = dialogBuilder.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        IranSansTextView helpTextView = (IranSansTextView) dialogView.findViewById(R.id.tv_help);
        // ScrollingMovementMethod lets long messages scroll inside the text view.
        helpTextView.setMovementMethod(new ScrollingMovementMethod());
        IransansButton btnOk = (IransansButton) dialogView.findViewById(R.id.ok_button);
        helpTextView.setText(message);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Logs in again with the cell number and activation code stored in preferences, saves the new
     * token and repeats the request that failed. Mode 1 reruns loadDates and mode 2 reruns
     * loadPrice; any other mode only refreshes the token.
     */
    public void fetchTokenAndRetry(int mode) {
        try {
            AppPreferences sp = new AppPreferences();
            String user = sp.getUserObject(getActivity());
            Gson jsonConverter = new Gson();
            // The stored user is JSON, and fromJson rebuilds the object that holds the login
            // credentials.
            final UserObject userObject = jsonConverter.fromJson(user, UserObject.class);
            serviceApi.login(userObject.getCellNumber(), userObject.getActivationCode(), new ApiCallback<ApiResponse<GetTokenResult>>() {


                @Override
                public void onCompleted(Exception e, final ApiResponse<GetTokenResult> response) {
                    if (response == null) {
                        Toast.makeText(getActivity(), getString(R.string.checkConnection), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (response.getHeaders().code() == 200) {
                        if (response.getResult().getStatus().getIsSuccess()) {
                            AppPreferences sp = new AppPreferences();
                            sp.setLoginToken(getActivity(), response.getResult().getResult().getTokenId());
                            ApiClient apiClient = ApiClient.getInstance(getActivity(), sp.getLoginToken(getActivity()));
                            // The retry goes through a client built with the new token, passed in
                            // as an argument rather than read from serviceApi.
                            switch (mode) {
                                case 1:
                                    loadDates(apiClient);
                                    break;
                                case 2:
                                    loadPrice(apiClient);
                                    break;
                            }
                        } else {

                            Toast.makeText(getActivity(), response.getResult().getStatus().getMessage() + "get Token", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e)

        {
        }
    }
}
