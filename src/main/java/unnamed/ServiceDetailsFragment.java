/*
 * Lets the user set a quantity for each detail of one service while showing the resulting time and
 * price, then saves the order and moves on to the next booking screen. The service arrives as a
 * JSON argument, and the order begun earlier is read back from PostOrderStorage.
 * loadServiceDetails fetches the details, seeds duration and amount from the base values, and
 * builds one ServiceDetails quantity and one ServiceDetailItem row per detail, with this fragment
 * as the row listener. Each plus or minus tap calls onDetailChanged, which updates the totals and
 * that detail's quantity. Submit sums the quantities and, if the sum is positive, saves the order
 * and replaces the container with a fragment chosen by the service type code. A 401 or status 16
 * leads to reLogin and a reload.
 */
package unnamed;

import android.graphics.PorterDuff;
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
import com.norrivex.zavosh.sepita.model.GetTokenResult;
import com.norrivex.zavosh.sepita.model.PostOrderObject;
import com.norrivex.zavosh.sepita.model.Service;
import com.norrivex.zavosh.sepita.model.ServiceDetail;
import com.norrivex.zavosh.sepita.model.ServiceDetailInfoItem;
import com.norrivex.zavosh.sepita.model.ServiceDetailResultWithStaus;
import com.norrivex.zavosh.sepita.model.ServiceDetails;
import com.norrivex.zavosh.sepita.model.UserObject;
import com.norrivex.zavosh.sepita.utils.IranSansTextView;

import java.util.ArrayList;
import java.util.List;

public class ServiceDetailsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, ServiceDetailItem.QuantityChangeListener {
    /**
     * Kept across view creation so that returning from the back stack reuses the same view, with
     * its edited values and no new fetch.
     */
    View rootView;
    TextView timeText, priceText, titleText;
    ProgressBar progressBar;
    PostOrderStorage orderStore;
    PostOrderObject postOrder;

    LinearLayout submitButton;

    LinearLayoutManager layoutManager;
    private SwipeRefreshLayout swipeRefresh;
    RecyclerView recyclerView;
    private ItemAdapter adapter;
    private List<AdapterItem> adapterItems;

    /**
     * Shown as the time and price until the details arrive, so both start at 0.
     */
    int initialValue = 0;
    /**
     * duration and amount are the running totals: reset to the base values on each load, changed
     * by onDetailChanged and written into the order on submit.
     */
    int duration = 0;
    int amount = 0;
    private String serviceJson;

    /**
     * One entry per detail, holding the quantity as a string. The same list object is given to
     * postOrder, so quantity edits made here are already in the order.
     */
    List<ServiceDetails> serviceDetails;
    Service service;
    /**
     * Stays false until a details load succeeds; until then submit does nothing.
     */
    boolean hasDetails = false;
    private boolean loading = false;
    /**
     * The base values are the floor that minus taps above the increment limit cannot go below.
     */
    private int baseDuration;
    private int baseAmount;

