package com.norrivex.zavosh.sepita.view.activity;

import android.app.AlertDialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import unnamed.ApiClient;
import unnamed.AppPreferences;
import unnamed.HomeFragment;
import unnamed.IndexListener;
import unnamed.RateTextAdapter;
import unnamed.aic;
import unnamed.alu;
import unnamed.apj;
import unnamed.apx;
import unnamed.ee;
import unnamed.eh;

public class HomeActivity extends BaseActivity implements View.OnClickListener, IndexListener {
    private ApiClient client;

    Toolbar toolbar3;
    private LinearLayout toolbarBack;
    private List<RateText> rateTexts;
    private RateTextAdapter rateAdapter;
    private AlertDialog rateDialog;
    RatePagerAdapter pagerAdapter;
    ViewPager pager;

    List<Fragment> fragments = new ArrayList<>();
    int pageIndex = 0;
    String starNumber = "1";
    PostOrderCommentRequst commentRequest;
    GridLayoutManager gridLayoutManager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // The token is read once here. A token saved later by retryWithToken does not reach this
        // field.
        client = ApiClient.create(this,new AppPreferences().getLoginToken(this));
        pager=(ViewPager)findViewById(R.id.pager);
        commentRequest=new PostOrderCommentRequst();
        toolbar3 = (Toolbar) findViewById(R.id.toolbar);
        a(toolbar3);
        g().a((CharSequence) null);
        toolbarBack = (LinearLayout) findViewById(R.id.toolbar_back);
        addDrawerFragment();
        HomeFragment home = new HomeFragment();
        fragments.add(home);
        pagerAdapter = new RatePagerAdapter(f());
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(0);
        rateTexts = new ArrayList<RateText>();
    }

    private void addDrawerFragment() {

        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * This runs on every resume, so each return to the foreground asks for a pending rating again
     * and shows a new dialog whenever a result arrives. The token is read from preferences at that
     * moment.
     */
    public void onResume(){
        super.onResume();
        ApiClient client=ApiClient.create(getApplicationContext(),new AppPreferences().getLoginToken(getApplicationContext()));
        client.getRate(new alu() {
            @Override
            public void onCompleted(Exception e, Object o) {
                onRateLoaded(e,(apx<GetRateResult>)o);
            }
            public void onRateLoaded(Exception e, final apx<GetRateResult> rateResponse){

                // The dialog is shown only when the response exists, the code is 200, the status
                // reports success and a result is present. Any other case is dropped without a
                // message.
                if (rateResponse!=null) {
                    if (rateResponse.d().b() == 200) {
                        if (rateResponse.b().getStatus().getIsSuccess()){
                            if (rateResponse.b().getResult()!=null){
                                showRateDialog(rateResponse);
                            }
                        }
                    }

                }
            }
        });
    }
    private void showRateDialog(final apx<GetRateResult> rateResponse) {
        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.dialog_set_rate, null);
        builder.setView(view);
        builder.create();
        // rateDialog always refers to the most recently shown dialog, and that is the one a
        // successful post dismisses.
        rateDialog = builder.show();
        // Color 0 is fully transparent, so only the inflated layout draws the dialog's background.
        rateDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(0));
        final List<Reason> badReasons = rateResponse.b().getResult().getBadReason();
        final List<Reason> goodReason = rateResponse.b().getResult().getGoodReason();
        // The list is filled before the adapter is created so the first display matches the
        // default star "1", which uses the bad reasons.
        loadReasons(badReasons);
        RecyclerView ValueText = (RecyclerView) view.findViewById(R.id.recyclerView);
        // The reason items are laid out in two columns.
        gridLayoutManager = new GridLayoutManager(this, 2);
        ValueText.setLayoutManager(gridLayoutManager);
        rateAdapter = new RateTextAdapter(rateTexts, this);
        rateAdapter.selectionListener=this;
        ValueText.setAdapter(rateAdapter);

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
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.app_blue2), PorterDuff.Mode.SRC_ATOP);

        fullName.setText(rateResponse.b().getResult().getEmployeeName());
        numberOrder.setText(rateResponse.b().getResult().getOrderCode() + "");
        title.setText(rateResponse.b().getResult().getServiceType());



        // The null check comes first so the length and equals calls never run on null. A null or
        // empty URL shows the bundled placeholder.
        if (rateResponse.b().getResult().getEmployeeImageUrl() != null && rateResponse.b().getResult().getEmployeeImageUrl().length() != 0 && !rateResponse.b().getResult().getEmployeeImageUrl().equals("")) {

            apj.a(HomeActivity.this)
                    .d(rateResponse.b().getResult().getEmployeeImageUrl())
                    .b(userPic);
        } else {
            userPic.setImageResource(R.drawable.user);
        }
        textOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stars one to four share the bad reasons and only star five switches to the good
                // ones. Star n paints the first n backgrounds blue and the rest silver.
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
                rateAdapter.e();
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
                rateAdapter.e();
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
                rateAdapter.e();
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
                rateAdapter.e();
            }
        });
        textFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
                rateAdapter.e();
            }
        });
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is hidden while the request runs so the same comment cannot be sent
                // twice from one tap sequence.
                progressBar.setVisibility(View.VISIBLE);
                btn_send.setVisibility(View.GONE);
                PostOrderCommentRequst post = new PostOrderCommentRequst();
                post.setCommentDesc(ev_description.getMyText());
                String orderNumber = rateResponse.b().getResult().getOrderCode() + "";
                post.setOrderCode(orderNumber);
                // starNumber holds "1" to "5" as a string. It keeps its last value across dialogs
                // because it is a field.
                post.setStarNumber(starNumber);
                List<String>commentList=new ArrayList<>();
                // Ids are collected in list order from the items marked selected. If nothing is
                // selected, an empty list is sent.
                for (int i=0;i<rateTexts.size();i++){
                    if (rateTexts.get(i).isSelected()){
                        commentList.add(rateTexts.get(i).getId());
                    }
                }
                post.setCommentItems(commentList);
                postComment(client,post);
            }

        });


    }

    /**
     * Used for both the bad and the good reason lists. It refills rateTexts in place, which keeps
     * the same list reference that was handed to RateTextAdapter. Every item starts unselected, so
     * changing the star clears earlier picks.
     */
    private void loadReasons(List<Reason> badReasons) {
        rateTexts.clear();
        for (int i=0;i<badReasons.size();i++){
            RateText rate =new RateText();
            rate.setTitle(badReasons.get(i).getTitle());
            rate.setId(badReasons.get(i).getId());
            rate.setSelected(false);
            rateTexts.add(rate);
        }

    }


    @Override
    public void onClick(View view) {

        view.getId();
    }

    @Override
    public void onIndexChanged(int Index) {

        // Index must be a valid position in rateTexts, otherwise get throws. The call flips the
        // selection state of that one item.
        RateText rate = rateTexts.get(Index);
        if (rate.isSelected()) {
            rate.setSelected(false);

        } else {
            rate.setSelected(true);
        }

        rateAdapter.e();
    }
    public class RatePagerAdapter extends eh {

        public RatePagerAdapter(ee fm) {
            super(fm);

        }

        @Override
        public Fragment a(int i) {
            // i must be a valid index into fragments, which holds only the home fragment added in
            // onCreate.
            return fragments.get(i);
        }


        @Override
        public int b() {
            // Always reports 1, regardless of how many fragments the list holds.
            return 1;
        }

        // POSITION_NONE: pages are always recreated
        @Override
        public int a(Object object) {
            return -2;
        }


    }
    public void postComment(final ApiClient client, final PostOrderCommentRequst request){
        client.postOrderComment(request, new alu() {
            @Override
            public void onCompleted(Exception e, Object result) {
                onCommentPosted(e,(apx<ShareTextResult>)result);

            }

            public void onCommentPosted(Exception e,apx<ShareTextResult>result){
                // A null result leads to the connection message. Any code other than 401 or 200
                // leads to the generic error.
                if (result!=null){
                    if (result.d().b()==401){
                        // Each retry posts the same request object with a freshly built client, so
                        // another 401 or status 16 leads to another token fetch and another post.
                        retryWithToken(request);
                    }else if (result.d().b()==200){
                        // 16: token expired
                        if (result.b().getStatus().getStatusCode()==16){
                            retryWithToken(request);
                        }else  if (result.b().getStatus().getIsSuccess()){
                            Toast.makeText(HomeActivity.this,result.b().getStatus().getMessage(),Toast.LENGTH_LONG).show();
                            // Only a successful post closes the dialog. A failure message leaves
                            // it open so the user can send again.
                            rateDialog.dismiss();
                        }else {
                            Toast.makeText(HomeActivity.this,result.b().getStatus().getMessage(),Toast.LENGTH_LONG).show();

                        }
                        }else {
                            Toast.makeText(HomeActivity.this,getString(R.string.error),Toast.LENGTH_LONG).show();
                        }
                }else {
                    Toast.makeText(HomeActivity.this,getString(R.string.checkConnection),Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Requests a new token with the stored user's cell number and activation code, then resends
     * the given request. This call is made on the field client, which still carries the token it
     * was created with.
     */
    public void retryWithToken(final PostOrderCommentRequst request){
        UserObject user=new aic().a(new AppPreferences().getUserObject(this),UserObject.class);
        client.getToken(user.getCellNumber(), user.getActivationCode(),new alu() {
            @Override
            public void onCompleted(Exception e, Object result) {
                onTokenLoaded(e,(apx<GetTokenResult>)result);

            }
            public void onTokenLoaded(Exception e,apx<GetTokenResult>tokenResult){
                if (tokenResult==null){
                    Toast.makeText(HomeActivity.this,getString(R.string.checkConnection), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (tokenResult.d().b()==200){
                    if (tokenResult.b().getStatus().getIsSuccess()){
                        AppPreferences preferences=new AppPreferences();
                        // The token is saved before the client is built, so this client and any
                        // client later created from preferences, such as the one in onResume,
                        // carry it. The field client is not replaced.
                        preferences.setLoginToken(HomeActivity.this,tokenResult.b().getResult().getTokenId());
                        ApiClient client= ApiClient.create(HomeActivity.this,preferences.getLoginToken(HomeActivity.this));
                        postComment(client,request);

                    }else {
                        Toast.makeText(HomeActivity.this,tokenResult.b().getStatus().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(HomeActivity.this,getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
}
