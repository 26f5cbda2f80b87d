/*
 * Shows the user's saved addresses in a list, lets them pick one, and lets them add, edit or
 * delete entries through dialogs. On submit it copies the chosen address into the stored order and
 * moves on to the payment screen. onCreateView loads the order and gets an ApiClient, initViews
 * wires the list and click handlers, and onViewCreated starts the first loadAddresses. Each server
 * call checks the response the same way: a null response ends in a toast, while a 401, or a status
 * code of 16 inside a 200 body, goes to loginAndRetry, which stores a new token and repeats the
 * call. A successful add, edit or delete clears the list and reloads it from the server, and the
 * static selectedAddress tracks the chosen row.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;

import com.norrivex.zavosh.sepita.R;
import com.norrivex.zavosh.sepita.model.AddressNew;
import com.norrivex.zavosh.sepita.model.GetTokenResult;
import com.norrivex.zavosh.sepita.model.PostOrderObject;
import com.norrivex.zavosh.sepita.model.UserObject;
import com.norrivex.zavosh.sepita.model.serverResult.DeletResult.DeleteResult;
import com.norrivex.zavosh.sepita.model.serverResult.addAddress.AddAddressResult;
import com.norrivex.zavosh.sepita.model.serverResult.getAddress.GetAddressResult;
import com.norrivex.zavosh.sepita.model.serverResult.getAddress.Result;
import com.norrivex.zavosh.sepita.utils.IranSansTextView;
import com.norrivex.zavosh.sepita.utils.IransansButton;
import com.norrivex.zavosh.sepita.utils.IransansEditText;
import com.norrivex.zavosh.sepita.view.activity.MapsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks on its own views, and the adapter is handed this instance twice: once to report
 * delete and edit taps on a row, and once to report which row was chosen.
 */
public class AddressFragment extends Fragment implements View.OnClickListener, AddressActionListener, ValueListener {
    private RelativeLayout boxLayout;
    LinearLayout submitButton;
    EditText nameInput;
    LinearLayout addAddressLayout;
    private String mParam1;
    private String mParam2;
    private RecyclerView addressList;

    /**
     * The same list instance is given to AddressAdapter, so it is cleared and refilled in place
     * and never replaced; the adapter shows the new contents only after notifyDataSetChanged.
     */
    private List<AddressNew> addresses;
    private AddressAdapter adapter;

    ImageView levelImage;

    private ApiClient addressService;
    /**
     * Static, so the choice is shared by every instance of this fragment. It is set by
     * onValueChanged, by loadAddresses when an id matches MapsActivity.selectedAddressId (each load
     * clears it first), and recomputed in onResume().
     */
    public static AddressNew selectedAddress;
    /**
     * Holds whichever dialog was opened last: add, edit or delete confirmation. The add, edit and
     * delete callbacks lock and dismiss this field, not necessarily the dialog their request
     * started from.
     */
    private AlertDialog dialog;
    /**
     * The order is loaded once in onCreateView, and on submit it is saved again with the chosen
     * address copied into it.
     */
    PostOrderStorage orderManager;
    PostOrderObject postOrder;

    public AddressFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString("param1");
            mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputes the choice from the rows' selected flags, so the static field matches the
        // list this instance holds. If no row is flagged, or the list is still empty because a
        // load has not returned yet, the choice ends up null.
        selectedAddress = null;
        for (int i = 0; i < addresses.size(); i++) {
            AddressNew address = addresses.get(i);
            if (address.isSelected()) {
                selectedAddress = address;
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_address, container, false);
        // The order store and API client must exist before initViews, because the click handlers
        // and the reload in onViewCreated use them.
        orderManager = new PostOrderStorage(getContext());
        postOrder = orderManager.load();
        addressService = ApiClient.getInstance(getContext());
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the first fetch with the client created in onCreateView; the list fills only when
        // the asynchronous callback runs.
        loadAddresses(addressService);
    }

