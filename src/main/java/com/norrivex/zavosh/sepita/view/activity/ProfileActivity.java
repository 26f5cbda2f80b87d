/*
 * Shows the profile of the user whose login token is stored, and lets them edit and save it. On
 * creation it fills the form from the user object cached in AppPreferences, then fetches the
 * server copy, which overwrites both the form and that cache. Saving builds a ProfileRequest from
 * the text fields, the gender string, the date text and an optional Base64 PNG of a cropped
 * picture, then posts it. When the server answers 401 or status code 16, both the fetch and the
 * update hand off to loginThenRetry, which stores a fresh token and repeats the call. The birth
 * date is kept as three text views plus three list indexes that the wheel dialog reads and writes.
 */
package com.norrivex.zavosh.sepita.view.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.koushikdutta.ion.Ion;
import com.norrivex.zavosh.sepita.R;
import com.norrivex.zavosh.sepita.model.GetTokenResult;
import com.norrivex.zavosh.sepita.model.PostOrderObject;
import com.norrivex.zavosh.sepita.model.ProfileRequest;
import com.norrivex.zavosh.sepita.model.UserObject;
import com.norrivex.zavosh.sepita.model.serverResult.editProfileResult.EditProfileResult;
import com.norrivex.zavosh.sepita.model.serverResult.profileGet.ProfileGetResult;
import com.norrivex.zavosh.sepita.utils.IransansButton;
import com.norrivex.zavosh.sepita.utils.IransansEditText;

import io.blackbox_vision.wheelview.view.WheelView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.ApiCallback;
import unnamed.ApiClient;
import unnamed.ApiResponse;
import unnamed.AnalyticsEvents;
import unnamed.AppPreferences;
import unnamed.NumberFormatter;
import unnamed.OnLoopListener;
import unnamed.PostOrderStorage;

/**
 * Acts as its own click listener; onClick chooses the action by view id.
 */
public class ProfileActivity extends AppCompatActivity implements View.OnClickListener {