    ApiClient serviceApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.frg_details_first, container, false);

        serviceDetails = new ArrayList<>();

        orderStore=new PostOrderStorage(getContext());
        // Reads back the order the home screen saved, which already holds the service id and type
        // code.
        postOrder=orderStore.load();

        // The arguments must contain a "service" JSON string; the whole screen is built from the
        // Service parsed from it.
        serviceJson = getArguments().getString("service");
        service = new Gson().fromJson(serviceJson, Service.class);

        LinearLayout linearPrice = (LinearLayout) rootView.findViewById(R.id.linear_price);

        serviceApi = ApiClient.getInstance(getContext());

        // Type codes "2" and "4" hide the price row. INVISIBLE rather than GONE keeps the row's
        // space, so the layout does not shift.
        if(service.getServiceTypeCode().equals("2") || service.getServiceTypeCode().equals("4")){
            linearPrice.setVisibility(View.INVISIBLE);
        }

        getActivity().getSupportFragmentManager().addOnBackStackChangedListener(
                new FragmentManager.OnBackStackChangedListener() {
                    public void onBackStackChanged() {

                    }
                });

        initViews(rootView);

        return rootView;
    }

    /*
     * UI
     */

    private void initViews(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.app_blue2), PorterDuff.Mode.SRC_ATOP);

        IranSansTextView headerText=(IranSansTextView)view.findViewById(R.id.header_title);
        headerText.setText(service.getTitle());

        submitButton = (LinearLayout) view.findViewById(R.id.btn_submit);
        timeText = (TextView) view.findViewById(R.id.time);
        priceText = (TextView) view.findViewById(R.id.price);
        titleText = (TextView) view.findViewById(R.id.tv_service_title);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.app_blue1);

        // Both fields start at initialValue converted to Persian digits.
        timeText.setText(NumberFormatter.toPersianDigits((String.valueOf(initialValue))));
        priceText.setText(NumberFormatter.toPersianDigits(String.valueOf(initialValue)));
        submitButton.setOnClickListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getContext());
        adapter = new ItemAdapter(getContext());

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        titleText.setText(service.getTitle());
        // Fetching starts as soon as the views exist; a reused rootView returns early in
        // onCreateView, so it does not fetch again.
        loadServiceDetails(false, serviceApi);

    }

    /**
     * refreshing only decides whether the central progress bar is shown; the result is handled the
     * same way either way.
     */
    private void loadServiceDetails(final boolean refreshing, final ApiClient serviceApi){
        if(!refreshing){
            progressBar.setVisibility(View.VISIBLE);
        }
        serviceApi.getServiceDetails(service.getId(), new ApiCallback<ApiResponse<ServiceDetailResultWithStaus>>() {
            @Override
            public void onCompleted(Exception e, ApiResponse<ServiceDetailResultWithStaus> data) {
                handleDetailsResponse(e, data);
            }

            public void handleDetailsResponse(Exception e, ApiResponse<ServiceDetailResultWithStaus> serviceDetailsResult){
                if(isAdded()){
                    // While this is true, submit is ignored. Every branch resets it except the
                    // re-login paths, where the reload that follows or a failed re-login clears
                    // it.
                    loading = true;
                    // Both indicators stop before the result is examined, so they never stay
                    // visible after an answer.
                    swipeRefresh.setRefreshing(false);
                    progressBar.setVisibility(View.GONE);

                    if(serviceDetailsResult != null){
                        // A 401 header and, below, status code 16 both re-login with the same
                        // refreshing flag.
                        if(serviceDetailsResult.getHeaders().code() == 401){
                            reLogin(refreshing);
                        }
                        else if(serviceDetailsResult.getHeaders().code() == 200){
                            if (serviceDetailsResult.getResult().getStatus().getStatusCode() == 16) {
                                reLogin(refreshing);
                            } else if (serviceDetailsResult.getResult().getStatus().getIsSuccess()) {
                                // The base values are stored twice: once as fixed floors, and once
                                // as running totals that a reload resets, discarding earlier taps.
                                baseDuration=serviceDetailsResult.getResult().getResult().getBaseDuration();
                                baseAmount=serviceDetailsResult.getResult().getResult().getBaseAmount();
                                hasDetails = true;
                                duration = serviceDetailsResult.getResult().getResult().getBaseDuration();
                                amount = serviceDetailsResult.getResult().getResult().getBaseAmount();
                                adapterItems = new ArrayList<>();
                                List<ServiceDetail> details = serviceDetailsResult.getResult().getResult().getServiceDetails();
                                // The duration is shown in Persian digits; the price is converted
                                // to Persian digits before UserPreferences.formatNumber is
                                // applied.
                                timeText.setText(NumberFormatter.toPersianDigits(String.valueOf(serviceDetailsResult.getResult().getResult().getBaseDuration())));
                                priceText.setText(UserPreferences.formatNumber(NumberFormatter.toPersianDigits(String.valueOf(serviceDetailsResult.getResult().getResult().getBaseAmount()))));
                                // Cleared in place so that a refresh does not append a second set
                                // of entries to the list postOrder shares.
                                serviceDetails.clear();
                                for (int i = 0; i < details.size(); i++) {
                                    ServiceDetails detailsItem = new ServiceDetails();
                                    detailsItem.setServiceDetailId(details.get(i).getId());
                                    // Each detail's seed value becomes its starting quantity, so a
                                    // detail seeded above 0 counts toward submit without any tap.
                                    detailsItem.setQuantity(String.valueOf(details.get(i).getSeedValue()));
                                    serviceDetails.add(detailsItem);
                                    ServiceDetailItem item = new ServiceDetailItem();
                                    item.setDetail(details.get(i));
                                    item.setListener(ServiceDetailsFragment.this);
                                    adapterItems.add(item);
                                }
                                // Points the order at the freshly filled list before the rows are
                                // shown.
                                postOrder.setServiceDetails(serviceDetails);
                                adapter.setItems(adapterItems);
                                loading = false;
                            } else {
                                Toast.makeText(getContext(), serviceDetailsResult.getResult().getStatus().getMessage(), Toast.LENGTH_SHORT).show();
                                loading = false;
                            }
                        }
                        else{
                            Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                            loading = false;
                        }
                    }
                    else{
                        Toast.makeText(getContext(), getString(R.string.checkConnection), Toast.LENGTH_SHORT).show();
                        loading = false;
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_submit) {
            // Ignored while a load is being handled and until details have loaded at least once.
            if(!loading && hasDetails) {
                int totalValue = 0;
                // Quantities are strings written by this class from ints. For example "2", "0" and
                // "1" sum to 3, so the order proceeds; if every quantity is "0", the selectPlz
                // toast appears instead.
                for (int i = 0; i < serviceDetails.size(); i++) {
                    totalValue += Integer.parseInt(serviceDetails.get(i).getQuantity());
                }
                Log.i("kk", "" + totalValue);
                if (totalValue > 0) {
                    try {
                        // The order gets a fixed number of 1, an empty car-wash service id, the
                        // shared quantity list and the current totals, with the amount stored as a
                        // string; it is then saved before navigating.
                        postOrder.setNumber(1);
                        postOrder.setCarwashServiceId("");
                        postOrder.setServiceDetails(serviceDetails);
                        postOrder.setDuration(duration);
                        postOrder.setNetAmount(String.valueOf(amount));
                        orderStore.save(postOrder);

                        FragmentTransaction ft;
                        ft = getFragmentManager().beginTransaction();
                        // The activity's simple class name is used both as the new fragment's tag
                        // and as the back-stack entry name.
                        String currentClassName = getActivity().getClass().getSimpleName();

                        Fragment fragment = null;

                        // Type codes "1" and "4" both go to ServiceBookingFragment, "2" goes to
                        // CarWashServiceFragment and "3" goes to BuyingHomeFragment.
                        switch (service.getServiceTypeCode()){
                            case "1":
                                fragment = new ServiceBookingFragment();
                                break;
                            case "2":
                                fragment = new CarWashServiceFragment();
                                break;
                            case "3":
                                fragment = new BuyingHomeFragment();
                                break;
                            case "4":
                                fragment = new ServiceBookingFragment();
                                break;
                            default:
                                break;
                        }


                        // The next screen receives the current duration and price as they stand
                        // after the user's taps, along with the original service JSON and type
                        // code.
                        Bundle bundle = new Bundle();
                        bundle.putString("id", service.getId());
                        bundle.putString("title", service.getTitle());
                        bundle.putInt("time", duration);
                        bundle.putInt("price", amount);
                        bundle.putString("service", serviceJson);
                        bundle.putString("serviceTypeCode", service.getServiceTypeCode());
                        fragment.setArguments(bundle);
                        // Adding the transaction to the back stack means Back returns to this
                        // fragment, which then reuses rootView with its edited values.
                        ft.replace(R.id.fragment_container, fragment, currentClassName);
                        ft.addToBackStack(currentClassName);
                        ft.commit();

                    } catch (Exception e) {
                    }
                } else {
                    Toast.makeText(getContext(), getActivity().getString(R.string.selectPlz), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onDetailChanged(ServiceDetail detailModel, View view, int timeStep, int priceStep, int unitValue) {
        int id = view.getId();
        if(id == R.id.plus_one) {
            if (unitValue < detailModel.getIncreamentValueLimmit()) {
                for (int i = 0; i < detailModel.getServiceDetailInfo().size(); i++) {
                    ServiceDetailInfoItem item = detailModel.getServiceDetailInfo().get(i);
                    // If no info entry has this total, nothing changes, including the stored
                    // quantity.
                    if (unitValue == item.getTotal()) {
                        duration = item.getDuration();
                        amount = item.getAmount();
                        timeText.setText(NumberFormatter.toPersianDigits(String.valueOf(duration)));
                        priceText.setText(UserPreferences.formatNumber(amount+""));

                        for(int j = 0; j < serviceDetails.size(); j++) {
                            // Only the ServiceDetails entry whose id matches this detail gets the
                            // new quantity.
                            if (serviceDetails.get(j).getServiceDetailId() == detailModel.getId()) {
                                serviceDetails.get(j).setQuantity(String.valueOf(unitValue));
                            }
                        }
                    }
                }
            } else {
                // Above the limit, plus always adds both steps, with no upper bound.
                duration = duration + timeStep;
                amount = amount + priceStep;
                timeText.setText(duration + "");
                priceText.setText(UserPreferences.formatNumber(amount+""));
                for (int i = 0; i < serviceDetails.size(); i++) {
                    if (serviceDetails.get(i).getServiceDetailId() == detailModel.getId()) {
                        serviceDetails.get(i).setQuantity(String.valueOf(unitValue));
                    }
                }
            }
        }
        else if(id == R.id.minuse_one) {

            // Minus uses the same table lookup below the limit, so lowering the quantity restores
            // the totals listed for that quantity.
            if (unitValue < detailModel.getIncreamentValueLimmit()) {
                for (int i = 0; i < detailModel.getServiceDetailInfo().size(); i++) {
                    ServiceDetailInfoItem item = detailModel.getServiceDetailInfo().get(i);
                    if (unitValue == item.getTotal()) {
                        duration = item.getDuration();
                        amount = item.getAmount();
                        timeText.setText(NumberFormatter.toPersianDigits(String.valueOf(duration)));
                        priceText.setText(UserPreferences.formatNumber(amount+""));
                        for(int j = 0; j < serviceDetails.size(); j++) {
                            if (serviceDetails.get(j).getServiceDetailId() == detailModel.getId()) {
                                serviceDetails.get(j).setQuantity(String.valueOf(unitValue));
                            }
                        }
                    }
                }
            } else {
                // Each total is reduced only if the result stays at or above its base, and the two
                // are checked separately. For example, with base 60, duration 90 and step 30, one
                // minus gives 60 and the next leaves it at 60; the quantity is still updated.
                if((duration - timeStep) >= baseDuration){
                    duration = duration - timeStep;
                }else {
                    Log.i("kk", "time nashod");
                }
                if((amount - priceStep) >= baseAmount) {
                    amount = amount - priceStep;
                }else {
                    Log.i("kk", "price nashod");
                }
                timeText.setText(duration + "");
                priceText.setText(UserPreferences.formatNumber(amount+""));
                for (int i = 0; i < serviceDetails.size(); i++) {
                    if (serviceDetails.get(i).getServiceDetailId() == detailModel.getId()) {
                        serviceDetails.get(i).setQuantity(String.valueOf(unitValue));
                    }
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // The pull-to-refresh reload uses the field client, not one built by a re-login.
        loadServiceDetails(true, serviceApi);
    }

    public void reLogin(final boolean refreshing){
        String userObject = new AppPreferences().getUserObject(getActivity());
        // Credentials come from the stored user JSON, as in HomeFragment.
        UserObject user = new Gson().fromJson(userObject, UserObject.class);

        serviceApi.login(user.getCellNumber(), user.getActivationCode(), new ApiCallback<ApiResponse<GetTokenResult>>() {
            @Override
            public void onCompleted(Exception e, ApiResponse<GetTokenResult> result) {
                handleLoginResponse(e, result);
            }

            public void handleLoginResponse(Exception e, final ApiResponse<GetTokenResult> result){
                // As in the details callback: a fragment no longer added (the screen was turned)
                // drops the answer.
                if(!isAdded()){
                    return;
                }
                // Each failure path clears loading itself, because no reload follows to clear it.
                if(result == null){
                    Toast.makeText(getActivity(), getString(R.string.checkConnection), Toast.LENGTH_SHORT).show();
                    loading = false;
                    return;
                }
                int code = result.getHeaders().code();
                if(code == 200) {
                    if(result.getResult().getStatus().getIsSuccess()) {
                        AppPreferences appPreferences = new AppPreferences();
                        GetTokenResult gtr = result.getResult().getResult();
                        // The new token is saved and then read back to build the client. The
                        // reload passes the same refreshing flag and clears loading when it
                        // finishes.
                        appPreferences.setLoginToken(getActivity(), gtr.getTokenId());
                        ApiClient serviceApi = ApiClient.getInstance(getActivity(), appPreferences.getLoginToken(getActivity()));
                        loadServiceDetails(refreshing, serviceApi);
                        Log.i("kk", "login kard");
                    } else {
                        Toast.makeText(getActivity(), result.getResult().getStatus().getMessage(), Toast.LENGTH_SHORT).show();
                        loading = false;
                    }
                }
                else{
                    Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                    loading = false;
                }
            }
        });
    }
}