    private void initViews(View view) {
        boxLayout = (RelativeLayout) view.findViewById(R.id.RelativeLayout_box);
        submitButton = (LinearLayout) view.findViewById(R.id.btn_submit);
        nameInput = (EditText) view.findViewById(R.id.input_name);
        addAddressLayout = (LinearLayout) view.findViewById(R.id.addAddress);

        submitButton.setOnClickListener(this);
        addAddressLayout.setOnClickListener(this);
        boxLayout.setOnClickListener(this);

        addressList = (RecyclerView) view.findViewById(R.id.recyclerView_address);
        // The list is created here, so onResume and the adapter can rely on it being non-null once
        // the view exists.
        addresses = new ArrayList<>();
        adapter = new AddressAdapter(addresses, getActivity());
        // The adapter reports delete and edit taps through actionListener and row selection
        // through valueListener; both route back into this fragment.
        adapter.actionListener = this;
        adapter.valueListener = this;
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        addressList.setLayoutManager(layoutManager);
        addressList.setAdapter(adapter);

        levelImage = (ImageView) view.findViewById(R.id.iv_level);
        // A "serviceCode" argument switches the progress image to the second level. Its value is
        // read only later, when it is forwarded to PaymentFragment.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("serviceCode")) {
                levelImage.setImageResource(R.drawable.level_two);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                hideKeyboard();

                // With no address chosen, nothing is saved and a toast asks the user to pick one.
                if (selectedAddress != null) {
                    // Copies the chosen row into the order's address, with the plaque going into
                    // the number field. The row's id, title and coordinates are not copied.
                    postOrder.getAddress().setAddressDescription(selectedAddress.getAddress());
                    postOrder.getAddress().setPhone(selectedAddress.getPhone());
                    postOrder.getAddress().setUnit(selectedAddress.getUnit());
                    postOrder.getAddress().setNumber(selectedAddress.getPlaque());
                    postOrder.getAddress().setCity(selectedAddress.getCity());
                    postOrder.getAddress().setNeighborhood(selectedAddress.getNeighborhood());
                    // The order is saved before the fragment is replaced, so the stored order
                    // already holds the address when the next screen is created.
                    orderManager.save(postOrder);

                    FragmentNavigator navigator = new FragmentNavigator(getActivity(), getFragmentManager());

                    PaymentFragment paymentFragment = new PaymentFragment();
                    // Only the serviceCode argument is forwarded. When it is absent, the payment
                    // screen gets no arguments at all.
                    Bundle bundle = getArguments();
                    if (bundle != null) {
                        if (bundle.containsKey("serviceCode")) {
                            Bundle b = new Bundle();
                            b.putString("serviceCode", bundle.getString("serviceCode"));
                            paymentFragment.setArguments(b);
                        }
                    }
                    navigator.replaceFragment(paymentFragment, true);
                } else {
                    Toast.makeText(getContext(), getActivity().getString(R.string.inputAddressPlz), Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.mainLayout:
                hideKeyboard();
                break;
            case R.id.RelativeLayout_box:
                hideKeyboard();
                break;
            case R.id.addAddress:
                showAddDialog();
                break;
        }
    }

    /**
     * Builds the add dialog from dialog_add_address and stores it in the dialog field, so
     * addAddress can lock it while the request runs and dismiss it on success.
     */
    private void showAddDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_add_address, null);
        dialogBuilder.setView(dialogView);
        dialog = dialogBuilder.show();
        // The transparent window background lets the inflated layout draw its own background
        // instead of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final IransansEditText titleInput = (IransansEditText) dialogView.findViewById(R.id.stateEditText);
        final IransansEditText neighborhoodInput = (IransansEditText) dialogView.findViewById(R.id.neighborhoodEditText);
        final IransansEditText plaqueInput = (IransansEditText) dialogView.findViewById(R.id.plaqueEditText);
        final IransansEditText unitInput = (IransansEditText) dialogView.findViewById(R.id.unitEditText);
        final IransansEditText addressInput = (IransansEditText) dialogView.findViewById(R.id.addressEditText);
        final IransansEditText phoneInput = (IransansEditText) dialogView.findViewById(R.id.phoneEditText);

        // This local variable shadows the field of the same name; it is the dialog's own submit
        // view, not the one on the fragment's screen.
        LinearLayout addAddressLayout = (LinearLayout) dialogView.findViewById(R.id.addAddress);

        addAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                // Checks title, neighborhood and address in that order and shows the toast for the
                // first empty one. Plaque, unit and phone may be left empty.
                if (titleInput.getText().length() > 0) {
                    if (neighborhoodInput.getText().length() > 0) {
                        if (addressInput.getText().length() > 0) {


                            AddressNew address = new AddressNew();
                            // The city is a fixed constant and is never taken from user input.
                            address.setCity("تهران");
                            address.setTitle(titleInput.getMyText());
                            address.setNeighborhood(neighborhoodInput.getMyText());
                            address.setPlaque(plaqueInput.getMyText());
                            address.setUnit(unitInput.getMyText());
                            address.setAddress(addressInput.getMyText());
                            address.setPhone(phoneInput.getMyText());
                            // The coordinates come from MapsActivity's static camera position and
                            // become strings by concatenation with an empty string; a latitude of
                            // 35.7, for example, becomes "35.7".
                            address.setLat(MapsActivity.cameraLatLng.latitude + "");
                            address.setLon(MapsActivity.cameraLatLng.longitude + "");
                            // A new entry starts unselected. It can become selected after the
                            // reload only if its id matches MapsActivity.selectedAddressId.
                            address.setSelected(false);
                            addAddress(addressService, address);

                        } else {
                            Toast.makeText(getContext(), getActivity().getString(R.string.inputAddressPlz), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getContext(), getActivity().getString(R.string.inputNeighborhoodPlz), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), getActivity().getString(R.string.inputTitlePlz), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * While the request is pending, the dialog cannot be cancelled by the back key or an outside
     * touch. Cancelling is allowed again as soon as any response arrives, whether it succeeded or
     * failed.
     */
    private void addAddress(final ApiClient apiService, final AddressNew address) {
        dialog.setCancelable(false);
        apiService.addAddress(address, new ApiCallback<ApiResponse<AddAddressResult>>() {
            @Override
            public void onCompleted(Exception e, ApiResponse<AddAddressResult> result) {
                dialog.setCancelable(true);
                if (result != null) {
                    // On a 401, the call logs in again and repeats the add with the same address
                    // object (code 2).
                    if (result.getHeaders().code() == 401) {
                        loginAndRetry(2, address);
                    } else {
                        if (result.getHeaders().code() == 200) {
                            // A status code of 16 inside a 200 body is treated the same as a 401.
                            if (result.getResult().getStatus().getStatusCode() == 16) {
                                loginAndRetry(2, address);
                            } else if (result.getResult().getStatus().getIsSuccess()) {
                                // The list is cleared and redrawn before the reload, so it shows
                                // empty rather than stale rows until the fetch returns. The dialog
                                // closes only on success, which lets the user correct the fields
                                // after a failure message.
                                addresses.clear();
                                adapter.notifyDataSetChanged();
                                loadAddresses(apiService);
                                dialog.dismiss();
                            } else {
                                Toast.makeText(getActivity(), result.getResult().getStatus().getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // A null result is treated as a network problem; the exception passed in is
                    // not inspected.
                    Toast.makeText(getActivity(), getString(R.string.plzCheckNetwork), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Hides the soft keyboard for the focused view. If no view has focus, getCurrentFocus returns
     * null and the resulting exception is swallowed, like any other, so callers never see a
     * failure from here.
     */
    void hideKeyboard() {

        try {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                    .getWindowToken(), 0);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onValueChanged(int position) {
        for (int i = 0; i < addresses.size(); i++) {
            AddressNew item = addresses.get(i);
            if (i == position) {
                item.setSelected(true);
                selectedAddress = item;
            } else {
                item.setSelected(false);
            }
        }
        // The whole list is redrawn so the previously chosen row shows as unselected.
        adapter.notifyDataSetChanged();
    }

    /**
     * Fetches the addresses with the given client and rebuilds the shared list in place. After a
     * re-login it retries with code 1 and no address.
     */
    public void loadAddresses(final ApiClient apiService) {
        apiService.getAddresses(new ApiCallback<ApiResponse<GetAddressResult>>() {
            @Override
            public void onCompleted(Exception e, ApiResponse<GetAddressResult> result) {
                if (result != null) {
                    if (result.getHeaders().code() == 401) {
                        loginAndRetry(1, null);
                    } else {
                        if (result.getHeaders().code() == 200) {
                            if (result.getResult().getStatus().getStatusCode() == 16) {
                                loginAndRetry(1, null);
                            } else if (result.getResult().getStatus().getIsSuccess()) {
                                List<Result> items = result.getResult().getResult();
                                // The list is cleared only after a successful response. On any
                                // failure the previous rows stay on screen.
                                addresses.clear();
                                // The rows start unselected, and so does the choice, so a
                                // deleted address cannot stay chosen.
                                selectedAddress = null;
                                for (int i = 0; i < result.getResult().getResult().size(); i++) {
                                    Result res = items.get(i);
                                    AddressNew address = new AddressNew();
                                    address.setPhone(res.getPhone());
                                    // Maps the server fields onto the model: city area becomes
                                    // neighborhood, number becomes plaque, and body becomes the
                                    // address text. Latitude and longitude are not copied into the
                                    // list rows.
                                    address.setNeighborhood(res.getCityArea());
                                    address.setCity(res.getCity());
                                    address.setUnit(res.getUnitNumber());
                                    address.setPlaque(res.getNumber());
                                    address.setAddress(res.getBody());
                                    address.setId(res.getId());
                                    address.setTitle(res.getTitle());

                                    // A row starts selected only when
                                    // MapsActivity.selectedAddressId equals its id; with a null
                                    // id, every row starts unselected. If several rows share the
                                    // matching id, each is flagged, and the last one becomes
                                    // selectedAddress.
                                    if (MapsActivity.selectedAddressId != null) {
                                        if (MapsActivity.selectedAddressId.equals(res.getId())) {
                                            address.setSelected(true);
                                            selectedAddress = address;
                                        } else {
                                            address.setSelected(false);
                                        }
                                    } else {
                                        address.setSelected(false);
                                    }
                                    addresses.add(address);

                                }
                                // A single notify after the loop redraws all the rebuilt rows at
                                // once.
                                adapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(getActivity(), result.getResult().getStatus().getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.plzCheckNetwork), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Fetches a new token and repeats the request given by code:
     * 1 load, 2 add, 3 delete, 4 edit.
     */
    public void loginAndRetry(final int code, final AddressNew address) {
        // Reads the saved user JSON from preferences, parses it with Gson, and logs in again with
        // the stored cell number and activation code.
        Gson jsonParser = new Gson();
        AppPreferences preferences = new AppPreferences();
        UserObject userObject = jsonParser.fromJson(preferences.getUserObject(getActivity()), UserObject.class);
        addressService.login(userObject.getCellNumber(), userObject.getActivationCode(), new ApiCallback<ApiResponse<GetTokenResult>>() {
            @Override
            public void onCompleted(Exception e, ApiResponse<GetTokenResult> result) {
                // With no response there is no retry; the user sees the network toast and the
                // original action is dropped.
                if (result == null) {
                    Toast.makeText(getActivity(), getString(R.string.plzCheckNetwork), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (result.getHeaders().code() == 200) {
                    if (result.getResult().getStatus().getIsSuccess()) {
                        AppPreferences p = new AppPreferences();
                        // The new token is stored before the retry client is built, because
                        // getInstance reads it back from preferences.
                        p.setLoginToken(getActivity(), result.getResult().getResult().getTokenId());

                        // Only the retried call, and any reload it triggers, use this fresh
                        // client. The addressService field keeps the client it was given in
                        // onCreateView, and later dialogs still send through that field.
                        ApiClient service = ApiClient.getInstance(getActivity(), p.getLoginToken(getActivity()));

                        // Any code other than 1 to 4 refreshes the token and retries nothing.
                        if (code == 1) {
                            loadAddresses(service);
                        } else if (code == 2) {
                            addAddress(service, address);
                        } else if (code == 3) {
                            deleteAddress(service, address);
                        } else if (code == 4) {
                            editAddress(service, address);
                        }


                        Log.i("kk", "login kard");
                    } else {
                        Toast.makeText(getActivity(), result.getResult().getStatus().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    public void onDeleteClicked(AddressNew address) {
        // Deletion always goes through a confirmation dialog first.
        showDeleteDialog(address);
    }

    @Override
    public void onEditClicked(AddressNew address) {
        showEditDialog(address);
    }

    /**
     * Reuses the add layout, filled in with the row's current values; the same three
     * required-field checks apply on submit.
     */
    private void showEditDialog(final AddressNew addressNew) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_add_address, null);
        dialogBuilder.setView(dialogView);
        dialog = dialogBuilder.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final IransansEditText titleInput = (IransansEditText) dialogView.findViewById(R.id.stateEditText);
        final IransansEditText neighborhoodInput = (IransansEditText) dialogView.findViewById(R.id.neighborhoodEditText);
        final IransansEditText plaqueInput = (IransansEditText) dialogView.findViewById(R.id.plaqueEditText);
        final IransansEditText unitInput = (IransansEditText) dialogView.findViewById(R.id.unitEditText);
        final IransansEditText addressInput = (IransansEditText) dialogView.findViewById(R.id.addressEditText);
        final IransansEditText phoneInput = (IransansEditText) dialogView.findViewById(R.id.phoneEditText);

        LinearLayout addAddressLayout = (LinearLayout) dialogView.findViewById(R.id.addAddress);

        titleInput.setText(addressNew.getTitle());
        neighborhoodInput.setText(addressNew.getNeighborhood());
        plaqueInput.setText(addressNew.getPlaque());
        unitInput.setText(addressNew.getUnit());
        addressInput.setText(addressNew.getAddress());
        phoneInput.setText(addressNew.getPhone());

        addAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                if (titleInput.getText().length() > 0) {
                    if (neighborhoodInput.getText().length() > 0) {
                        if (addressInput.getText().length() > 0) {
                            // Builds a fresh AddressNew instead of changing the row in place, and
                            // carries over only the id. The city is the fixed constant and no
                            // coordinates are set, so the edited row on screen changes only when
                            // the reload after a successful edit returns.
                            AddressNew address = new AddressNew();
                            address.setCity("تهران");
                            address.setTitle(titleInput.getMyText());
                            address.setNeighborhood(neighborhoodInput.getMyText());
                            address.setPlaque(plaqueInput.getMyText());
                            address.setUnit(unitInput.getMyText());
                            address.setAddress(addressInput.getMyText());
                            address.setPhone(phoneInput.getMyText());
                            address.setSelected(false);
                            address.setId(addressNew.getId());

                            editAddress(addressService, address);

                        } else {
                            Toast.makeText(getContext(), getActivity().getString(R.string.inputAddressPlz), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getContext(), getActivity().getString(R.string.inputNeighborhoodPlz), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), getActivity().getString(R.string.inputTitlePlz), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    private void showDeleteDialog(final AddressNew addressNew) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_confirmation, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.create();
        // The shown dialog is also stored in the dialog field, so deleteAddress can dismiss it on
        // success.
        final AlertDialog confirmDialog = dialogBuilder.show();
        dialog = confirmDialog;
        confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        IransansButton deleteBtn = (IransansButton) dialogView.findViewById(R.id.yesBtn);
        IranSansTextView confirmationText = (IranSansTextView) dialogView.findViewById(R.id.text);
        IransansButton cancelBtn = (IransansButton) dialogView.findViewById(R.id.noBtn);

        confirmationText.setText(R.string.doUWantToDeleteAddress);

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The yes button does not close the dialog itself; the dialog stays open until the
                // delete succeeds or the user presses no.
                deleteAddress(addressService, addressNew);
            }
        });


        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
            }
        });
    }

    /**
     * Sends only the address id. After a re-login it retries with code 3 and the same address.
     */
    private void deleteAddress(final ApiClient service, final AddressNew addressNew) {

        service.deleteAddress(addressNew.getId(), new ApiCallback<ApiResponse<DeleteResult>>() {
            @Override
            public void onCompleted(Exception e, ApiResponse<DeleteResult> result) {
                if (result != null) {
                    if (result.getHeaders().code() == 401) {
                        loginAndRetry(3, addressNew);
                    } else {
                        if (result.getHeaders().code() == 200) {
                            // login
                            if (result.getResult().getStatus().getStatusCode() == 16) {
                                loginAndRetry(3, addressNew);
                            } else if (result.getResult().getStatus().getIsSuccess()) {
                                // On success the list is cleared and reloaded, the confirmation
                                // dialog is closed, and the server's message is shown.
                                addresses.clear();
                                adapter.notifyDataSetChanged();
                                loadAddresses(service);
                                dialog.dismiss();
                                Toast.makeText(getActivity(), result.getResult().getStatus().getMessage(), Toast.LENGTH_SHORT).show();


                            } else {
                                Toast.makeText(getActivity(), result.getResult().getStatus().getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // A null response shows the checkConnection string here, whereas load and add
                    // show plzCheckNetwork.
                    Toast.makeText(getActivity(), getString(R.string.checkConnection), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sends the rebuilt address, id included, and reads the reply as a DeleteResult, checking the
     * same status code, success flag and message. After a re-login it retries with code 4.
     */
    private void editAddress(final ApiClient service, final AddressNew addressNew) {
        service.editAddress(addressNew, new ApiCallback<ApiResponse<DeleteResult>>() {
            @Override
            public void onCompleted(Exception e, ApiResponse<DeleteResult> result) {
                if (result != null) {
                    if (result.getHeaders().code() == 401) {
                        loginAndRetry(4, addressNew);
                    } else {
                        if (result.getHeaders().code() == 200) {
                            // login
                            if (result.getResult().getStatus().getStatusCode() == 16) {
                                loginAndRetry(4, addressNew);
                            } else if (result.getResult().getStatus().getIsSuccess()) {
                                // On success the edit follows the same path as a delete: clear,
                                // reload, dismiss the dialog, and show the server message.
                                addresses.clear();
                                adapter.notifyDataSetChanged();
                                loadAddresses(service);
                                dialog.dismiss();
                                Toast.makeText(getActivity(), result.getResult().getStatus().getMessage(), Toast.LENGTH_SHORT).show();


                            } else {
                                Toast.makeText(getActivity(), result.getResult().getStatus().getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.checkConnection), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
