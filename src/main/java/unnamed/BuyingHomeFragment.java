/*
 * Builds an order for one service: it reads the service from the "service" argument, fetches visit
 * dates and hours, then fetches the service's detail options and lists them so that each tap
 * toggles an option and changes the price. A dialog with two wheels picks the date and hour.
 * Submit checks the network, that at least one option is selected, and that a date and time are
 * set, then saves the order and opens AddressFragment. Loading runs loadDates, then loadDetails. A
 * 401 or status 16 goes through loginAndLoad, which stores a new token and calls loadDetails
 * again.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import com.norrivex.zavosh.sepita.R;
import com.norrivex.zavosh.sepita.model.Date;
import com.norrivex.zavosh.sepita.model.GetTokenResult;
import com.norrivex.zavosh.sepita.model.PostOrderObject;
import com.norrivex.zavosh.sepita.model.Service;
import com.norrivex.zavosh.sepita.model.ServiceDetail;
import com.norrivex.zavosh.sepita.model.ServiceDetails;
import com.norrivex.zavosh.sepita.model.UserObject;
import com.norrivex.zavosh.sepita.model.serverResult.DateAndTimeResult.DateAndTimeResult;
import com.norrivex.zavosh.sepita.utils.IranSansTextView;
import com.norrivex.zavosh.sepita.utils.IransansButton;

import io.blackbox_vision.wheelview.view.WheelView;

import java.util.ArrayList;
import java.util.List;

public class BuyingHomeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener,IndexListener{

    /**
     * Inflated once and cached; onCreateView returns it on later calls, so views, selections and
     * loaded data survive when the fragment's view is recreated, for example on returning from the
     * back stack.
     */
    View rootView;
    ProgressBar progressBar;
    IranSansTextView dateText,titleText;
    LinearLayout linearBox,dateLayout;
    private AlertDialog dialog;
    /**
     * Parallel to dateLabels: dateLabels.get(i) is dates.get(i).getShowDate(), so a date wheel
     * index also picks the date object whose getDate() goes into the order.
     */
    List<Date> dates;
    List<String> dateLabels;
    /**
     * Hour strings shown in the time wheel; one is stored in the order after its digits are
     * converted to English.
     */
    List<String>hours;
    Service service;

    TextView timeText,priceText;
    private ItemAdapter itemAdapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Only used to show 0 in the time and price texts until the details arrive.
     */
    int baseValue=0;
    int duration=0;
    /**
     * Running price: reset to the server's base amount on each successful details load, then
     * raised or lowered by onIndexChanged as options are toggled.
     */
    int amount=0;
    /**
     * Set after the first successful details load; submit only builds and saves the order when
     * this is true.
     */
    boolean loaded=false;
    /**
     * Stays null until a wheel scroll or the confirm button sets it, and submit refuses to
     * continue while it is null.
     */
    String selectedTime=null;
    /**
     * Initial wheel position for hours; it also remembers the last position so the dialog reopens
     * there.
     */
    int timeIndex=3;
    List<ServiceDetails> selectedDetails;
    String selectedDate=null;
    /**
     * Same role as timeIndex, for the date wheel.
     */
    int dateIndex=3;
    /**
     * Date label and hour joined by one space, for example "label 10:00"; after confirm it is
     * shown on dateText in Persian digits.
     */
    String selectedDateTime="";
    /**
     * Read from PostOrderStorage; the dialog sets its visit date and time, submit sets the rest
     * and writes it back.
     */
    PostOrderObject postOrder;
    LinearLayout submitButton;
    PostOrderStorage orderRepository;
    ApiClient serviceApiClient;
    private ServiceDetailAdapter serviceAdapter;
    private List<ServiceDetail>serviceDetails;
    private List<AdapterItem>detailItems;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Keeps a second call from inflating again and resending both requests.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.frg_buying_home, container, false);
        selectedDetails = new ArrayList<>();
        orderRepository = new PostOrderStorage(getContext());
        // The order starts from whatever the storage holds, and this screen overwrites the fields
        // it sets on top of that.
        postOrder = orderRepository.load();
        // Needs a "service" argument holding a Service as JSON; the id used by both requests and
        // the header title come from it.
        service = new Gson().fromJson(getArguments().getString("service"), Service.class);
        serviceApiClient=ApiClient.getInstance(getContext());
        loadDates();
        getActivity().getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {

            }
        });
        bindViews(rootView);



        return rootView;
    }

    /**
     * Each call, including a pull-to-refresh, starts all three lists empty, so labels from an
     * earlier load are not kept beside new ones.
     */
    private void loadDates() {
        dateLabels=new ArrayList<>();
        hours=new ArrayList<>();
        dates=new ArrayList<>();
        Log.i("kk",service.getId());
        serviceApiClient.getDateAndTime(service.getId(), new ApiCallback<ApiResponse<DateAndTimeResult>>() {
            @Override
            public void onCompleted(Exception exception, ApiResponse<DateAndTimeResult> response) {
                handleDatesResponse(exception,response);
            }

            public void handleDatesResponse(Exception exception, ApiResponse<DateAndTimeResult> response){
                if (response!=null) {
                    if (response.getHeaders().code() == 200) {

                        if (response.getResult().getStatus().getIsSuccess()) {
                            hours=response.getResult().getResult().getHoures();
                            dates=response.getResult().getResult().getDates();
                            // Labels are added in the server's order, which keeps index i the same
                            // in dateLabels and dates.
                            for(int i=0;i<response.getResult().getResult().getDates().size();i++)
                                dateLabels.add(response.getResult().getResult().getDates().get(i).getShowDate());
                            // Details are requested only after the dates succeed; false makes
                            // loadDetails show the progress bar.
                            loadDetails(serviceApiClient,false);
                            return;
                        }
                    }
                }
                // A failed load stops the pull-to-refresh spinner, so the user can pull again, and
                // says why with loadDetails' messages.
                if (isAdded()) {
                    refreshLayout.setRefreshing(false);
                    if (response == null)
                        Toast.makeText(getContext(), getString(R.string.checkConnection), Toast.LENGTH_SHORT).show();
                    else if (response.getHeaders().code() != 200)
                        Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(getContext(), response.getResult().getStatus().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The ServiceDetailAdapter is given the serviceDetails list itself, so later clear and add
     * calls on that list, followed by notifyDataSetChanged, are what refresh the list on screen.
     */
    private void bindViews(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.app_blue1), PorterDuff.Mode.SRC_ATOP);
        dateText = (IranSansTextView) view.findViewById(R.id.btn_date);
        titleText=(IranSansTextView)view.findViewById(R.id.tv_service_title);
        linearBox=(LinearLayout)view.findViewById(R.id.linearBox);
        dateLayout=(LinearLayout)view.findViewById(R.id.date_layout);
        dateLayout.setOnClickListener(this);
        serviceDetails=new ArrayList<>();
        ((IranSansTextView)view.findViewById(R.id.header_title)).setText(service.getTitle());

        submitButton=(LinearLayout)view.findViewById(R.id.btn_submit);
        timeText=(TextView)view.findViewById(R.id.time);
        priceText=(TextView)view.findViewById(R.id.price);
        refreshLayout=(SwipeRefreshLayout)view.findViewById(R.id.swiperefresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.app_blue1);
        // Both texts show a Persian-digit 0 until loadDetails writes the base duration and amount.
        timeText.setText(NumberFormatter.toPersianDigits(String.valueOf(baseValue)));
        priceText.setText(NumberFormatter.toPersianDigits(String.valueOf(baseValue)));
        submitButton.setOnClickListener(this);
        recyclerView=(RecyclerView) view.findViewById(R.id.recyclerView);
        layoutManager=new LinearLayoutManager(getContext());
        itemAdapter=new ItemAdapter(getContext());

        // Initialize Service Detail recycler view
        serviceAdapter=new ServiceDetailAdapter(serviceDetails,getActivity());
        // Taps in the adapter arrive in onIndexChanged, which toggles the selection and updates
        // the price.
        serviceAdapter.selectionListener=this;
        recyclerView.setAdapter(serviceAdapter);
        recyclerView.setLayoutManager(layoutManager);


    }

    /**
     * isUpdate only decides whether the progress bar is shown at the start. It is passed through
     * to loginAndLoad so a retry keeps the same choice.
     */
    private void loadDetails(ApiClient serviceApiClient,final boolean isUpdate) {
        if(!isUpdate)
            progressBar.setVisibility(View.VISIBLE);

        serviceApiClient.getServiceDetails(service.getId(), (exception, response) -> {
            if (isAdded()) {
                if (response != null) {
                    // An HTTP 401 triggers a login, and the login calls this method again with the
                    // refreshed client.
                    if (response.getHeaders().code() == 401) {
                        // need to Authorize and reload new request
                        loginAndLoad(isUpdate);
                    } else if (response.getHeaders().code() == 200) {

                        // Status code 16 inside a 200 response is treated the same way as a 401.
                        if (response.getResult().getStatus().getStatusCode() == 16) {
                            // need to Authorize and reload new request
                            loginAndLoad(isUpdate);
                        } else if (response.getResult().getStatus().getIsSuccess()) {
                            loaded = true;
                            duration = response.getResult().getResult().getBaseDuration();
                            // The amount goes back to the base because every option is deselected
                            // below. For example, a base of 50000 shows 50000 until an option is
                            // tapped.
                            amount = response.getResult().getResult().getBaseAmount();
                            detailItems = new ArrayList<AdapterItem>();
                            List<ServiceDetail> details = response.getResult().getResult().getServiceDetails();
                            timeText.setText(NumberFormatter.toPersianDigits(String.valueOf(response.getResult().getResult().getBaseDuration())));
                            priceText.setText(NumberFormatter.toPersianDigits(String.valueOf(response.getResult().getResult().getBaseAmount())));
                            titleText.setText(response.getResult().getResult().getServiceTitle());
                            serviceDetails.clear();
                            for (int i = 0; i < details.size(); i++) {
                                ServiceDetail item = details.get(i);
                                // All options are cleared so the price shown matches the base
                                // amount set above.
                                item.setSelected(false);
                                serviceDetails.add(item);
                            }
                            serviceAdapter.notifyDataSetChanged();
                            // The date picker row appears only after the details have loaded.
                            dateLayout.setVisibility(View.VISIBLE);

                            itemAdapter.setItems(detailItems);
                        } else {
                            Toast.makeText(getContext(), response.getResult().getStatus().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), getString(R.string.checkConnection), Toast.LENGTH_SHORT).show();
                }

                // Runs for every result while the fragment is attached, including the re-login
                // branch, whose retry continues in the background.
                refreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                linearBox.setVisibility(View.VISIBLE);
            }

        });
    }

    /**
     * The wheel listeners write to the selection fields and postOrder as soon as a wheel settles,
     * so cancel closes the dialog without undoing a scroll already made. Confirm fills in any
     * value still unset.
     */
    void showDateTimeDialog() {

        LayoutInflater li = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View promptsView = li.inflate(R.layout.dialog_date_time, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setView(promptsView);

        // The dialog can't be dismissed from outside; only the two buttons close it.
        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.create();
        // show() builds and displays the dialog; the returned instance is what the buttons
        // dismiss.
        dialog = alertDialogBuilder.show();

        // The transparent window lets the dialog layout's own background shape show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        WheelView clvDates=(WheelView) promptsView.findViewById(R.id.loop_view);
        WheelView clvTimes=(WheelView) promptsView.findViewById(R.id.time_loop_view);

        // Opens at the last chosen date, or at position 3 the first time.
        clvDates.setInitPosition(dateIndex);
        clvDates.setCanLoop(false);
        clvDates.setLoopListener(new OnLoopListener() {
            @Override
            public void onItemSelect(int index) {
                // If no hour is chosen yet, the text reads the label followed by "null" until
                // confirm replaces it.
                selectedDate=dateLabels.get(index);
                dateIndex=index;
                postOrder.setVisitDate(dates.get(dateIndex).getDate());
                selectedDateTime=selectedDate+" "+selectedTime;

            }
        });

        // With an empty list the wheel keeps its items unset.
        if(dateLabels.size()>0)
            clvDates.setItems(dateLabels);
        // With fewer items than the index, the wheel shows its last one; confirm reads that one.
        dateIndex=clvDates.getSelectedItem();

        clvTimes.setInitPosition(timeIndex);
        clvTimes.setCanLoop(false);
        clvTimes.setLoopListener(new OnLoopListener() {
            @Override
            public void onItemSelect(int index) {
                selectedTime = hours.get(index);
                timeIndex=index;
                postOrder.setVisitTime(NumberFormatter.toEnglishDigits(selectedTime));
                selectedDateTime=selectedDate+" "+selectedTime;

            }
        });
        if(hours.size()>0)
            clvTimes.setItems(hours);
        // The hour index is clamped the same way as the date index above.
        timeIndex=clvTimes.getSelectedItem();


        IransansButton canelBtn=(IransansButton) promptsView.findViewById(R.id.canel_Btn);
        IransansButton confirmBtn=(IransansButton) promptsView.findViewById(R.id.confirmBtn);
        canelBtn.setOnClickListener(v -> dismissDialog(v));
        confirmBtn.setOnClickListener(v -> confirmDateTime(v));


    }

    private void dismissDialog(View v) {
        dialog.dismiss();
    }

    /**
     * When a wheel was never scrolled, its value comes from the current index. For example, an
     * untouched date wheel at index 3 gives dates.get(3).getShowDate(). dates and hours must hold
     * an entry at those indices.
     */
    private void confirmDateTime(View v) {
        if(selectedDate==null)
            selectedDate=dates.get(dateIndex).getShowDate();
        if(selectedTime==null)
            selectedTime=hours.get(timeIndex);
        // Written again here because the wheel listeners only write when a wheel is scrolled.
        postOrder.setVisitDate(dates.get(dateIndex).getDate());
        postOrder.setVisitTime(NumberFormatter.toEnglishDigits(selectedTime));
        selectedDateTime=selectedDate+" "+selectedTime;
        dateText.setText(NumberFormatter.toPersianDigits(selectedDateTime));
        dialog.dismiss();
    }



    /**
     * The date row opens the picker. Submit runs its checks in order: network, then at least one
     * option, then date and time, then a completed details load.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_date:
            case R.id.date_layout:
                showDateTimeDialog();
                break;
            case R.id.btn_submit:
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    NoInternetSnackbar.showNoInternetSnackbar(submitButton);
                } else {

                    if (!hasSelectedDetail()){

                        Toast.makeText(getContext(),"موردی انتخاب نشده است",Toast.LENGTH_SHORT).show();

                    }
                    else {

                        // The date message comes first, so with both unset only the date message
                        // is shown.
                        if (selectedDate == null || selectedTime == null) {
                            if (selectedDate == null) {
                                Toast.makeText(getContext(), "لطفا تاریخ مورد نظر خود را مشخص کنید", Toast.LENGTH_SHORT).show();
                            } else if (selectedTime == null) {
                                Toast.makeText(getContext(), "لطفا ساعت مورد نظر خود را مشخص کنید", Toast.LENGTH_SHORT).show();

                            }
                            return;
                        }
                        else if (loaded) {
                        try {

                            // The list is rebuilt on each submit, so pressing submit again after
                            // returning does not add duplicates. Each selected option is sent with
                            // quantity "1".
                            selectedDetails.clear();
                            for (int i = 0; i < serviceDetails.size(); i++) {
                                ServiceDetail tempItem = serviceDetails.get(i);
                                if (tempItem.isSelected()) {
                                    ServiceDetails tempDetail = new ServiceDetails();
                                    tempDetail.setQuantity("1");
                                    tempDetail.setServiceDetailId(tempItem.getId());
                                    selectedDetails.add(tempDetail);
                                }
                            }
                            postOrder.setServiceDetails(selectedDetails);
                            // Duration stays at the base value; toggling options changes only the
                            // amount.
                            postOrder.setDuration(duration);
                            postOrder.setNetAmount(String.valueOf(amount));
                            postOrder.setCarwashServiceId("");
                            orderRepository.save(postOrder);
                            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

                            // The activity's simple class name is used both as the tag and as the
                            // back stack name, so back returns to this fragment and its cached
                            // view.
                            String backStateName = getActivity().getClass().getSimpleName();
                            AddressFragment addressFragment = new AddressFragment();
                            Bundle bundle=new Bundle();
                            // AddressFragment receives the duration, the current total price and
                            // the service type code.
                            bundle.putInt("time",duration);
                            bundle.putInt("price",amount);
                            bundle.putString("serviceCode",service.getServiceTypeCode());
                            addressFragment.setArguments(bundle);
                            fragmentTransaction.replace(R.id.fragment_container, addressFragment, backStateName);
                            fragmentTransaction.addToBackStack(backStateName);
                            fragmentTransaction.commit();
                        } catch (Exception e) {

                        }
                    }
               }

                }
                break;

            default:
                break;
        }
    }


    @Override
    public void onRefresh() {
        // Restarts the full chain, dates first and then details, with the progress bar shown
        // again.
        loadDates();
    }

    /**
     * Toggles only the option at index and moves the price by that option's amount. For example,
     * 50000 with an unselected option of 10000 becomes 60000, and a second tap returns it to
     * 50000. An index outside the list toggles nothing and only refreshes the list.
     */
    @Override
    public void onIndexChanged(int index) {

        // The same objects are copied out and back in order, so the list keeps its contents before
        // the adapter is notified.
        List<ServiceDetail> tempDetail=new ArrayList<>();
        for(int i=0;i<serviceDetails.size();i++){
            ServiceDetail tempItem=serviceDetails.get(i);
            if(index==i) {
                if (tempItem.isSelected()) {
                    tempItem.setSelected(false);
                    amount -= tempItem.getAmount();
                    priceText.setText(NumberFormatter.toPersianDigits(String.valueOf(amount)));
                }
                else{
                    tempItem.setSelected(true);
                    amount+=tempItem.getAmount();
                    priceText.setText(NumberFormatter.toPersianDigits(String.valueOf(amount)));
                }
            }
            tempDetail.add(tempItem);
        }
        serviceDetails.clear();
        for(int i=0;i<tempDetail.size();i++){
            serviceDetails.add(tempDetail.get(i));
        }
        tempDetail.clear();
        serviceAdapter.notifyDataSetChanged();
    }
    /**
     * Returns true as soon as one option is selected, and false for an empty list.
     */
    public boolean hasSelectedDetail(){
        for(int i=0;i<serviceDetails.size();i++){
            if(serviceDetails.get(i).isSelected())
                return true;
        }
        return false;
    }


    public void loginAndLoad(final boolean isUpdate) {
        // The user's cell number and activation code come from the stored user JSON and are used
        // as the login credentials.
        UserObject user = new Gson().fromJson(new AppPreferences().getUserObject(getContext()), UserObject.class);
        serviceApiClient.login(user.getCellNumber(), user.getActivationCode(), new ApiCallback<ApiResponse<GetTokenResult>>() {
            @Override
            public void onCompleted(Exception exception, ApiResponse<GetTokenResult> response) {
                handleTokenResponse(exception, response);
            }

            public void handleTokenResponse(Exception exception, ApiResponse<GetTokenResult> response) {
                // With no response the method stops after the toast; loadDetails has already
                // hidden the spinner and progress bar.
                if (response == null) {
                    Toast.makeText(getActivity(), getString(R.string.checkConnection), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (response.getHeaders().code() == 200) {

                    if (response.getResult().getStatus().getIsSuccess()) {
                        AppPreferences pref = new AppPreferences();
                        // The new token is saved first, so the client built next reads it back
                        // from preferences.
                        pref.setLoginToken(getActivity(), response.getResult().getResult().getTokenId());
                        ApiClient serviceApiClient = ApiClient.getInstance(getActivity(), pref.getLoginToken(getActivity()));
                        // The retry uses this token-bearing client; the serviceApiClient field is
                        // left unchanged.
                        loadDetails(serviceApiClient,isUpdate);
                        Log.i("kk", "login kard");
                    } else {
                        Toast.makeText(getActivity(), response.getResult().getStatus().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


}
