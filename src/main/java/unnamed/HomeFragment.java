/*
 * Shows the app's services as a two-column grid and fetches them from the server each time the
 * fragment resumes or the user pulls to refresh. loadHomeServices sends the request, and its
 * callback builds one ServiceItem per returned service, with this fragment as the listener. On
 * success it goes on to loadMenuInfo, which stores the user's name, credit and image and then
 * notifies the static menuManager. A 401 header or status code 16 hands control to reLogin, which
 * logs in again with the stored credentials, saves the new token and repeats the home request.
 * Tapping an active service saves a partial order and opens MapsActivity.
 */
package unnamed;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;

import com.norrivex.zavosh.sepita.R;
import com.norrivex.zavosh.sepita.model.GetTokenResult;
import com.norrivex.zavosh.sepita.model.PostOrderObject;
import com.norrivex.zavosh.sepita.model.Service;
import com.norrivex.zavosh.sepita.model.UserObject;
import com.norrivex.zavosh.sepita.model.serverResult.HomeServiceResult;
import com.norrivex.zavosh.sepita.model.serverResult.menuInfoResult.MenuInfoResult;
import com.norrivex.zavosh.sepita.view.activity.BaseActivity;
import com.norrivex.zavosh.sepita.view.activity.MapsActivity;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ServiceItem.ServiceListener {

    /**
     * Rebuilt from scratch on every home response; the adapter receives it only when the response
     * succeeds.
     */
    private List<AdapterItem> items;
    RecyclerView recyclerView;
    View rootView;
    private SwipeRefreshLayout swipeRefresh;
    LinearLayoutManager layoutManager;
    ProgressBar progressBar;

    /**
     * Client obtained in onCreateView. reLogin builds a token-bearing client for its one reload
     * but never reassigns this field, so onResume and pull-to-refresh keep using this one.
     */
    ApiClient serviceApi;
    private ItemAdapter adapter;

    RelativeLayout noInternetLayout;
    /**
     * Kept so that onDestroyView removes the same listener instance onCreateView added to the
     * activity's fragment manager; otherwise every new view would leave another listener
     * registered.
     */
    FragmentManager.OnBackStackChangedListener backStackListener;

    /**
     * Static and assigned from outside this class. handleMenuInfo calls it with no null check, so
     * it must be set before a successful menu-info answer arrives.
     */
    public static ContextListener menuManager;

    boolean hasLoaded=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.frg_home, container, false);

        serviceApi = ApiClient.getInstance(getContext());

        getActivity().getSupportFragmentManager().addOnBackStackChangedListener(
                backStackListener = new FragmentManager.OnBackStackChangedListener() {
                    public void onBackStackChanged() {

                    }
                });

        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
    }

    /*
    * UI
    */
    private void initViews(View view) {
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        swipeRefresh.setColorSchemeResources(R.color.app_blue2);
        noInternetLayout=(RelativeLayout)view.findViewById(R.id.layout_no_internet);
        swipeRefresh.setOnRefreshListener(this);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // Tints the indeterminate spinner with the app's blue; SRC_ATOP keeps the drawable's own
        // shape and alpha.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.app_blue2), PorterDuff.Mode.SRC_ATOP);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getContext());
        // Two spans, so service tiles are laid out two per row; this grid is the manager the
        // RecyclerView actually uses.
        GridLayoutManager layout = new GridLayoutManager(getContext(), 2);
        adapter = new ItemAdapter(getContext());

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layout);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The drawer is enabled only while this screen is resumed; onPause turns it off again.
        BaseActivity.drawerEnabled=true;
        // Runs on every resume, not just the first, so coming back from another screen fetches the
        // list again.
        loadHomeServices(serviceApi, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        BaseActivity.drawerEnabled=false;
    }

    private void loadHomeServices(ApiClient serviceApi, final boolean refreshing){
        noInternetLayout.setVisibility(View.GONE);
        // During a swipe refresh the SwipeRefreshLayout already shows its own spinner, so the
        // central progress bar appears only for ordinary loads.
        if(!refreshing){
            progressBar.setVisibility(View.VISIBLE);
        }
        serviceApi.getHomeServices(new ApiCallback<ApiResponse<HomeServiceResult>>() {
            @Override
            public void onCompleted(Exception e, ApiResponse<HomeServiceResult> response) {
                handleHomeResponse(e, response);
            }

            public void handleHomeResponse(Exception e, ApiResponse<HomeServiceResult> serviceResult){
                // Both indicators are hidden before the isAdded check, so they stop whatever the
                // outcome.
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                // Once the user has left the home screen, nothing more is shown or asked for.
                if (!isAdded())
                    return;
                items = new ArrayList<>();
                if(serviceResult != null){
                    // An HTTP 401 triggers a re-login that passes the same refreshing flag, so the
                    // retried load picks the same spinner as the first attempt.
                    if(serviceResult.getHeaders().code() == 401){
                        reLogin(refreshing);
                    }
                    else if(serviceResult.getHeaders().code() == 200){
                        // Status code 16 inside a 200 body is handled exactly like a 401 header.
                        if(serviceResult.getResult().getStatus().getStatusCode() == 16){
                            reLogin(refreshing);
                        }
                        else if(serviceResult.getResult().getStatus().getIsSuccess()){
                            noInternetLayout.setVisibility(View.GONE);
                            hasLoaded=true;
                            List<Service> services = serviceResult.getResult().getResult();
                            for(int i = 0; i < services.size(); i++){
                                ServiceItem serviceItem = new ServiceItem();
                                serviceItem.setService(services.get(i));
                                serviceItem.setListener(HomeFragment.this);
                                items.add(serviceItem);
                            }
                            // The adapter is handed the new list and told the whole data set
                            // changed, which replaces every tile at once.
                            adapter.setItems(items);
                            adapter.notifyDataSetChanged();

                            // Menu info is requested only after the service list has loaded
                            // successfully.
                            loadMenuInfo();
                        }
                        else{
                            // A 200 reply whose status is not a success shows the server's own
                            // message.
                            Toast.makeText(getContext(), serviceResult.getResult().getStatus().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    else{
                        // Any HTTP code other than 200 or 401 gets the generic error toast; a null
                        // response (below) gets the network toast instead.
                        Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    Toast.makeText(getContext(), getString(R.string.plzCheckNetwork), Toast.LENGTH_SHORT).show();
                }

            }

        });

    }

    public void reLogin(final boolean refreshing){
        String userObject = new AppPreferences().getUserObject(getContext());
        // The user is stored as a JSON string; its cell number and activation code are the login
        // credentials.
        UserObject user = new Gson().fromJson(userObject, UserObject.class);

        serviceApi.login(user.getCellNumber(), user.getActivationCode(), new ApiCallback<ApiResponse<GetTokenResult>>() {
            @Override
            public void onCompleted(Exception e, ApiResponse<GetTokenResult> result) {
                handleLoginResponse(e, result);
            }

            public void handleLoginResponse(Exception e, final ApiResponse<GetTokenResult> result){
                if (!isAdded())
                    return;
                if(result == null){
                    Toast.makeText(getActivity(), getString(R.string.plzCheckNetwork), Toast.LENGTH_SHORT).show();
                    return;
                }
                int code = result.getHeaders().code();
                if(code == 200) {
                    if(result.getResult().getStatus().getIsSuccess()) {
                        AppPreferences appPreferences = new AppPreferences();
                        GetTokenResult gtr = result.getResult().getResult();
                        // The token is saved first, then read back to build the client for the
                        // reload, so both use the same stored value.
                        appPreferences.setLoginToken(getActivity(), gtr.getTokenId());
                        ApiClient serviceApi = ApiClient.getInstance(getActivity(), appPreferences.getLoginToken(getActivity()));
                        loadHomeServices(serviceApi, refreshing);
                        Log.i("kk", "login kard");
                    } else {
                        Toast.makeText(getActivity(), result.getResult().getStatus().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onServiceClicked(Service service, View view) {
        // Taps on inactive services do nothing.
        if(service.getIsActive()){

            // Starts the order with only the service id and type code; ServiceDetailsFragment
            // later calls PostOrderStorage.load and adds its details to this stored object.
            PostOrderObject postOrderObject=new PostOrderObject();
            postOrderObject.setServiceId(service.getId());
            postOrderObject.setServiceTypeCodeId(service.getServiceTypeCode());
            PostOrderStorage storage=new PostOrderStorage(getContext());
            storage.save(postOrderObject);

            Intent intent = new Intent(getContext(), MapsActivity.class);
            // The service travels as a Gson JSON string because an intent extra cannot carry the
            // model object directly.
            intent.putExtra("service", new Gson().toJson(service));
            startActivity(intent);
            AnalyticsEvents.logServiceSelected(service.getTitle());
        }
    }

    @Override
    public void onRefresh() {
            // Passing true keeps the central progress bar hidden while the swipe spinner is
            // showing.
            loadHomeServices(serviceApi, true);
    }

    public void loadMenuInfo(){
        ApiClient.getInstance(getActivity()).getMenuInfo(new ApiCallback<MenuInfoResult>() {
            @Override
            public void onCompleted(Exception e, MenuInfoResult menuInfo) {
                handleMenuInfo(e,menuInfo);
            }

            public void handleMenuInfo(Exception e,MenuInfoResult result){
                // A null result or status means nothing is stored and the menu is not notified; so
                // does an answer that comes after the user has left the home screen.
                if (!isAdded())
                    return;
                if(result!=null&&result.getStatus()!=null&&result.getStatus().getIsSuccess()){

                    // All three values come from one successful result and are written before
                    // menuManager is notified.
                    UserPreferences userPreferences = new UserPreferences(getActivity());
                    userPreferences.setName(result.getResult().getFullname());
                    userPreferences.setCredit(result.getResult().getUserCredit());
                    userPreferences.setImage(result.getResult().getImageUrl());

                    // Passes the activity to the menu listener only after name, credit and image
                    // have been stored.
                    menuManager.onContextReady(getActivity());

                }
            }

        });
    }
}
