/*
 * Lists the user's past orders, fetched from the server on every resume and on pull-to-refresh,
 * into historyItems, which HistoryAdapter displays. When the server rejects the session, either
 * with HTTP 401 or body status code 16, loginUser logs in again with the stored cell number and
 * activation code. It then saves the new token and reloads with a client built with that token.
 * The loading flag is raised when a load starts and lowered on each final outcome; while it is
 * raised, back is ignored. Each failure path shows a toast, hides the loader and stops the refresh
 * spinner.
 */
package com.norrivex.zavosh.sepita.view.activity;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.norrivex.zavosh.sepita.R;
import com.norrivex.zavosh.sepita.model.GetTokenResult;
import com.norrivex.zavosh.sepita.model.Item_history;
import com.norrivex.zavosh.sepita.model.UserObject;
import com.norrivex.zavosh.sepita.model.serverResult.orderListResult.OrderListResult;
import com.norrivex.zavosh.sepita.model.serverResult.orderListResult.Result;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiCallback;
import unnamed.ApiClient;
import unnamed.ApiResponse;
import unnamed.AppPreferences;
import unnamed.HistoryAdapter;

public class HistoryActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    /**
     * The adapter is given this exact list, so loadOrders refills it in place and notifies the
     * adapter; reassigning the field would disconnect the adapter.
     */
    private List<Item_history> historyItems;
    private ProgressBar loader;
    private HistoryAdapter adapter;
    private LinearLayout backLayout;
    private SwipeRefreshLayout refreshLayout;
    private ApiClient server;
    /**
     * True from the start of loadOrders until a final success or failure, including any re-login
     * in between.
     */
    private boolean loading = false;


    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_history);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate, so the list reloads
        // whenever the user returns here.
        loadOrders(server);
    }

    @Override
    public void onBackPressed() {
        // While a load or re-login is running, back does nothing; the back button in the layout
        // also goes through this method.
        if (!loading)
            super.onBackPressed();
    }

    private void initViews() {
        historyItems = new ArrayList<>();
        server = ApiClient.getInstance(HistoryActivity.this);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl);
        refreshLayout.setColorSchemeResources(R.color.app_blue1);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new HistoryAdapter(historyItems, HistoryActivity.this);
        recyclerView.setAdapter(adapter);
        backLayout = (LinearLayout) findViewById(R.id.btn_back);
        loader = (ProgressBar) findViewById(R.id.loader);
        loader.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.app_blue1), PorterDuff.Mode.SRC_ATOP);
        setListeners();
    }

    private void setListeners() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe refresh uses the server field, not the client built after a re-login.
                loadOrders(server);
            }
        });
    }


    /**
     * The parameter shadows the field so the re-login path can pass a client that carries the new
     * token.
     */
    private void loadOrders(ApiClient server){
        loading = true;
        server.getOrders("0", new ApiCallback<ApiResponse<OrderListResult>>() {
            @Override
            public void onCompleted(Exception e, ApiResponse<OrderListResult> response) {
                if (response != null) {
                    // A 401 starts a re-login instead of showing an error; loading stays true and
                    // the spinners keep running until the login callback ends.
                    if (response.getHeaders().code() == 401) {
                        loginUser();
                    } else if (response.getHeaders().code() == 200) {
                        // Body status code 16 is handled the same as a 401.
                        if (response.getResult().getStatus().getStatusCode() == 16) {
                            loginUser();

                        } else if (response.getResult().getStatus().getIsSuccess()) {
                            // Cleared only when the new list has come, so a failure keeps the orders shown.
                            historyItems.clear();
                            // Each Result is copied into a new Item_history, with the amount
                            // turned into text by string concatenation.
                            List<Result> result = response.getResult().getResult();
                            for (int i = 0; i < result.size(); i++) {
                                Result orderResult = result.get(i);
                                Item_history item = new Item_history();
                                item.setOrderId(orderResult.getOrderId());
                                item.setServiceTitle(orderResult.getServiceTitle());
                                item.setOrderCode(orderResult.getOrderCode());
                                item.setCityArea(orderResult.getCityArea());
                                item.setDuration(orderResult.getDuration());
                                item.setAmount(""+orderResult.getAmount());
                                item.setPaymentType(orderResult.getOrderPaymentType());
                                item.setStatusTitle(orderResult.getStatusTitle());
                                item.setStatusCode(orderResult.getStatusCode());
                                item.setOrderDate(orderResult.getOrderDate());
                                item.setStatusColor(orderResult.getStatusColor());
                                historyItems.add(item);
                            }
                            // Notifying once after the whole list is rebuilt redraws it in a
                            // single pass.
                            adapter.notifyDataSetChanged();
                            loader.setVisibility(View.INVISIBLE);
                            refreshLayout.setRefreshing(false);
                            loading = false;
                        } else {
                            // The server reported failure; its message is shown and the old list
                            // stays as it was.
                            Toast.makeText(HistoryActivity.this, response.getResult().getStatus().getMessage(), Toast.LENGTH_SHORT).show();
                            loader.setVisibility(View.INVISIBLE);
                            refreshLayout.setRefreshing(false);
                            loading = false;
                        }
                    } else {
                        // Any HTTP code other than 401 or 200 gets the generic error toast.
                        Toast.makeText(HistoryActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                        loader.setVisibility(View.INVISIBLE);
                        refreshLayout.setRefreshing(false);
                        loading = false;
                    }
                } else {
                    // A null response is reported as a network problem; the exception e is not
                    // looked at.
                    Toast.makeText(HistoryActivity.this, getString(R.string.plzCheckNetwork), Toast.LENGTH_SHORT).show();
                    loader.setVisibility(View.INVISIBLE);
                    refreshLayout.setRefreshing(false);
                    loading = false;
                }
            }
        });
    }

    /**
     * Re-authenticates with the stored credentials and, on success, reloads the orders with the
     * new token.
     */
    public void loginUser() {
        //in this method we do the login operation with the stored user

        String userJson = new AppPreferences().getUserObject(HistoryActivity.this);
        // The user object is the JSON stored in AppPreferences; its cell number and activation
        // code are the login credentials.
        UserObject user = new Gson().fromJson(userJson, UserObject.class);

        /**
         * login
         */
        server.login(user.getCellNumber(), user.getActivationCode() , new ApiCallback<ApiResponse<GetTokenResult>>() {
                    @Override
                    public void onCompleted(Exception e, ApiResponse<GetTokenResult> response) {
                        // No response ends the whole load cycle here, clearing loading and the
                        // spinners.
                        if (response == null) {
                            //no response, alert the network problem
                            Toast.makeText(HistoryActivity.this, getString(R.string.plzCheckNetwork), Toast.LENGTH_SHORT).show();
                            loader.setVisibility(View.INVISIBLE);
                            refreshLayout.setRefreshing(false);
                            loading = false;
                        } else if (response.getHeaders().code() == 200) {
                            if (response.getResult().getStatus().getIsSuccess()) {
                                //login succeeded, store the new token and load the orders again
                                AppPreferences appPrefrences = new AppPreferences();
                                // The token is saved first so that getLoginToken reads it back
                                // when the new client is built.
                                appPrefrences.setLoginToken(HistoryActivity.this, response.getResult().getResult().getTokenId());
                                ApiClient server2 = ApiClient.getInstance(HistoryActivity.this, appPrefrences.getLoginToken(HistoryActivity.this));
                                // The new load sets loading to true again and its callback ends
                                // the cycle. If the server answers 401 or status 16 again, another
                                // login follows.
                                loadOrders(server2);
                                Log.i("kk", "login kard");
                            } else {
                                //if error occur alert the error
                                Toast.makeText(HistoryActivity.this, response.getResult().getStatus().getMessage(), Toast.LENGTH_SHORT).show();
                                // The login itself failed; the server message is shown and the
                                // load cycle ends.
                                loader.setVisibility(View.INVISIBLE);
                                refreshLayout.setRefreshing(false);
                                loading = false;
                            }
                        } else {
                            //if error occur alert the error
                            Toast.makeText(HistoryActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                            // A non-200 login response ends the cycle with the generic error.
                            loader.setVisibility(View.INVISIBLE);
                            refreshLayout.setRefreshing(false);
                            loading = false;
                        }
                    }
                });
    }

}
