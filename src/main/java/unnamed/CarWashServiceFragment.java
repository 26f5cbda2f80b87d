/*
 * Lets the user pick a car wash service type and a visit date and time for an order kept through
 * PostOrderStorage, then opens AddressFragment. onViewCreated loads the saved order and wires the
 * views. loadDates then requests dates and hours for the "id" argument, and only after a 200 does
 * it call loadCarWashServices, which fills the shared list the adapter shows and keeps the price
 * items. Tapping a row comes back through onIndexChanged, which marks that row and recomputes the
 * total from the order's service details. The date dialog writes the visit date and time into the
 * order, and submit saves the order once services, date, time and service are all set.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;

import com.norrivex.zavosh.sepita.R;
import com.norrivex.zavosh.sepita.model.Date;
import com.norrivex.zavosh.sepita.model.GetTokenResult;
import com.norrivex.zavosh.sepita.model.PostOrderObject;
import com.norrivex.zavosh.sepita.model.ServiceDetails;
import com.norrivex.zavosh.sepita.model.TypeCarWash;
import com.norrivex.zavosh.sepita.model.UserObject;
import com.norrivex.zavosh.sepita.model.serverResult.DateAndTimeResult.DateAndTimeResult;
import com.norrivex.zavosh.sepita.model.serverResult.getCarWashOneResult.CarwashService;
import com.norrivex.zavosh.sepita.model.serverResult.getCarWashOneResult.GetCarWashOneResult;
import com.norrivex.zavosh.sepita.model.serverResult.getCarWashOneResult.PriceItem;
import com.norrivex.zavosh.sepita.utils.IranSansTextView;
import com.norrivex.zavosh.sepita.utils.IransansButton;

import io.blackbox_vision.wheelview.view.WheelView;

import java.util.ArrayList;
import java.util.List;

public class CarWashServiceFragment extends Fragment implements IndexListener{

    private IranSansTextView titleText;
    private ApiClient apiClient;
    private SwipeRefreshLayout refreshLayout;
    private ProgressBar loader;
    private List<TypeCarWash> carWashTypes;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private TypeCarWashAdapter adapter;
    /**
     * Set only by onIndexChanged, so a row preselected from the saved order still needs a tap
     * before submit goes on.
     */
    private TypeCarWash selectedService = null;
    private LinearLayout dateLayout;
    private IranSansTextView dateButton;
    private IranSansTextView priceText;
    /**
     * dateLabels and dates are parallel lists from the date response, so a wheel index picks both
     * the label and the date sent with the order; hours feeds the time wheel directly.
     */
    List<String> dateLabels;
    List<String> hours;
    List<Date> dates;
    /**
     * Overwritten from the date response on each successful load.
     */
    int maxHourAvailable = 10;
    String maxHourMessage="";
    /**
     * selectedDate and selectedTime stay null until a wheel moves or confirm fills them from the
     * wheel indices; submit checks both.
     */
    String selectedDate =null;
    /**
     * Starting position of the date wheel, kept between dialog openings so the wheel reopens where
     * it was left.
     */
    int selectedDateIndex = 3;
    /**
     * Combined label shown on dateButton by confirm and again by onResume.
     */
    String selectedDateTime="";
    String selectedTime =null;
    int selectedTimeIndex = 3;
    private AlertDialog dateDialog;
    private LinearLayout submitButton;
    /**
     * The order is loaded once in initViews; every setter below only changes this object in
     * memory, and only submit writes it back with save.
     */
    PostOrderStorage orderManager;
    PostOrderObject order;
    /**
     * Price rows from the services response, matched in onIndexChanged by service detail id and
     * car wash service id.
     */
    private List<PriceItem> priceItems;
    private String carWashId;
    /**
     * Recomputed from zero on each row tap; submit stores it as the net amount string.
     */
    int totalPrice = 0;
    /**
     * True only after a successful services response; a pull-to-refresh sets it back to false.
     */
    public boolean servicesLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return inflater.inflate(R.layout.fragment_frg_car_wash__one,container,false);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initViews must run before loadDates, because the date and service callbacks use the
        // loader, refresh layout, adapter and order that it sets.
        initViews(view);

        loadDates();
    }

    private void initViews(View view) {

        orderManager = new PostOrderStorage(getContext());
        order = orderManager.load();

        apiClient = ApiClient.getInstance(getActivity());
        titleText = (IranSansTextView) view.findViewById(R.id.tv_service_title);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        refreshLayout.setColorSchemeResources(R.color.app_blue1);
        // The "title" and "id" arguments are read straight from getArguments with no null check,
        // so both must be supplied when the fragment is created.
        titleText.setText(getArguments().getString("title"));
        loader = (ProgressBar) view.findViewById(R.id.loader);
        loader.getIndeterminateDrawable().setColorFilter(
                getResources().getColor(R.color.app_blue1),
                PorterDuff.Mode.SRC_ATOP);

        carWashTypes = new ArrayList<>();

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter holds the same carWashTypes list, so clearing or adding to it and then
        // calling notifyDataSetChanged redraws the rows; with this as selectionListener, row taps
        // reach onIndexChanged.
        adapter = new TypeCarWashAdapter(carWashTypes,getActivity());
        adapter.selectionListener=this;
        recyclerView.setAdapter(adapter);

        dateLayout = (LinearLayout) view.findViewById(R.id.date_layout);
        submitButton = (LinearLayout) view.findViewById(R.id.btn_submit);
        dateButton = (IranSansTextView) view.findViewById(R.id.btn_date);
        priceText = (IranSansTextView)view.findViewById(R.id.price);


        // The same "id" argument is also sent as carWashId in loadDates.
        order.setCarModelId(getArguments().getString("id"));


        setListeners();


    }

    /**
     * Takes the client as a parameter so the login path can pass one built with the new token.
     */
    private void loadCarWashServices(ApiClient apiClient) {

        apiClient.fetchCarWashServices(new ApiCallback<ApiResponse<GetCarWashOneResult>>() {
            @Override
            public void onCompleted(Exception e, ApiResponse<GetCarWashOneResult> response) {
                 handleCarWashResponse(e, response);
            }

            public void handleCarWashResponse(Exception e, ApiResponse<GetCarWashOneResult> response) {
                // The spinners stop first, whatever the outcome below.
                loader.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                if (response != null) {
                    switch (response.getHeaders().code()) {

                        case 200:

                            // status code 16: log in again and reload
                            if (response.getResult().getStatus().getStatusCode() == 16) {

                                login();
                            } else {
                                if (response.getResult().getStatus().getIsSuccess()) {
                                    servicesLoaded=true;
                                    // The list is rebuilt from scratch, so a repeated load after
                                    // login or refresh does not duplicate rows.
                                    carWashTypes.clear();
                                    for (int i = 0; i < response.getResult().getResult().getCarwashServices().size(); i++) {
                                        CarwashService carwashService = response.getResult().getResult().getCarwashServices().get(i);
                                        TypeCarWash service = new TypeCarWash();


                                        service.setTitle(carwashService.getCarwashServiceTitle());
                                        service.setCarwashServiceId(carwashService.getCarwashServiceId());

                                        // A service whose id matches the one saved in the order
                                        // starts out marked, as when the user comes back to this
                                        // screen.
                                        if (carwashService.getCarwashServiceId().equals(order.getCarwashServiceId())) {

                                            service.setSelected(true);
                                        } else {
                                            service.setSelected(false);
                                        }

                                        carWashTypes.add(service);

                                    }

                                    adapter.notifyDataSetChanged();
                                    dateLayout.setVisibility(View.VISIBLE);
                                    // onIndexChanged reads these items, so price totals depend on
                                    // this successful response.
                                    priceItems=response.getResult().getResult().getPriceItems();
                                } else {
                                    Toast.makeText(getActivity(), response.getResult().getStatus().getMessage(), Toast.LENGTH_SHORT).show();
                                }

                                }

                            break;

                        case 401:
                            // A 401 triggers login, which reloads only the service list once a new
                            // token is stored.
                            login();

                            break;
                        default:
                            Toast.makeText(getActivity(), getActivity().getString(R.string.error), Toast.LENGTH_SHORT).show();
                            break;
                    }
                } else {

                    // A null response means no result reached the callback, so the connection
                    // message is shown.
                    Toast.makeText(getActivity(), getActivity().getString(R.string.checkConnection), Toast.LENGTH_SHORT).show();

                }
            }

        });


    }

    private void setListeners() {

        dateLayout.setOnClickListener(view -> showDateTimeDialog());

        submitButton.setOnClickListener(view -> {

            // Taps before the services load do nothing and show no message.
            if(servicesLoaded) {
                // Blocks unless both a date and a time have been picked in this fragment.
                if (selectedDate == null || selectedTime == null) {
                    Toast.makeText(getContext(), getActivity().getString(R.string.selectDate), Toast.LENGTH_SHORT).show();
                } else {
                    if (selectedService != null) {

                        // Duration is fixed at 1, and the total is stored as text, so 45000
                        // becomes "45000".
                        order.setDuration(1);
                        order.setNetAmount(totalPrice + "");
                        order.setCarwashServiceId(selectedService.getCarwashServiceId());

                        // Saves the whole order, including the visit date and time the dialog set,
                        // before leaving the screen.
                        orderManager.save(order);


                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        // The activity's simple class name serves as both the fragment tag and the
                        // back stack name, so Back returns to this fragment.
                        String backStateName = getActivity().getClass().getSimpleName();
                        fragmentTransaction.replace(R.id.fragment_container, new AddressFragment(), backStateName);
                        fragmentTransaction.addToBackStack(backStateName);
                        fragmentTransaction.commit();


                    } else {
                        Toast.makeText(getActivity(), getActivity().getString(R.string.selectPlz), Toast.LENGTH_SHORT).show();

                    }
                }
            }

        });


        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Blocks submit until the dates-then-services chain finishes again. The list is
                // emptied now, and the adapter told so at once.
                servicesLoaded = false;
                carWashTypes.clear();
                adapter.notifyDataSetChanged();
                loadDates();
            }

        });

    }

    private void loadDates() {
        // This local client shadows the field and is the one handed to loadCarWashServices after
        // the dates load.
        ApiClient apiClient = ApiClient.getInstance(getContext());


        // Fresh lists on every load, so a pull-to-refresh does not append labels to the previous
        // ones. dateLabels is filled in server order, so wheel index maps to dates.get(index).
        dateLabels =new ArrayList<>();
        hours = new ArrayList<>();
        dates = new ArrayList<>();
        // carWashId is the same "id" argument that initViews stored as the car model id.
        carWashId =getArguments().getString("id");
        Log.i("kk", carWashId);
        // Dates and hours load first; the service list is requested only after a 200 here. Any
        // other code, or a null response, stops the spinners and says why, as the service list
        // does.
        apiClient.getDateAndTime(carWashId, new ApiCallback<ApiResponse<DateAndTimeResult>>() {
            @Override
            public void onCompleted(Exception e, ApiResponse<DateAndTimeResult> response) {
                handleDateResponse(e, response);
            }

            public void handleDateResponse(Exception e, ApiResponse<DateAndTimeResult> response) {
                if (response != null) {

                    switch (response.getHeaders().code()) {

                        case 200:


                            // hours and dates are replaced by the server's lists, so the empty
                            // lists made above last only until a 200 arrives.
                            hours = response.getResult().getResult().getHoures();
                            dates = response.getResult().getResult().getDates();
                            // Each date's show label is appended in order; the two max-hour values
                            // are rewritten on every pass, so with no dates they keep their
                            // earlier values.
                            for (int i = 0; i < response.getResult().getResult().getDates().size(); i++) {

                                dateLabels.add(response.getResult().getResult().getDates().get(i).getShowDate());
                                maxHourAvailable = response.getResult().getResult().getMaxHourAvailable();
                                maxHourMessage = response.getResult().getResult().getMaxHourMessageText();

                            }
                            // On success the spinners stay on, because the services call that
                            // follows stops them.
                            loadCarWashServices(apiClient);


                            break;
                        default:
                            // The services call will not run on this path, so the spinners are
                            // stopped here.
                            loader.setVisibility(View.GONE);
                            refreshLayout.setRefreshing(false);
                            Toast.makeText(getActivity(), getActivity().getString(R.string.error), Toast.LENGTH_SHORT).show();
                            break;

                    }
                } else {
                    loader.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);
                    Toast.makeText(getActivity(), getActivity().getString(R.string.checkConnection), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Marks just the row at index and clears the rest; if index matches no row, nothing is marked
     * and selectedService keeps its earlier value.
     */
    @Override
    public void onIndexChanged(int index) {


        for (int i = 0; i < carWashTypes.size(); i++) {
            TypeCarWash item = carWashTypes.get(i);

            if (i == index) {

                item.setSelected(true);
                selectedService = item;
            } else {
                item.setSelected(false);
            }

        }

        adapter.notifyDataSetChanged();


        // For each service detail in the order, the first price item with the same detail id and
        // the selected service's id adds quantity times amount. For example, quantity "2" and
        // amount "15000" add 30000. Details with no match add nothing, and break stops at the
        // first match.
        totalPrice = 0;

        for (int i = 0; i < order.getServiceDetails().size(); i++) {
            ServiceDetails serviceDetails = order.getServiceDetails().get(i);
            for (int j = 0; j < priceItems.size(); j++) {


                if (serviceDetails.getServiceDetailId().equals(priceItems.get(j).getServiceDetailId()) && selectedService.getCarwashServiceId().equals(priceItems.get(j).getCarwashServiceId())) {

                    totalPrice += Integer.parseInt(serviceDetails.getQuantity()) * Integer.parseInt(priceItems.get(j).getAmount());

                    break;
                }
            }


        }

        priceText.setText(totalPrice + "");

    }

    /**
     * A new dialog is built on each opening; it cannot be cancelled, so only the two buttons close
     * it.
     */
    void showDateTimeDialog() {

        View dialogView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_date_time, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        builder.setCancelable(false);
        builder.create();
        // show creates and displays the dialog, and the returned instance is kept so that both
        // buttons can dismiss it.
        dateDialog = builder.show();
        // A transparent window background means only the inflated layout is drawn.
        dateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WheelView loopView = (WheelView) dialogView.findViewById(R.id.loop_view);
        WheelView timeLoopView = (WheelView) dialogView.findViewById(R.id.time_loop_view);


        loopView.setInitPosition(selectedDateIndex);

        loopView.setCanLoop(false);
        loopView.setLoopListener(new OnLoopListener() {
            @Override
            public void onItemSelect(int index) {

                // Moving the wheel already writes the visit date into the order; selectedTime may
                // still be null here, so the combined label is only final after confirm rebuilds
                // it.
                selectedDate = dateLabels.get(index);
                selectedDateIndex = index;
                order.setVisitDate(dates.get(selectedDateIndex).getDate());
                selectedDateTime = selectedDate + " " + selectedTime;
            }
        });
        // Items are set only when the date response gave any labels.
        if (dateLabels.size() > 0) {
            loopView.setItems(dateLabels);
        }
        // With fewer items than the index, the wheel shows its last one; confirm reads that one.
        selectedDateIndex = loopView.getSelectedItem();


        timeLoopView.setInitPosition(selectedTimeIndex);

        timeLoopView.setCanLoop(false);
        timeLoopView.setLoopListener(new OnLoopListener() {
            @Override
            public void onItemSelect(int index) {

                // The order gets the time with English digits, while the label keeps the digits as
                // received.
                selectedTime = hours.get(index);
                selectedTimeIndex = index;
                order.setVisitTime(NumberFormatter.toEnglishDigits(selectedTime));
                selectedDateTime = selectedDate + " " + selectedTime;
            }
        });


        // As with dates, the hours are set only when the list is not empty.
        if (hours.size() > 0) {

            timeLoopView.setItems(hours);
        }
        // Reads back the position the wheel actually shows, which confirm then uses when no time
        // was picked.
        selectedTimeIndex = timeLoopView.getSelectedItem();

        IransansButton canel_Btn = (IransansButton) dialogView.findViewById(R.id.canel_Btn);
        IransansButton confirmBtn = (IransansButton) dialogView.findViewById(R.id.confirmBtn);

        canel_Btn.setOnClickListener(view1 -> {

            dismissDialog(view1);
        });

        confirmBtn.setOnClickListener(view1 -> {

            confirmDateTime(view1);

        });


    }

    /**
     * Closing with cancel keeps any visit date or time the wheel listeners have already written
     * into the order.
     */
    private void dismissDialog(View view) {
        dateDialog.dismiss();
    }

    /**
     * Falls back to the current wheel indices when a wheel was never moved: the entries the wheels
     * show.
     */
    private void confirmDateTime(View view) {
        // Whether or not a wheel moved, confirm rewrites the visit date and time in the order from
        // the current indices, so the order always matches the wheels.
        if (selectedDate == null) {
            selectedDate = dates.get(selectedDateIndex).getShowDate();
        }

        if (selectedTime == null) {
            selectedTime = hours.get(selectedTimeIndex);
        }

        order.setVisitDate(dates.get(selectedDateIndex).getDate());
        order.setVisitTime(NumberFormatter.toEnglishDigits(selectedTime));

        selectedDateTime = selectedDate + " " + selectedTime;
        // The button shows the combined label with Persian digits.
        dateButton.setText(NumberFormatter.toPersianDigits(selectedDateTime));
        dateDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the button text when the order already holds both a visit date and a visit
        // time, as when the user comes back from AddressFragment.
        if(order.getVisitDate()!=null && order.getVisitTime()!=null) {
            dateButton.setText(NumberFormatter.toPersianDigits(selectedDateTime));
        }
        Log.i("kk",order.getCarwashServiceId());
    }


    /**
     * Logs in again with the cell number and activation code from the user object stored as JSON
     * in AppPreferences.
     */
    public void login() {
        AppPreferences appPrefs = new AppPreferences();
        UserObject user = new Gson().fromJson(appPrefs.getUserObject(getActivity()), UserObject.class);
        apiClient.login(user.getCellNumber(), user.getActivationCode(), new ApiCallback<ApiResponse<GetTokenResult>>() {
            @Override
            public void onCompleted(Exception e, ApiResponse<GetTokenResult> response) {
                handleTokenResponse(e, response);
            }


            public void handleTokenResponse(Exception e, ApiResponse<GetTokenResult> response) {
                // A null response means no answer came back, so the connection message is shown
                // and nothing else runs.
                if (response == null) {
                    Toast.makeText(getActivity(), getString(R.string.checkConnection), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (response.getHeaders().code() == 200) {
                    if (response.getResult().getStatus().getIsSuccess()) {
                        AppPreferences appPrefs = new AppPreferences();
                        // The new token is stored first, then read back to build the client that
                        // reloads the service list; the dates already loaded are kept.
                        appPrefs.setLoginToken(getActivity(), response.getResult().getResult().getTokenId());
                        ApiClient apiClient = ApiClient.getInstance(getActivity(), appPrefs.getLoginToken(getActivity()));
                        loadCarWashServices(apiClient);
                        Log.i("kk", "login kard");

                    } else {
                        // The server's own message is shown when the login is refused.
                        Toast.makeText(getActivity(), response.getResult().getStatus().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


}
