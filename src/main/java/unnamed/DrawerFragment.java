/*
 * Builds the navigation drawer: on view creation it binds the views, fills the list with seven
 * entries, and shows the stored name, credit, profile picture and app version. Picking an entry
 * closes the drawer and then, matched by its title, starts another activity, shares text fetched
 * from the server, or asks to confirm exit. Share and logout responses are checked by HTTP code
 * and result status; a 401 or status code 16 calls retryLogin, which logs in again with stored
 * credentials and, on success, repeats the call chosen by its type argument. The host must hand
 * over the DrawerLayout and its container through the setters, and viewsReady guards list work to
 * the span between onCreateView and onDestroyView.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import com.norrivex.zavosh.sepita.R;
import com.norrivex.zavosh.sepita.model.DrawerItem;
import com.norrivex.zavosh.sepita.model.GetTokenResult;
import com.norrivex.zavosh.sepita.model.ShareTextResult;
import com.norrivex.zavosh.sepita.model.UserObject;
import com.norrivex.zavosh.sepita.utils.IranSansTextView;
import com.norrivex.zavosh.sepita.utils.IransansButton;
import com.norrivex.zavosh.sepita.view.activity.AboutUsActivity;
import com.norrivex.zavosh.sepita.view.activity.DetailsActivity;
import com.norrivex.zavosh.sepita.view.activity.HistoryActivity;
import com.norrivex.zavosh.sepita.view.activity.HomeActivity;
import com.norrivex.zavosh.sepita.view.activity.IncreaseCreditActivity;
import com.norrivex.zavosh.sepita.view.activity.MainActivity;
import com.norrivex.zavosh.sepita.view.activity.ProfileActivity;
import com.norrivex.zavosh.sepita.view.activity.SupportActivity;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class DrawerFragment extends Fragment implements ContextListener {


    /**
     * Comes from the host through setDrawerLayout and is nulled in onDestroyView, so every close
     * call checks it for null first.
     */
    private DrawerLayout drawerLayout;

    /**
     * The child view passed to closeDrawer; it is also supplied by the host and cleared in
     * onDestroyView.
     */
    private LinearLayout drawerContainer;

    /**
     * Row holding the credit text; tapping it closes the drawer and opens IncreaseCreditActivity.
     */
    LinearLayout creditLayout;

    private ListView drawerListView;

    TextView creditText , nameText , versionText ;

    /**
     * Taken from ApiClient.getInstance in onCreateView; logout from the exit dialog and the login
     * in retryLogin both go through it.
     */
    private ApiClient apiClient ;

    /**
     * Set in onCreateView after populateDrawer has run; it is used only for the package lookup
     * that fills the version text.
     */
    private Context context;

    /**
     * Created in onCreateView; onContextReady reads it, so that callback only works once the view
     * has been created.
     */
    private UserPreferences userPreferences;

    private ImageView profileImage;

    /**
     * True only between onCreateView and onDestroyView; populateDrawer and onDrawerItemSelected
     * return early while it is false, because the list view is null then.
     */
    private boolean viewsReady;

    /**
     * The host calls this and setDrawerContainer; until both are set, hide does nothing, and
     * picking an entry or tapping credit leaves the drawer open.
     */
    public void setDrawerLayout(DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
    }

    public void setDrawerContainer(LinearLayout drawerContainer) {
        this.drawerContainer = drawerContainer;
    }

    /**
     * Closes the drawer, if the host has handed it over.
     */
    public void hide() {
        if (drawerLayout != null && drawerContainer != null)
            drawerLayout.closeDrawer(drawerContainer);
    }

    /**
     * Registers this instance in the static menuManager fields of HomeFragment and SupportActivity
     * so they can reach it, then binds the views, builds the list and shows the stored user data.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,Bundle savedInstanceState) {
        HomeFragment.menuManager = this ;
        SupportActivity.menuManager = this ;
        apiClient = ApiClient.getInstance(getActivity());
        View v = inflater.inflate(R.layout.fragment_drawer,container,false);
        drawerListView = (ListView) v.findViewById(R.id.drawerLV);
        creditLayout = (LinearLayout)v.findViewById(R.id.layout_credit);
        creditText = (TextView)v.findViewById(R.id.txt_credit);
        nameText = (TextView)v.findViewById(R.id.tv_fullName);
        profileImage = (ImageView)v.findViewById(R.id.iv_profile);
        versionText = (TextView)v.findViewById(R.id.txt_version);

        drawerListView.setOnItemClickListener(new DrawerItemClickListener());

        // Must be set before populateDrawer, which otherwise returns without building the list.
        viewsReady = true;

        populateDrawer();

        AppPreferences appPreferences = new AppPreferences();
        // getDiscountCode is never null (it falls back to "0"), so the credit row is always made
        // visible. Its "0" text is replaced a few lines later by the stored credit.
        if(appPreferences.getDiscountCode(getActivity()) != null){
            creditText.setText("0");
            creditLayout.setVisibility(View.VISIBLE);
        }

        context = getActivity();
        userPreferences = new UserPreferences(getActivity());
        nameText.setText(userPreferences.getName());
        creditText.setText(userPreferences.getCredit());
        // The stored image is loaded asynchronously into the profile view; onContextReady repeats
        // this later with a placeholder for a null image.
        Picasso
                .with(getContext())
                .load(userPreferences.getImage())
                .into(profileImage);
        // The version text is the package's versionName after "V ", so versionName 2.1 shows "V
        // 2.1". If the app's own package is not found, the stack trace is printed and the text
        // stays as laid out.
        try {
            PackageInfo pInfo;
            pInfo = context.getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            versionText.setText("V "+pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Runs last, because the listener is set on creditLayout, which is bound above.
        setCreditClickListener();

        return v;
    }

    /**
     * The drawer is closed only when the host has set drawerLayout; the credit screen opens either
     * way.
     */
    private void setCreditClickListener() {
        creditLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout != null)
                    drawerLayout.closeDrawer(drawerContainer);
                getActivity().startActivity(new Intent(getActivity(), IncreaseCreditActivity.class));
            }
        });
    }

    /**
     * Dropping these references keeps the drawer and list from being held after the view is gone.
     * With viewsReady false, later populateDrawer calls and item clicks do nothing. A recreated
     * view needs the setters called again before it can close the drawer.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        drawerLayout = null;
        drawerContainer = null;
        drawerListView = null;
        viewsReady = false;

    }

    /**
     * Adds all the drawer items into the list.
     */
    public void populateDrawer() {

        if (!viewsReady) {
            return;
        }

        // Each entry is added and then read back by index to set its id and selection, so the
        // order of adds fixes positions 0 to 6, and each id equals its position.
        DrawerAdapter adapter = new DrawerAdapter<DrawerItem>(new DrawerItemList());

        // Both branches are the same, so the home entry is never shown as selected, even inside
        // HomeActivity.
        if (getActivity() instanceof HomeActivity) {
            adapter.add(new DrawerItem(getString(R.string.title_activity_home),R.drawable.home_icon),false);
            DrawerItem drawerItem = (DrawerItem)adapter.getItem(0);
            drawerItem.setId(0);
            drawerItem.setSelected(false);
        }
        else {
            adapter.add(new DrawerItem(getString(R.string.title_activity_home),R.drawable.home_icon),false);
            DrawerItem drawerItem = (DrawerItem) adapter.getItem(0);
            drawerItem.setId(0);
            drawerItem.setSelected(false);
        }

        // The fragment in R.id.fragment_container decides, together with the host activity,
        // whether the details entry is selected.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);

        // The details entry shows as selected only when the host is DetailsActivity and the
        // fragment container holds a DetailsFragment. Any other fragment in DetailsActivity leaves
        // it unselected.
        if(getActivity() instanceof DetailsActivity && fragment instanceof DetailsFragment){
            adapter.add(new DrawerItem(getString(R.string.title_activity_details),R.drawable.requests_icon),false);
            DrawerItem drawerItem = (DrawerItem)adapter.getItem(1);
            drawerItem.setId(1);
            drawerItem.setSelected(true);
        }
        else {
            adapter.add(new DrawerItem(getString(R.string.title_activity_details),R.drawable.requests_icon),false);
            DrawerItem drawerItem = (DrawerItem)adapter.getItem(1);
            drawerItem.setId(1);
            drawerItem.setSelected(false);
        }

        // The profile, about-us and support entries are each marked selected when the host is that
        // activity, which highlights the current screen.
        if (getActivity() instanceof ProfileActivity) {
            adapter.add(new DrawerItem(getString(R.string.title_activity_profile),R.drawable.profile_icon),false);
            DrawerItem drawerItem = (DrawerItem)adapter.getItem(2);
            drawerItem.setId(2);
            drawerItem.setSelected(true);
        }
        else {
            adapter.add(new DrawerItem(getString(R.string.title_activity_profile),R.drawable.profile_icon),false);
            DrawerItem drawerItem = (DrawerItem)adapter.getItem(2);
            drawerItem.setId(2);
            drawerItem.setSelected(false);
        }

        if (getActivity() instanceof AboutUsActivity) {
            adapter.add(new DrawerItem(getString(R.string.about_us),R.drawable.about_us_icon),false);
            DrawerItem drawerItem = (DrawerItem)adapter.getItem(3);
            drawerItem.setId(3);
            drawerItem.setSelected(true);
        }
        else {
            adapter.add(new DrawerItem(getString(R.string.about_us),R.drawable.about_us_icon),false);
            DrawerItem drawerItem = (DrawerItem)adapter.getItem(3);
            drawerItem.setId(3);
            drawerItem.setSelected(false);
        }

        // The share entry (R.string.introduce) sits at position 4 whatever the host is and is
        // never selected.
        adapter.add(new DrawerItem(getString(R.string.introduce),R.drawable.share_icon_new),false);
        DrawerItem drawerItem = (DrawerItem)adapter.getItem(4);
        drawerItem.setId(4);
        drawerItem.setSelected(false);


        if (getActivity() instanceof SupportActivity) {
            adapter.add(new DrawerItem(getString(R.string.support),R.drawable.call_center_icon),false);
            DrawerItem drawerItem1 = (DrawerItem)adapter.getItem(5);
            drawerItem1.setId(5);
            drawerItem1.setSelected(true);
        }
        else {
            adapter.add(new DrawerItem(getString(R.string.support),R.drawable.call_center_icon),false);
            DrawerItem drawerItem1 = (DrawerItem)adapter.getItem(5);
            drawerItem1.setId(5);
            drawerItem1.setSelected(false);
        }

        // The exit entry is always last, at position 6, and never selected.
        adapter.add(new DrawerItem(getString(R.string.exit_app),R.drawable.exite_icon),false);
        DrawerItem drawerItem1 = (DrawerItem)adapter.getItem(6);
        drawerItem1.setId(6);
        drawerItem1.setSelected(false);

        // A new adapter replaces the old one each time, so calling populateDrawer again rebuilds
        // the list with fresh selection state.
        drawerListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Refreshes name, credit and picture from preferences and falls back to R.drawable.user when
     * no image is stored. It uses userPreferences and the bound views, so it depends on
     * onCreateView having run.
     */
    @Override
    public void onContextReady(Context context) {
        nameText.setText(userPreferences.getName());
        creditText.setText(userPreferences.getCredit());
        if(userPreferences.getImage() != null) {
            Picasso
                    .with(context)
                    .load(userPreferences.getImage())
                    .into(profileImage);
        }
        else
            profileImage.setImageResource(R.drawable.user);
    }

    /**
     * Passes only the clicked position on; the entry is looked up again from the adapter.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            onDrawerItemSelected(position);
        }

    }




    /**
     * Entries are matched by comparing the item's title with resource strings, not by id or
     * position, so the titles must stay distinct. Each check is a separate if, so two entries with
     * equal titles would both fire.
     */
    private void onDrawerItemSelected(int position) {

        if (!viewsReady) {
            return;
        }

        // The row is marked checked and the drawer closed before anything is launched.
        drawerListView.setItemChecked(position, true);
        if (drawerLayout!=null)
            drawerLayout.closeDrawer(drawerContainer);

        DrawerItem item = (DrawerItem)drawerListView.getAdapter().getItem(position);

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // Looked up only for the details case, to tell whether DetailsFragment is showing.
        Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);

        // Picking the screen already shown does nothing. Otherwise SINGLE_TOP with CLEAR_TOP
        // reuses an existing instance in the task and removes the activities above it. The
        // profile, about-us and support branches below follow the same pattern.
        if (item.getTitle().equals(getString(R.string.title_activity_home))) {
            if (!(getActivity() instanceof HomeActivity)){
                Intent intent = new Intent(getActivity(), HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
        if (item.getTitle().equals(getString(R.string.title_activity_profile))) {
            if (!(getActivity() instanceof ProfileActivity)) {
                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }

        if (item.getTitle().equals(getString(R.string.about_us))) {
            if (!(getActivity() instanceof AboutUsActivity)) {
                Intent intent = new Intent(getActivity(), AboutUsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }

        if (item.getTitle().equals(getString(R.string.support))) {
            if (!(getActivity() instanceof SupportActivity)) {
                Intent intent = new Intent(getActivity(), SupportActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }

        if (item.getTitle().equals(getString(R.string.title_activity_details))) {
            // Picking details while already in DetailsActivity opens HistoryActivity, unless
            // DetailsFragment is showing, in which case nothing happens.
            if(getActivity() instanceof DetailsActivity) {
                if(!(fragment instanceof DetailsFragment)){
                    startActivity(new Intent(getActivity(), HistoryActivity.class));
                }
            }
            else {
                // The "drawer" extra is set to true for DetailsActivity, and unlike the other
                // destinations no flags are set on this intent.
                Intent intent = new Intent(getActivity(), DetailsActivity.class);
                intent.putExtra("drawer",true);
                startActivity(intent);
            }
        }

        // Only the confirmation dialog opens here; logout happens when the user confirms.
        if (item.getTitle().equals(getString(R.string.exit_app))) {
            showExitDialog();
        }
        if (item.getTitle().equals(getString(R.string.introduce))) {
            shareApp();
        }
    }
    /**
     * Asks the server for share text and, on success, sends it in an ACTION_SEND intent of type
     * text/plain. A token problem sends the request through retryLogin(2), which calls shareApp
     * again after logging in.
     */
    private void shareApp() {
        ApiClient.getInstance(getActivity()).shareText(new ApiCallback<ApiResponse<ShareTextResult>>() {
            @Override
            public void onCompleted(Exception e, ApiResponse<ShareTextResult> response) {
                handleShareResponse(e, response);
            }

            public void handleShareResponse(Exception exception, ApiResponse<ShareTextResult> response){
                // Once the user has left the screen, nothing more is shown or opened.
                if (!isAdded())
                    return;

                // A null response is reported as a connection problem.
                if (response != null){
                    // A 401 code, or status code 16 inside a 200 response, means the login must be
                    // renewed before sharing.
                    if (response.getHeaders().code() == 401) {
                        retryLogin(2);
                    }
                    else if(response.getHeaders().code() == 200){
                        if (response.getResult().getStatus().getStatusCode() == 16){
                            retryLogin(2);
                        }
                        else if(response.getResult().getStatus().getIsSuccess()){
                            String shareText = response.getResult().getResult();

                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            sendIntent.setType("text/plain");
                            startActivity(sendIntent);
                        }
                        else{
                            // A failed status inside a 200 response shows the server's own
                            // message.
                            Toast.makeText(getActivity(), response.getResult().getStatus().getMessage(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    else{
                        // Any HTTP code other than 200 or 401 shows the generic error text.
                        Toast.makeText(getActivity(), getString(R.string.error),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Toast.makeText(getActivity(), getString(R.string.checkConnection),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Inflates the custom confirmation layout and shows it through the builder. The window
     * background is made transparent so that only the layout's own drawing is visible.
     */
    void showExitDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dilogView = inflater.inflate(R.layout.dialog_confirmation,null);
        builder.setView(dilogView);
        builder.create();
        final AlertDialog b  = builder.show();
        b.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        IransansButton yesBtn = (IransansButton)dilogView.findViewById(R.id.yesBtn);
        IranSansTextView textView = (IranSansTextView)dilogView.findViewById(R.id.text);
        IransansButton noBtn = (IransansButton)dilogView.findViewById(R.id.noBtn);

        textView.setText(R.string.areYouWantToExit);

        // Yes starts logout and closes the dialog at once, without waiting for the server; No only
        // closes it.
        yesBtn.setOnClickListener(v -> onExitConfirmed(b, v));

        noBtn.setOnClickListener(v -> dismissDialog(b, v));
    }

    /**
     * Uses the apiClient field set in onCreateView, not a client carrying a renewed token.
     */
    private void onExitConfirmed(AlertDialog b, View v) {
        logout(apiClient);
        b.dismiss();
    }

    private static void dismissDialog(AlertDialog b, View v) {
        b.dismiss();
    }

    /**
     * On success it shows the server message, clears the stored preferences, and starts
     * MainActivity with NEW_TASK and CLEAR_TASK so the old back stack is dropped. A 401 or status
     * code 16 sends it through retryLogin(1), which calls logout again with a new client.
     */
    private void logout(ApiClient apiClient) {
        apiClient.logout(new ApiCallback<ApiResponse<ShareTextResult>>() {
                              @Override
                              public void onCompleted(Exception e, ApiResponse<ShareTextResult> response) {
                                  handleLogoutResponse(e, response);
                              }

                              public void handleLogoutResponse(Exception exception, ApiResponse<ShareTextResult> response) {
                                  // Once the fragment is detached, the response is ignored, since
                                  // toasts and intents need its activity.
                                  if (!isAdded())
                                      return;
                                  if (response != null) {
                                      if (response.getHeaders().code() == 401) {
                                          retryLogin(1);
                                      } else if(response.getHeaders().code() == 200){
                                          if (response.getResult().getStatus().getStatusCode() == 16){
                                              retryLogin(1);
                                          }
                                          else if (response.getResult().getStatus().getIsSuccess()) {
                                              Toast.makeText(getContext(), response.getResult().getStatus().getMessage(),
                                                      Toast.LENGTH_SHORT).show();
                                              // Preferences are cleared before MainActivity
                                              // starts, so it opens with no stored login.
                                              AppPreferences preferences = new AppPreferences();
                                              preferences.clearPreferences(getActivity());
                                              Intent i = new Intent(getActivity(), MainActivity.class);
                                              i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                              startActivity(i);
                                          } else {
                                              Toast.makeText(getContext(), response.getResult().getStatus().getMessage(),
                                                      Toast.LENGTH_SHORT).show();
                                          }
                                      }
                                      else{
                                          Toast.makeText(getContext(), getString(R.string.error),
                                                  Toast.LENGTH_SHORT).show();
                                      }
                                  }
                                  else {
                                      Toast.makeText(getContext(), getString(R.string.checkConnection),
                                              Toast.LENGTH_SHORT).show();
                                  }
                              }
                          });
    }

    /**
     * Reads the stored user as JSON with Gson and logs in again with its cell number and
     * activation code. Type 1 then repeats logout and type 2 repeats shareApp; any other value
     * only stores the new token.
     */
    public void retryLogin(int type) {

        UserObject userObject = new Gson().fromJson(new AppPreferences()
                .getUserObject(getContext()), UserObject.class);

        apiClient.login(userObject.getCellNumber(), userObject.getActivationCode(), new ApiCallback<ApiResponse<GetTokenResult>>() {
            @Override
            public void onCompleted(Exception e, ApiResponse<GetTokenResult> response) {
                handleLoginResponse(e, response);

            }

            public void handleLoginResponse(final Exception exception , final ApiResponse<GetTokenResult> response){
                if (!isAdded())
                    return;
                // A null response shows the connection message, a 200 with a failed status shows
                // the server message, and any other code, including 401, shows the generic error,
                // so this login is not retried again from here.
                if (response == null)
                    Toast.makeText(getActivity(), getString(R.string.checkConnection),
                            Toast.LENGTH_SHORT).show();
                else if(response.getHeaders().code() == 200){
                    if (response.getResult().getStatus().getIsSuccess()) {
                        AppPreferences appPreferences = new AppPreferences();
                        // The new token is saved first, then read back to build the client passed
                        // to logout. shareApp instead takes its own client from
                        // ApiClient.getInstance.
                        appPreferences.setLoginToken(getActivity(),response.getResult().getResult().getTokenId());
                        ApiClient apiClient = ApiClient.getInstance(getActivity(),appPreferences.getLoginToken(getActivity()));

                        if (type == 1)
                            logout(apiClient);
                        else if (type == 2)
                            shareApp();

                        Log.i("kk","login kard");
                    }
                    else{
                        Toast.makeText(getActivity(), response.getResult().getStatus().getMessage(),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Toast.makeText(getActivity(), getString(R.string.error),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
