/*
 * Shows a home screen with one fragment in a pager and, on each resume, asks the server for a
 * pending service rating. When one arrives, a dialog shows the employee, the order and five star
 * buttons. Stars one to four list the bad reasons and star five the good ones, and tapping a
 * reason toggles it through onIndexChanged. On send, the chosen star, the typed text and the ids
 * of the selected reasons go out through postComment. On a 401 or a status code of 16,
 * retryWithToken logs in again with the stored user, saves the new token and posts the same
 * request again.
 */
package com.norrivex.zavosh.sepita.view.activity;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.koushikdutta.ion.Ion;
import com.norrivex.zavosh.sepita.R;
import com.norrivex.zavosh.sepita.model.GetRateResult;
import com.norrivex.zavosh.sepita.model.GetTokenResult;
import com.norrivex.zavosh.sepita.model.PostOrderCommentRequst;
import com.norrivex.zavosh.sepita.model.RateText;
import com.norrivex.zavosh.sepita.model.Reason;
import com.norrivex.zavosh.sepita.model.ShareTextResult;
import com.norrivex.zavosh.sepita.model.UserObject;
import com.norrivex.zavosh.sepita.utils.IranSansTextView;
import com.norrivex.zavosh.sepita.utils.IransansButton;
import com.norrivex.zavosh.sepita.utils.IransansEditText;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiCallback;
import unnamed.ApiClient;
import unnamed.ApiResponse;
import unnamed.AppPreferences;
import unnamed.HomeFragment;
import unnamed.IndexListener;
import unnamed.RateTextAdapter;