    Toolbar toolbar;
    ImageView profileImage;
    LinearLayout saveButton, choosePicButton, backButton, dateButton, infoBox;
    Spinner genderSpinner;
    IransansEditText nameInput, phoneInput, emailInput;
    TextView dayText, monthText, yearText, firstSlashText, secondSlashText;
    PostOrderObject postOrder;
    PostOrderStorage orderProvider;
    ApiClient apiClient;
    /**
     * Sent as-is in the update request. It holds "male", "female" or "not selected" and follows
     * the spinner, where position 0 means female and 1 means male.
     */
    String gender = "not selected";
    /**
     * Indexes into yearItems, monthItems and dayItems for the last confirmed date. They stay 0
     * until showBirthDate or the dialog's accept button sets them, and they give the wheels their
     * starting positions.
     */
    int yearIndex = 0, monthIndex = 0, dayIndex = 0;
    int pickRequestCode = 100;
    /**
     * onActivityResult uses these two request codes to tell a gallery pick from a crop result.
     */
    final int cropRequestCode = 101;
    private Uri imageUri = null;
    private List<String> monthItems, yearItems, dayItems;
    /**
     * Holds the bitmap decoded from the crop output. While it is null, the save action sends an
     * empty image string.
     */
    private Bitmap profileBitmap = null;
    private UserObject currentUser;
    private ProgressBar senderLoader, loaderBar;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Wheel selections inside an open date dialog. They reach the confirmed indexes and text views
     * only when the user presses accept.
     */
    private int pendingYearIndex, pendingMonthIndex, pendingDayIndex;
    /**
     * Set once a cropped picture has been loaded, and passed to the analytics event after a
     * successful update.
     */
    private boolean imageChanged = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        orderProvider = new PostOrderStorage(this);
        // This client is built with the login token stored at creation time. After a re-login,
        // loginThenRetry builds its own client with the new token and passes it down.
        apiClient = ApiClient.getInstance(getApplicationContext(),
                new AppPreferences().getLoginToken(this));
        postOrder = orderProvider.load();
        // Must come after apiClient is assigned, because initViews ends by calling
        // fetchProfile(apiClient).
        initViews();
    }

    /**
     * Expects the date as "year/month/day", the same order the save action builds; an empty date
     * is not passed here. Fewer than three parts throws. Each part must equal a list entry exactly. When a part has no match, its
     * index keeps its previous value while the text still shows the server value.
     */
    private void showBirthDate(String birth) {
        String[] data = birth.split("/");
        dayText.setText(data[2]);
        monthText.setText(data[1]);
        yearText.setText(data[0]);
        // Each search stops at the first equal entry. dayItems may hold only 30 entries if the
        // month wheel last shrank it, so a day of "31" then finds no match and dayIndex keeps its
        // old value.
        for(int i=0;i<dayItems.size();i++)
        {
            if(data[2].equals(dayItems.get(i)))
            {
                dayIndex=i;
                break;
            }
        }
        for(int i=0;i<monthItems.size();i++)
        {
            if(data[1].equals(monthItems.get(i)))
            {
                monthIndex=i;
                break;
            }
        }
        for(int i=0;i<yearItems.size();i++)
        {
            if(data[0].equals(yearItems.get(i)))
            {
                yearIndex=i;
                break;
            }
        }
    }

    private void initViews() {
        // Runs first because showBirthDate and the date dialog index these lists.
        loadDateLists();
        loaderBar = (ProgressBar) findViewById(R.id.loader);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.profileRefresh);
        refreshLayout.setColorSchemeResources(R.color.app_blue2);
        refreshLayout.setOnClickListener(this);
        senderLoader = (ProgressBar) findViewById(R.id.senderLoader);
        // Tints both progress spinners with app_blue2.
        loaderBar.getIndeterminateDrawable().setColorFilter(getResources().getColor
                (R.color.app_blue2), PorterDuff.Mode.SRC_ATOP);
        senderLoader.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.app_blue2), android.graphics.PorterDuff.Mode.SRC_ATOP);
        genderSpinner = (Spinner) findViewById(R.id.Spinner_category);
        profileImage = (ImageView) findViewById(R.id.iv_profile);
        dateButton = (LinearLayout) findViewById(R.id.linearLayout_date);
        choosePicButton = (LinearLayout) findViewById(R.id.choosePic);
        backButton = (LinearLayout) findViewById(R.id.btn_back);
        dayText = (TextView) findViewById(R.id.tv_day);
        monthText = (TextView) findViewById(R.id.tv_month);
        yearText = (TextView) findViewById(R.id.tv_year);
        firstSlashText = (TextView) findViewById(R.id.tv_slash0);
        secondSlashText = (TextView) findViewById(R.id.tv_slash1);
        choosePicButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        dateButton.setOnClickListener(this);
        // Spinner entries come from R.array.categories. The gender mapping in this method and in
        // fetchProfile assumes index 0 is female and index 1 is male.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.categories, R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        genderSpinner.setPrompt(getResources().getString(R.string.gender));
        genderSpinner.setAdapter(adapter);
        // Preselects gender from the cached user before the server answers. Any value other than
        // "male" or "female" leaves the spinner at its default and gender at "not selected".
        currentUser = new Gson().fromJson(new AppPreferences().getUserObject(getApplicationContext()), UserObject.class);
        if (currentUser != null && currentUser.getGender() != null) {
            if (currentUser.getGender().equals("male")) {
                genderSpinner.setSelection(1);
                gender = "male";
            } else if (currentUser.getGender() != null && currentUser.getGender().equals("female")) {
                genderSpinner.setSelection(0);
                gender = "female";
            }
        }
        // Keeps gender in step with the spinner. Positions other than 0 and 1 leave it unchanged.
        genderSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (position == 0) {
                    gender = "female";

                } else if (position == 1) {
                    gender = "male";
                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
                gender = "not selected";
            }
        });
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // This user object is dereferenced directly, so a stored user object must exist when the
        // screen opens.
        UserObject currentUser = new Gson().fromJson(new AppPreferences().getUserObject(this), UserObject.class);
        saveButton = (LinearLayout) findViewById(R.id.btn_save);
        nameInput = (IransansEditText) findViewById(R.id.ET_input_name);
        phoneInput = (IransansEditText) findViewById(R.id.et_PhoneNumber);
        emailInput = (IransansEditText) findViewById(R.id.et_email);
        infoBox = (LinearLayout) findViewById(R.id.linearBox);
        saveButton.setOnClickListener(this);
        nameInput.setText(currentUser.getFullName());
        // The cell number is shown after NumberFormatter converts its digits to Persian.
        phoneInput.setText(NumberFormatter.toPersianDigits(currentUser.getCellNumber()));
        if (currentUser.getEmail() != null) {
            emailInput.setText(currentUser.getEmail());
        }
        // Runs the first fetch. A pull-to-refresh runs it again, and the fetch callback stops the
        // refresh indicator in every case.
        fetchProfile(apiClient);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchProfile(apiClient);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_save:
                hideKeyboard();
                // An empty name only shows a toast; nothing is sent and the save button stays
                // visible.
                if (nameInput.getText().toString().length() == 0) {
                    Toast.makeText(this, "لطفا نام خود را وارد کنید.", Toast.LENGTH_LONG).show();
                } else {
                    // Swaps the save button for the loader while the request runs. Every final
                    // path in the update and login callbacks swaps them back.
                    saveButton.setVisibility(View.GONE);
                    senderLoader.setVisibility(View.VISIBLE);
                    ProfileRequest profileRequest = new ProfileRequest();
                    // The picture goes as a Base64 PNG of the cropped bitmap, or as "" when no
                    // picture has been loaded on this screen.
                    if (profileBitmap != null) {
                        profileRequest.setImageUrl(Base64.encodeToString(bitmapToPng(profileBitmap), Base64.DEFAULT));
                    } else {
                        profileRequest.setImageUrl("");
                    }
                    // An empty year text means no date was set, so an empty date is sent.
                    // Otherwise the parts are joined as year/month/day, the order showBirthDate
                    // splits.
                    if (yearText.getText().toString().length() == 0) {
                        profileRequest.setBirthDate("");
                    } else {
                        profileRequest.setBirthDate(yearText.getText().toString() + "/" + monthText.getText().toString() + "/" + dayText.getText().toString());
                    }
                    profileRequest.setFullName(nameInput.getMyText());
                    profileRequest.setEmail(emailInput.getMyText());
                    profileRequest.setGender(gender);
                    profileRequest.setIntroducerCode("");
                    sendProfileUpdate(apiClient, profileRequest);
                }
                break;
            case R.id.choosePic:
                pickImage();
                break;
            case R.id.linearLayout_date:
                showDatePicker();
                break;
            case R.id.mainLayout:
                hideKeyboard();
                break;
        }
    }

    void hideKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager)

                    getSystemService(Context.INPUT_METHOD_SERVICE);
            // If no view has focus, getCurrentFocus returns null. The resulting exception is
            // swallowed, so the call does nothing.
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens the gallery directly when read permission is already granted. Otherwise it requests
     * the permission with code 2, and onRequestPermissionsResult opens the gallery if the user
     * grants it. If no app handles the pick intent, nothing happens.
     */
    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try {
            int hasReadPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (hasReadPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
            } else {
                startActivityForResult(intent, pickRequestCode);
            }
        } catch (ActivityNotFoundException ignored) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2: {
                // An empty results array, as when the request is interrupted, or a denial ends the
                // flow with no message.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, pickRequestCode);
                }
                return;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful pick is passed straight to the crop step.
        if (requestCode == pickRequestCode && resultCode == RESULT_OK && data != null) {
            cropImage(data.getData());
        }
        // A crop result counts as done when it carries an Intent. The bitmap is read from the file
        // that cropImage gave the crop activity. If that file cannot be decoded, BitmapFactory
        // returns null and the next save sends no image.
        if (requestCode == cropRequestCode && data != null) {
            profileBitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/temporary_holder.jpg");
            profileImage.setImageBitmap(profileBitmap);
            imageChanged = true;
        }
    }

    /**
     * Copies the resource arrays into ArrayLists that can be changed, because the month wheel
     * listener adds and removes the 31st day entry.
     */
    public void loadDateLists() {
        String day[] = getResources().getStringArray(R.array.day);
        String month[] = getResources().getStringArray(R.array.month);
        String year[] = getResources().getStringArray(R.array.year);
        dayItems = new ArrayList<>();
        monthItems = new ArrayList<>();
        yearItems = new ArrayList<>();
        for (int i = 0; i < day.length; i++) {
            dayItems.add(day[i]);
        }
        for (int i = 0; i < month.length; i++) {
            monthItems.add(month[i]);
        }
        for (int i = 0; i < year.length; i++) {
            yearItems.add(year[i]);
        }

    }

    private void showDatePicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater dialogInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = dialogInflater.inflate(R.layout.dialog_select_date, null);
        builder.setView(view);
        builder.create();
        // show() builds and displays the dialog, and the returned instance is the one that dismiss
        // is called on.
        final AlertDialog dialog = builder.show();
        // Makes the window background transparent so that only the inflated layout's own
        // background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final WheelView dayLoop, monthLoop, yearLoop;
        dayLoop = (WheelView) view.findViewById(R.id.day_loop);
        monthLoop = (WheelView) view.findViewById(R.id.month_loop);
        yearLoop = (WheelView) view.findViewById(R.id.year_loop);
        // Turns off wrap-around, so each wheel stops at the first and last entry.
        dayLoop.setCanLoop(false);
        monthLoop.setCanLoop(false);
        yearLoop.setCanLoop(false);
        IransansButton acceptBtn = (IransansButton) view.findViewById(R.id.confirmBtn);
        IransansButton cancelBtn = (IransansButton) view.findViewById(R.id.cancel_Btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        acceptBtn.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View view) {
                                             // Copies the pending wheel positions into the text
                                             // views and the confirmed indexes. It also shows the
                                             // slashes, which fetchProfile hides when the server
                                             // has no date.
                                             dayText.setText(dayItems.get(pendingDayIndex));
                                             monthText.setText(monthItems.get(pendingMonthIndex));
                                             yearText.setText(yearItems.get(pendingYearIndex));
                                             dayIndex=pendingDayIndex;
                                             yearIndex=pendingYearIndex;
                                             monthIndex=pendingMonthIndex;
                                             firstSlashText.setVisibility(View.VISIBLE);
                                             secondSlashText.setVisibility(View.VISIBLE);
                                             dialog.dismiss();
                                         }
                                     }
        );
        // The wheels get the field lists themselves, so the month listener's changes to dayItems
        // also affect showBirthDate and later dialogs.
        dayLoop.setItems(dayItems);
        monthLoop.setItems(monthItems);
        yearLoop.setItems(yearItems);
        // Pending indexes start from the confirmed ones, so pressing accept without scrolling
        // keeps the current date.
        pendingDayIndex=dayIndex;pendingMonthIndex=monthIndex;pendingYearIndex=yearIndex;
        dayLoop.setInitPosition(dayIndex);
        monthLoop.setInitPosition(monthIndex);
        yearLoop.setInitPosition(yearIndex);
        dayLoop.setLoopListener(new OnLoopListener() {
            @Override
            public void onItemSelect(int pos) {
                pendingDayIndex = pos;
            }
        });
        monthLoop.setLoopListener(new OnLoopListener() {
            @Override
            public void onItemSelect(int pos) {
                // Only sizes 30 and 31 are touched, so repeated selections add or remove at most
                // one entry. Example: picking position 7 while dayItems holds 31 entries removes
                // the last one, and a pending day of index 30 is clamped to 29, the new last
                // entry.
                pendingMonthIndex = pos;
                // the first six months have 31 days, the rest 30
                if (pos < 6) {
                    if (dayItems.size() == 30) {
                        dayItems.add("31");
                        dayLoop.setItems(dayItems);
                    }
                } else {
                    // The shortened list stays in the field after the dialog closes, until a month
                    // below position 6 is chosen again.
                    if (dayItems.size() == 31) {
                        dayItems.remove(dayItems.size() - 1);
                        dayLoop.setItems(dayItems);
                        if (pendingDayIndex == 30)
                            pendingDayIndex = 29;
                    }
                }
            }
        });
        yearLoop.setLoopListener(new OnLoopListener() {
            @Override
            public void onItemSelect(int pos) {
                pendingYearIndex = pos;
            }
        });
    }

    /**
     * Writes the whole bitmap as PNG, which is lossless, so the quality value of 100 has no
     * effect. Returns the encoded bytes.
     */
    public byte[] bitmapToPng(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    private void cropImage(Uri img) {
        try {
            // Asks an external app to crop the picked image to a 1:1 square of 300 by 300 pixels.
            // If no app handles this action, a short toast is shown and the picture stays
            // unchanged.
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setDataAndType(img, "image/*");
            cropIntent.putExtra("crop", "true");
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            cropIntent.putExtra("outputX", 300);
            cropIntent.putExtra("outputY", 300);
            // Uses one fixed file at the root of external storage as the crop output.
            // onActivityResult reads back the same path. If createNewFile fails, the error is
            // logged and the crop still starts.
            File f = new File(Environment.getExternalStorageDirectory(), "/temporary_holder.jpg");
            try {
                f.createNewFile();
            } catch (IOException ex) {
                Log.e("kk", ex.getMessage());
            }
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
            startActivityForResult(cropIntent, cropRequestCode);
        } catch (ActivityNotFoundException anfe) {
            String errorMessage = "Your device doesn't support the crop action!";
            Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /////////////////////////web methods///////////////////////////////////////////
    public void fetchProfile(final ApiClient apiClient) {
        apiClient.getProfile(new ApiCallback<ApiResponse<ProfileGetResult>>() {
            @Override
            public void onCompleted(Exception e, ApiResponse<ProfileGetResult> result) {
                refreshLayout.setRefreshing(false);
                // A null result means no response arrived, so a connection toast is shown.
                if (result != null) {
                    // An HTTP 401, or a 200 whose body status code is 16, triggers a re-login and
                    // then the same fetch again.
                    if (result.getHeaders().code() == 401) {
                        loginThenRetry(1, null);
                    } else if (result.getHeaders().code() == 200) {
                        if (result.getResult().getStatus().getStatusCode() == 16) {
                            loginThenRetry(1, null);
                        } else if (result.getResult().getStatus().getIsSuccess()) {
                            // Only this branch reveals the info box and hides the loader. On the
                            // error branches the loader stays visible.
                            infoBox.setVisibility(View.VISIBLE);
                            loaderBar.setVisibility(View.INVISIBLE);
                            nameInput.setText(result.getResult().getProfileResult().getFullName());
                            phoneInput.setText(NumberFormatter.toPersianDigits(result.getResult().getProfileResult().getCellNum()));
                            emailInput.setText(result.getResult().getProfileResult().getEmail());
                            // A missing or empty birth date hides the slashes. The day, month and
                            // year texts keep what they had.
                            if (result.getResult().getProfileResult().getBirthDate() != null && result.getResult().getProfileResult().getBirthDate().length() != 0) {
                                showBirthDate(result.getResult().getProfileResult().getBirthDate());
                            } else {
                                firstSlashText.setVisibility(View.GONE);
                                secondSlashText.setVisibility(View.GONE);
                            }
                            // "male" selects position 1. The "female" branch also requires the
                            // cached user, loaded in initViews, to have a non-null gender. Any
                            // other case leaves the spinner and gender as they were.
                            if (result.getResult().getProfileResult().getGender() != null
                                    && result.getResult().getProfileResult().getGender().equals("male")) {
                                genderSpinner.setSelection(1);
                                gender = "male";
                            } else if (currentUser != null && currentUser.getGender() != null
                                    && result.getResult().getProfileResult().getGender() != null
                                    && currentUser.getGender() != null
                                    && result.getResult().getProfileResult().getGender().equals("female")) {
                                genderSpinner.setSelection(0);
                                gender = "female";
                            }
                            // Ion loads a non-empty image URL into the view asynchronously.
                            // Otherwise the default user drawable is shown.
                            if (result.getResult().getProfileResult().getImageUrl() != null
                                    && result.getResult().getProfileResult().getImageUrl().length() != 0) {
                                Ion.with(ProfileActivity.this)
                                        .load(result.getResult().getProfileResult().getImageUrl())
                                        .intoImageView(profileImage);
                            } else {
                                profileImage.setImageResource(R.drawable.user);
                            }
                            // Writes the server values back into the cached user JSON, so the next
                            // prefill in initViews starts from them.
                            UserObject user = new Gson()
                                    .fromJson(new AppPreferences().getUserObject(getApplicationContext()), UserObject.class);
                            user.setFullName(result.getResult().getProfileResult().getFullName());
                            user.setCellNumber(result.getResult().getProfileResult().getCellNum());
                            user.setEmail(result.getResult().getProfileResult().getEmail());
                            user.setGender(result.getResult().getProfileResult().getGender());
                            user.setBirthDate(result.getResult().getProfileResult().getBirthDate());
                            new AppPreferences().setUserObject(getApplicationContext(), new Gson().toJson(user));
                        } else {
                            Toast.makeText(ProfileActivity.this, result.getResult().getStatus().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ProfileActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ProfileActivity.this, getString(R.string.checkConnection), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // gets a new token, then repeats the profile fetch (mode 1) or the profile update
    public void loginThenRetry(final int mode, final ProfileRequest request) {
        // Reads the cached user again, because logging in needs its cell number and activation
        // code.
        Gson gson = new Gson();
        AppPreferences preferences = new AppPreferences();
        UserObject user;
        user = gson.fromJson(preferences.getUserObject(ProfileActivity.this), UserObject.class);
        apiClient.login(user.getCellNumber(), user.getActivationCode(), new ApiCallback<ApiResponse<GetTokenResult>>() {
            @Override
            public void onCompleted(Exception e, ApiResponse<GetTokenResult> result) {
                if (result == null) {
                    Toast.makeText(ProfileActivity.this, getString(R.string.checkConnection), Toast.LENGTH_SHORT).show();
                    // Every failed login restores the save button and hides the sender loader,
                    // even when mode 1 started it and those views were never changed.
                    saveButton.setVisibility(View.VISIBLE);
                    senderLoader.setVisibility(View.GONE);
                } else if (result.getHeaders().code() == 200) {
                    if (result.getResult().getStatus().getIsSuccess()) {
                        AppPreferences tokenPreferences = new AppPreferences();
                        // Stores the new token first, then builds the retry client from the stored
                        // value.
                        tokenPreferences.setLoginToken(ProfileActivity.this, result.getResult().getResult().getTokenId());
                        ApiClient retryClient = ApiClient.getInstance(ProfileActivity.this, tokenPreferences.getLoginToken(ProfileActivity.this));
                        // The retry runs through the same fetch or update method, so a second 401
                        // starts another login.
                        if (mode == 1) {
                            fetchProfile(retryClient);
                        } else {
                            sendProfileUpdate(retryClient, request);
                        }
                        Log.i("kk", "login kard");
                    } else {
                        Toast.makeText(ProfileActivity.this, result.getResult().getStatus().getMessage(), Toast.LENGTH_SHORT).show();
                        saveButton.setVisibility(View.VISIBLE);
                        senderLoader.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(ProfileActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                    saveButton.setVisibility(View.VISIBLE);
                    senderLoader.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Takes the client as a parameter so that loginThenRetry can pass the client built with the
     * refreshed token.
     */
    private void sendProfileUpdate(final ApiClient apiClient, final ProfileRequest request) {
        apiClient.editProfile(request, new ApiCallback<ApiResponse<EditProfileResult>>() {
            @Override
            public void onCompleted(Exception e, ApiResponse<EditProfileResult> result) {
                if (result != null) {
                    // On the retry paths the save button stays hidden and the loader visible. The
                    // repeated call's own callback, or a failed login, restores them.
                    if (result.getHeaders().code() == 401) {
                        loginThenRetry(2, request);
                    } else if (result.getHeaders().code() == 200) {
                        if (result.getResult().getStatus().getStatusCode() == 16) {
                            loginThenRetry(2, request);
                        } else if (result.getResult().getStatus().getIsSuccess()) {
                            // Success and server-side failure both show the server's status
                            // message. Only success records the analytics event, with whether a
                            // new picture was loaded.
                            Toast.makeText(ProfileActivity.this, result.getResult().getStatus().getMessage(), Toast.LENGTH_SHORT).show();
                            saveButton.setVisibility(View.VISIBLE);
                            senderLoader.setVisibility(View.GONE);
                            AnalyticsEvents.logUpdateProfile(imageChanged);
                        } else {
                            Toast.makeText(ProfileActivity.this, result.getResult().getStatus().getMessage(), Toast.LENGTH_SHORT).show();
                            saveButton.setVisibility(View.VISIBLE);
                            senderLoader.setVisibility(View.GONE);
                        }
                    } else {
                        Toast.makeText(ProfileActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                        saveButton.setVisibility(View.VISIBLE);
                        senderLoader.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(ProfileActivity.this, getString(R.string.checkConnection), Toast.LENGTH_SHORT).show();
                    saveButton.setVisibility(View.VISIBLE);
                    senderLoader.setVisibility(View.GONE);
                }
            }
        });

    }
}
