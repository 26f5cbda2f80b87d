/*
 * Plays a bundled splash video, then decides where the app goes next. With no active network it
 * shows a snackbar and a retry dialog; otherwise it asks the server for the latest version. The
 * same decision runs when the video ends, when playback fails, or at once if the layout has no
 * video view. The installed versionName is compared with the server's version number: a match
 * opens MainActivity, and a mismatch shows an update dialog. Both the update and retry dialogs
 * reuse one confirmation layout and relabel its text and buttons.
 */
package com.norrivex.zavosh.sepita.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norrivex.zavosh.sepita.R;
import com.norrivex.zavosh.sepita.model.serverResult.LastVersionResult.LastVersionResult;
import com.norrivex.zavosh.sepita.utils.IranSansTextView;
import com.norrivex.zavosh.sepita.utils.IransansButton;
import com.norrivex.zavosh.sepita.utils.MutedVideoView;

import unnamed.ApiCallback;
import unnamed.ApiResponse;
import unnamed.ApiClient;
import unnamed.NoInternetSnackbar;
import unnamed.Bootstrap;
import unnamed.BootstrapConfig;

public class SplashActivity extends AppCompatActivity {
    /**
     * Installed version name, read at the end of onCreate; it stays null if the package lookup
     * fails, and handleResponse compares it with the server's version number.
     */
    private String versionName;
    RelativeLayout noInternetLayout;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bootstrap.with(this, new BootstrapConfig());
        setContentView(R.layout.activity_splash);
        // Setting the fullscreen flag hides the status bar while the splash plays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        findNoInternetLayout();
        MutedVideoView videoView = (MutedVideoView) findViewById(R.id.video_view);