/**
 * Registers itself as the reason adapter's selection listener through IndexListener. rateTexts is
 * one list shared by loadReasons, the adapter and the send handler, so all three see the same
 * contents.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener, IndexListener {
    /**
     * Made once in onCreate with the token stored at that moment. The send button and the login
     * inside retryWithToken both use this instance.
     */
    private ApiClient client;

    Toolbar toolbar;
    private LinearLayout toolbarBack;
    /**
     * The same list object lives for the whole activity. loadReasons refills it in place rather
     * than replacing it, so the adapter built in showRateDialog keeps reading current data.
     */
    private List<RateText> rateTexts;
    private RateTextAdapter rateAdapter;
    /**
     * Holds the last rate dialog shown. onResume checks it so a second dialog is not stacked on an
     * open one, and postComment and showSendButton reach into its views.
     */
    private AlertDialog rateDialog;
    RatePagerAdapter pagerAdapter;
    ViewPager pager;

    /**
     * Pages for the pager. onCreate adds one HomeFragment, which matches the fixed count of 1 in
     * RatePagerAdapter.
     */
    List<Fragment> fragments = new ArrayList<>();
    int pageIndex = 0;
    /**
     * Current star choice as text, reset to "1" whenever a dialog is built and changed by the five
     * star handlers.
     */
    String starNumber = "1";
    PostOrderCommentRequst commentRequest;
    GridLayoutManager gridLayoutManager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // The token is read from preferences once, when the activity is created.
        client = ApiClient.getInstance(this,new AppPreferences().getLoginToken(this));
        pager=(ViewPager)findViewById(R.id.pager);
        commentRequest=new PostOrderCommentRequst();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Clears the action bar title so only the toolbar's own layout is visible.
        getSupportActionBar().setTitle(null);
        toolbarBack = (LinearLayout) findViewById(R.id.toolbar_back);
        setupToolbarBack();
        HomeFragment home = new HomeFragment();
        fragments.add(home);
        pagerAdapter = new RatePagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(0);
        // The list must exist before any dialog is built, because showRateDialog passes it
        // straight to loadReasons and the adapter.
        rateTexts = new ArrayList<RateText>();
    }

    /**
     * Makes the toolbar's back area act like the system back key by calling onBackPressed.
     */
    private void setupToolbarBack() {

        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * This runs on every resume, so each return to the foreground asks for a pending rating again
     * and shows a new dialog when a result arrives and no rate dialog is open. The token is read
     * from preferences at that moment.
     */
    public void onResume(){
        super.onResume();
        // Looks up a client with the token stored now. This local variable is separate from the
        // client field, which keeps the instance from onCreate.
        ApiClient client=ApiClient.getInstance(getApplicationContext(),new AppPreferences().getLoginToken(getApplicationContext()));
        client.getRate(new ApiCallback<ApiResponse<GetRateResult>>() {
            @Override
            public void onCompleted(Exception e, ApiResponse<GetRateResult> result) {
                onRateLoaded(e,result);
            }
            public void onRateLoaded(Exception e, final ApiResponse<GetRateResult> rateResponse){

                // The dialog is shown only when the response exists, the code is 200, the status
                // reports success, a result is present and no rate dialog is still open. Any other
                // case is dropped without a message.
                if (rateResponse!=null) {
                    if (rateResponse.getHeaders().code() == 200) {
                        if (rateResponse.getResult().getStatus().getIsSuccess()){
                            if (rateResponse.getResult().getResult()!=null && (rateDialog==null || !rateDialog.isShowing())){
                                showRateDialog(rateResponse);
                            }
                        }
                    }

                }
            }
        });
    }
    /**
     * Inflates the dialog layout, shows it, then finds and wires the widgets on that same view.
     * The reasons start as the bad list with starNumber "1", so every new dialog opens at one star
     * and no reason is selected.
     */
    private void showRateDialog(final ApiResponse<GetRateResult> rateResponse) {
        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.dialog_set_rate, null);
        builder.setView(view);
        builder.create();
        rateDialog = builder.show();
        // Fully transparent, so only the inflated layout draws the dialog's background.
        rateDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        final List<Reason> badReasons = rateResponse.getResult().getResult().getBadReason();
        final List<Reason> goodReason = rateResponse.getResult().getResult().getGoodReason();
        // Filled before the adapter is created, so the first draw already shows the one-star
        // reasons.
        loadReasons(badReasons);
        starNumber = "1";
        RecyclerView reasonList = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Reasons are laid out in two columns.
        gridLayoutManager = new GridLayoutManager(this, 2);
        reasonList.setLayoutManager(gridLayoutManager);
        rateAdapter = new RateTextAdapter(rateTexts, this);
        // A tap on a reason comes back to onIndexChanged with that item's position.
        rateAdapter.selectionListener=this;
        reasonList.setAdapter(rateAdapter);

        final LinearLayout backOne = (LinearLayout) view.findViewById(R.id.back_one);
        final LinearLayout backTwo = (LinearLayout) view.findViewById(R.id.back_two);
        final LinearLayout backThree = (LinearLayout) view.findViewById(R.id.back_three);
        final LinearLayout backFour = (LinearLayout) view.findViewById(R.id.back_four);
        final LinearLayout backFive = (LinearLayout) view.findViewById(R.id.back_five);
        final IranSansTextView textOne = (IranSansTextView) view.findViewById(R.id.tv_one);
        final IranSansTextView textTwo = (IranSansTextView) view.findViewById(R.id.tv_two);
        final IranSansTextView textThree = (IranSansTextView) view.findViewById(R.id.tv_three);
        final IranSansTextView textFour = (IranSansTextView) view.findViewById(R.id.tv_four);
        final IranSansTextView textFive = (IranSansTextView) view.findViewById(R.id.tv_five);
        final IranSansTextView fullName = (IranSansTextView) view.findViewById(R.id.tv_fullName);
        final IranSansTextView numberOrder = (IranSansTextView) view.findViewById(R.id.tv_numberOrder);
        final IranSansTextView title = (IranSansTextView) view.findViewById(R.id.tv_title);
        final IransansEditText ev_description=(IransansEditText) view.findViewById(R.id.ev_description);

        final ImageView userPic = (ImageView) view.findViewById(R.id.iv_employee);
        final IransansButton btn_send = (IransansButton) view.findViewById(R.id.btn_send);
        final ProgressBar progressBar=(ProgressBar)view.findViewById(R.id.progressBar);
        // Tints the spinner with the app's blue so it matches the dialog.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.app_blue2), PorterDuff.Mode.SRC_ATOP);

        fullName.setText(rateResponse.getResult().getResult().getEmployeeName());
        // Appending "" turns the order code into text, whatever type the getter returns.
        numberOrder.setText(rateResponse.getResult().getResult().getOrderCode() + "");
        title.setText(rateResponse.getResult().getResult().getServiceType());



        // A null or empty image URL falls back to the default user drawable. Otherwise Ion loads
        // the image into userPic asynchronously.
        if (rateResponse.getResult().getResult().getEmployeeImageUrl() != null && rateResponse.getResult().getResult().getEmployeeImageUrl().length() != 0 && !rateResponse.getResult().getResult().getEmployeeImageUrl().equals("")) {

            Ion.with(HomeActivity.this)
                    .load(rateResponse.getResult().getResult().getEmployeeImageUrl())
                    .intoImageView(userPic);
        } else {
            userPic.setImageResource(R.drawable.user);
        }
        // All five star handlers follow one pattern: reload the reasons, set starNumber, then
        // paint stars one to n blue with white text and the rest silver with the normal text
        // color. For example, tapping the third star sets "3", turns back_one to back_three blue
        // and leaves four and five silver. Reloading clears any reasons that were already
        // selected.
        textOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadReasons(badReasons);
                starNumber = "1";
                backOne.setBackgroundResource(R.drawable.bg_button_blue);
                backTwo.setBackgroundResource(R.drawable.bg_button_silver);
                backThree.setBackgroundResource(R.drawable.bg_button_silver);
                backFour.setBackgroundResource(R.drawable.bg_button_silver);
                backFive.setBackgroundResource(R.drawable.bg_button_silver);
                textOne.setTextColor(getResources().getColor(R.color.white));
                textTwo.setTextColor(getResources().getColor(R.color.text_color));
                textThree.setTextColor(getResources().getColor(R.color.text_color));
                textFour.setTextColor(getResources().getColor(R.color.text_color));
                textFive.setTextColor(getResources().getColor(R.color.text_color));
                // notifyDataSetChanged is needed because loadReasons changed the list in place
                // without telling the adapter.
                rateAdapter.notifyDataSetChanged();
            }
        });
        textTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadReasons(badReasons);
                starNumber = "2";
                backOne.setBackgroundResource(R.drawable.bg_button_blue);
                backTwo.setBackgroundResource(R.drawable.bg_button_blue);
                backThree.setBackgroundResource(R.drawable.bg_button_silver);
                backFour.setBackgroundResource(R.drawable.bg_button_silver);
                backFive.setBackgroundResource(R.drawable.bg_button_silver);
                textOne.setTextColor(getResources().getColor(R.color.white));
                textTwo.setTextColor(getResources().getColor(R.color.white));
                textThree.setTextColor(getResources().getColor(R.color.text_color));
                textFour.setTextColor(getResources().getColor(R.color.text_color));
                textFive.setTextColor(getResources().getColor(R.color.text_color));
                rateAdapter.notifyDataSetChanged();
            }
        });
        textThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadReasons(badReasons);
                starNumber = "3";
                backOne.setBackgroundResource(R.drawable.bg_button_blue);
                backTwo.setBackgroundResource(R.drawable.bg_button_blue);
                backThree.setBackgroundResource(R.drawable.bg_button_blue);
                backFour.setBackgroundResource(R.drawable.bg_button_silver);
                backFive.setBackgroundResource(R.drawable.bg_button_silver);
                textOne.setTextColor(getResources().getColor(R.color.white));
                textTwo.setTextColor(getResources().getColor(R.color.white));
                textThree.setTextColor(getResources().getColor(R.color.white));
                textFour.setTextColor(getResources().getColor(R.color.text_color));
                textFive.setTextColor(getResources().getColor(R.color.text_color));
                rateAdapter.notifyDataSetChanged();
            }
        });
        textFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadReasons(badReasons);
                starNumber = "4";
                backOne.setBackgroundResource(R.drawable.bg_button_blue);
                backTwo.setBackgroundResource(R.drawable.bg_button_blue);
                backThree.setBackgroundResource(R.drawable.bg_button_blue);
                backFour.setBackgroundResource(R.drawable.bg_button_blue);
                backFive.setBackgroundResource(R.drawable.bg_button_silver);
                textOne.setTextColor(getResources().getColor(R.color.white));
                textTwo.setTextColor(getResources().getColor(R.color.white));
                textThree.setTextColor(getResources().getColor(R.color.white));
                textFour.setTextColor(getResources().getColor(R.color.white));
                textFive.setTextColor(getResources().getColor(R.color.text_color));
                rateAdapter.notifyDataSetChanged();
            }
        });
        textFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the fifth star switches to the good reasons. Stars one to four all share
                // the bad list.
                loadReasons(goodReason);
                starNumber = "5";
                backOne.setBackgroundResource(R.drawable.bg_button_blue);
                backTwo.setBackgroundResource(R.drawable.bg_button_blue);
                backThree.setBackgroundResource(R.drawable.bg_button_blue);
                backFour.setBackgroundResource(R.drawable.bg_button_blue);
                backFive.setBackgroundResource(R.drawable.bg_button_blue);
                textOne.setTextColor(getResources().getColor(R.color.white));
                textTwo.setTextColor(getResources().getColor(R.color.white));
                textThree.setTextColor(getResources().getColor(R.color.white));
                textFour.setTextColor(getResources().getColor(R.color.white));
                textFive.setTextColor(getResources().getColor(R.color.white));
                rateAdapter.notifyDataSetChanged();
            }
        });
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swapping the button for the spinner stops a second send while this one is in
                // flight. Each failure path later calls showSendButton to undo the swap.
                progressBar.setVisibility(View.VISIBLE);
                btn_send.setVisibility(View.GONE);
                // A new request is built on each tap, so it reflects the text, star and selection
                // as they are at that moment.
                PostOrderCommentRequst post = new PostOrderCommentRequst();
                post.setCommentDesc(ev_description.getMyText());
                String orderNumber = rateResponse.getResult().getResult().getOrderCode() + "";
                post.setOrderCode(orderNumber);
                // starNumber holds "1" to "5" as a string. Each new dialog starts it at "1".
                post.setStarNumber(starNumber);
                List<String>commentList=new ArrayList<>();
                // Collects only the ids of the selected reasons, in list order. For example, if
                // the items at positions 0 and 2 are selected, commentList holds those two ids in
                // that order.
                for (int i=0;i<rateTexts.size();i++){
                    if (rateTexts.get(i).isSelected()){
                        commentList.add(rateTexts.get(i).getId());
                    }
                }
                post.setCommentItems(commentList);
                // Sends with the client field created in onCreate.
                postComment(client,post);
            }

        });


    }

    /**
     * Replaces the contents of rateTexts with one unselected RateText per reason, copying its
     * title and id. An empty reasons list leaves rateTexts empty. The adapter is not notified
     * here, so callers that already have an adapter call notifyDataSetChanged themselves.
     */
    private void loadReasons(List<Reason> reasons) {
        rateTexts.clear();
        for (int i=0;i<reasons.size();i++){
            RateText rate =new RateText();
            rate.setTitle(reasons.get(i).getTitle());
            rate.setId(reasons.get(i).getId());
            rate.setSelected(false);
            rateTexts.add(rate);
        }

    }


    @Override
    public void onClick(View view) {

    }

    @Override
    public void onIndexChanged(int index) {

        // index must be a valid position in rateTexts, otherwise get throws. The call flips the
        // selection state of that one item.
        RateText rate = rateTexts.get(index);
        if (rate.isSelected()) {
            rate.setSelected(false);

        } else {
            rate.setSelected(true);
        }

        // Refreshes the whole list after the toggle so the adapter redraws the new selection.
        rateAdapter.notifyDataSetChanged();
    }
    /**
     * Serves pages from the activity's fragments list. Because getCount is fixed at 1, getItem is
     * asked only for position 0, the HomeFragment added in onCreate.
     */
    public class RatePagerAdapter extends FragmentPagerAdapter {

        public RatePagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }


        @Override
        public int getCount() {
            return 1;
        }

        // POSITION_NONE: pages are always recreated
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }


    }
    /**
     * Posts the request with the given client and handles the result. On success it shows the
     * server message and closes the dialog. A failure reported by the server, any other HTTP code,
     * or a null response shows a message and restores the send button. A 401 or status code 16
     * hands the same request to retryWithToken.
     */
    public void postComment(final ApiClient client, final PostOrderCommentRequst request){
        client.postOrderComment(request, new ApiCallback<ApiResponse<ShareTextResult>>() {
            @Override
            public void onCompleted(Exception e, ApiResponse<ShareTextResult> result) {
                onCommentPosted(e,result);

            }

            public void onCommentPosted(Exception e,ApiResponse<ShareTextResult>result){
                // A null result is reported to the user as a connection problem.
                if (result!=null){
                    if (result.getHeaders().code()==401){
                        retryWithToken(request);
                    }else if (result.getHeaders().code()==200){
                        // 16: token expired
                        if (result.getResult().getStatus().getStatusCode()==16){
                            retryWithToken(request);
                        }else  if (result.getResult().getStatus().getIsSuccess()){
                            Toast.makeText(HomeActivity.this,result.getResult().getStatus().getMessage(),Toast.LENGTH_LONG).show();
                            // Closes the dialog only after a confirmed success. A later onResume
                            // can then fetch and show the next pending rating.
                            rateDialog.dismiss();
                        }else {
                            Toast.makeText(HomeActivity.this,result.getResult().getStatus().getMessage(),Toast.LENGTH_LONG).show();
                            showSendButton();
                        }
                        }else {
                            // Any HTTP code other than 200 or 401 ends here with a generic error.
                            Toast.makeText(HomeActivity.this,getString(R.string.error),Toast.LENGTH_LONG).show();
                            showSendButton();
                        }
                }else {
                    Toast.makeText(HomeActivity.this,getString(R.string.checkConnection),Toast.LENGTH_LONG).show();
                    showSendButton();
                }
            }
        });
    }

    /**
     * Brings the rate dialog's send button back after a failed post, so it can be sent again.
     */
    private void showSendButton() {
        rateDialog.findViewById(R.id.btn_send).setVisibility(View.VISIBLE);
        rateDialog.findViewById(R.id.progressBar).setVisibility(View.GONE);
    }

    /**
     * Parses the saved user from its JSON with Gson and logs in with that user's cell number and
     * activation code, using the client field. On success it stores the new token, gets a client
     * for it and posts the same request again. If that retried post gets a 401 or status 16,
     * postComment calls back into this method.
     */
    public void retryWithToken(final PostOrderCommentRequst request){
        UserObject user=new Gson().fromJson(new AppPreferences().getUserObject(this),UserObject.class);
        client.login(user.getCellNumber(), user.getActivationCode(),new ApiCallback<ApiResponse<GetTokenResult>>() {
            @Override
            public void onCompleted(Exception e, ApiResponse<GetTokenResult> result) {
                onTokenLoaded(e,result);

            }
            public void onTokenLoaded(Exception e,ApiResponse<GetTokenResult>tokenResult){
                // Returns early on a null result so the headers below are never read from a
                // missing response.
                if (tokenResult==null){
                    Toast.makeText(HomeActivity.this,getString(R.string.checkConnection), Toast.LENGTH_SHORT).show();
                    showSendButton();
                    return;
                }
                if (tokenResult.getHeaders().code()==200){
                    if (tokenResult.getResult().getStatus().getIsSuccess()){
                        AppPreferences preferences=new AppPreferences();
                        // The token is saved before the client lookup, so the instance that
                        // retries the post is built with the new token.
                        preferences.setLoginToken(HomeActivity.this,tokenResult.getResult().getResult().getTokenId());
                        ApiClient client= ApiClient.getInstance(HomeActivity.this,preferences.getLoginToken(HomeActivity.this));
                        postComment(client,request);

                    }else {
                        // The login was refused by the server, so its message is shown and the
                        // send button comes back for another attempt.
                        Toast.makeText(HomeActivity.this,tokenResult.getResult().getStatus().getMessage(), Toast.LENGTH_SHORT).show();
                        showSendButton();
                    }
                }else {
                    // Any HTTP code other than 200 from the login gives a generic error and
                    // restores the send button.
                    Toast.makeText(HomeActivity.this,getString(R.string.error), Toast.LENGTH_SHORT).show();
                    showSendButton();
                }
            }
        });

    }
}