        // Builds an android.resource URI from the package name and the raw resource id, so the
        // video view plays the clip bundled in the app.
        Uri video = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.splash);

        if (videoView != null) {
            videoView.setVideoURI(video);
            // Puts the video surface above the window's other content so the clip stays visible.
            videoView.setZOrderOnTop(true);
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {


                    // Connectivity is checked only after the clip ends, not at launch, so the user
                    // always sees the full splash first.
                    if (!isNetworkAvailable()) {
                        NoInternetSnackbar.showNoInternetSnackbar(findViewById(android.R.id.content));
                        showRetryDialog();
                    } else {
                        checkLastVersion();
                    }

                }
            });
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {

                    if (!isNetworkAvailable()) {
                        NoInternetSnackbar.showNoInternetSnackbar(findViewById(android.R.id.content));
                        showRetryDialog();
                    } else {
                        checkLastVersion();
                    }

                    // Returning true tells the player this listener handled the error, so it does not
                    // also call the completion listener.
                    return true;
                }
            });
            videoView.start();
        } else {
            // Without a video view in the layout, the network check and version request run
            // immediately in onCreate.
            if (!isNetworkAvailable()) {
                NoInternetSnackbar.showNoInternetSnackbar(findViewById(android.R.id.content));
                showRetryDialog();
            } else {
                checkLastVersion();
            }
        }
        // Looks up this app's own package; a NameNotFoundException is only printed, and
        // versionName then stays null.
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }
    /**
     * Finishing after the start removes the splash from the back stack, so Back in MainActivity
     * does not return here.
     */
    private void startMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();

    }
    private void findNoInternetLayout() {
        noInternetLayout = (RelativeLayout) findViewById(R.id.no_internet_layout);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    /**
     * Returns true only for an active network that is connected or connecting; a null
     * ConnectivityManager or no active network gives false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
    /**
     * Sends the version request through ApiClient; the outcome is handled in the callback's
     * handleResponse.
     */
    public void checkLastVersion() {



        ApiClient.getInstance(this).getLastVersion(new ApiCallback<ApiResponse<LastVersionResult>>() {


            @Override
            public void onCompleted(Exception e, ApiResponse<LastVersionResult> response) {

                handleResponse(e, response);
            }



            public void handleResponse(Exception e, ApiResponse<LastVersionResult> response) {

                // The outcomes branch in this order: a null response shows a checkConnection
                // toast, a non-200 code shows the generic error toast, and a 200 with a failed
                // status shows the server's message. Only a successful status moves on. In each
                // failure branch the splash stays on screen with no further navigation.
                if (response != null) {
                    if (response.getHeaders().code() == 200) {
                        if (response.getResult().getStatus().getIsSuccess()) {
                            // The check is exact string inequality, not newer-than: with "1.2"
                            // installed, a server value of "1.3" or "1.1" both open the update
                            // dialog. Only an identical string starts MainActivity.
                            if (!versionName.equals(response.getResult().getResult().getVersionNumber())){
                                showUpdateDialog(response.getResult().getResult().getLink(),response.getResult().getResult().getIsNeccessary());
                            }
                            else{
                                startMainActivity();
                            }

                        } else {
                            Toast.makeText(SplashActivity.this, response.getResult().getStatus().getMessage(), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(SplashActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(SplashActivity.this, getString(R.string.checkConnection), Toast.LENGTH_SHORT).show();
                }
            }
        });


    }
    /**
     * The yes button installs. The no button reads exit when the update is required and later
     * otherwise. Unlike the retry dialog, this one stays cancelable, so closing it with Back or an
     * outside touch leaves the splash showing with no navigation.
     */
    private void showUpdateDialog(String link,boolean isNecessary) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.dialog_confirmation, null);
        dialogBuilder.setView(dialogLayout);
        final AlertDialog alertDialog = dialogBuilder.create();
        // A transparent window background lets the custom layout's own shape show instead of the
        // default dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final IransansButton yesBtn = (IransansButton) dialogLayout.findViewById(R.id.yesBtn);
        final IranSansTextView textTV = (IranSansTextView) dialogLayout.findViewById(R.id.text);
        final IransansButton noBtn = (IransansButton) dialogLayout.findViewById(R.id.noBtn);
        textTV.setText(R.string.newVersion);
        yesBtn.setText(R.string.install);
        if (isNecessary){
            noBtn.setText(R.string.exit);
        }
        else{
            noBtn.setText(R.string.later);
        }

        yesBtn.setOnClickListener((view) -> onUpdateInstallClick(alertDialog,link, view));
        noBtn.setOnClickListener((view) -> onUpdateSecondaryClick(alertDialog,isNecessary, view));
        alertDialog.show();
    }

    /**
     * Opens the server's link with ACTION_VIEW, then finishes the splash so returning does not
     * land back on it.
     */
    private void onUpdateInstallClick(AlertDialog alertDialog,String link, View view) {
        alertDialog.dismiss();
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(link)));
        finish();
    }

    private void onUpdateSecondaryClick(AlertDialog alertDialog ,boolean isNecessary, View view) {
        alertDialog.dismiss();
        // A required update leaves through onBackPressed, which closes the splash. An optional one
        // continues to MainActivity.
        if (isNecessary){
            onBackPressed();
        }
        else{
            startMainActivity();
        }

    }
    /**
     * The dialog is non-cancelable, so the user must press a button. Only the text and yes button
     * are relabelled; the no button keeps the layout's own label.
     */
    private void showRetryDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.dialog_confirmation, null);
        dialogBuilder.setView(dialogLayout);
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setCancelable(false);
        final IransansButton yesBtn = (IransansButton) dialogLayout.findViewById(R.id.yesBtn);
        final IranSansTextView textTV = (IranSansTextView) dialogLayout.findViewById(R.id.text);
        final IransansButton noBtn = (IransansButton) dialogLayout.findViewById(R.id.noBtn);
        textTV.setText(R.string.checkConnection);
        yesBtn.setText(R.string.retry);

        yesBtn.setOnClickListener((view) -> onRetryClick(alertDialog, view));
        noBtn.setOnClickListener((view) -> onDismissClick(alertDialog, view));
        alertDialog.show();
    }

    /**
     * With a network, retry goes straight to MainActivity without calling checkLastVersion.
     * Without one, a fresh retry dialog appears, and this repeats until the device connects or the
     * user dismisses it.
     */
    private void onRetryClick(AlertDialog alertDialog, View view) {
        alertDialog.dismiss();
        if (isNetworkAvailable()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            showRetryDialog();
        }
    }

    /**
     * Only closes the dialog, leaving the user on the splash screen.
     */
    private static void onDismissClick(AlertDialog alertDialog, View view) {
        alertDialog.dismiss();
    }
}
