/*
 * Wraps each server call in one method that names the HTTP method, path, body and reply type and
 * passes them to send. request builds the Ion call: base address plus path, the Token header when
 * a token is present, then a JSON body. send parses the reply into the given type and wraps
 * headers and body in an ApiResponse, or passes null when no response came. Simple bodies are
 * built by fields as string maps, which Gson writes as JSON objects.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.koushikdutta.ion.future.ResponseFuture;
import com.norrivex.zavosh.sepita.R;
import com.norrivex.zavosh.sepita.model.ActivationResult;
import com.norrivex.zavosh.sepita.model.AddressNew;
import com.norrivex.zavosh.sepita.model.CancelResultNew;
import com.norrivex.zavosh.sepita.model.DiscountResultWithStatus;
import com.norrivex.zavosh.sepita.model.GetRateResult;
import com.norrivex.zavosh.sepita.model.GetTokenResult;
import com.norrivex.zavosh.sepita.model.PostOrderCommentRequst;
import com.norrivex.zavosh.sepita.model.ProfileRequest;
import com.norrivex.zavosh.sepita.model.ServiceDetailResultWithStaus;
import com.norrivex.zavosh.sepita.model.ShareTextResult;
import com.norrivex.zavosh.sepita.model.serverResult.DateAndTimeResult.DateAndTimeResult;
import com.norrivex.zavosh.sepita.model.serverResult.DeletResult.DeleteResult;
import com.norrivex.zavosh.sepita.model.serverResult.GetPrice.GetPriceResult;
import com.norrivex.zavosh.sepita.model.serverResult.GetPrice.GetPrice_sender;
import com.norrivex.zavosh.sepita.model.serverResult.HomeServiceResult;
import com.norrivex.zavosh.sepita.model.serverResult.LastVersionResult.LastVersionResult;
import com.norrivex.zavosh.sepita.model.serverResult.PostOrderResultNew;
import com.norrivex.zavosh.sepita.model.serverResult.PostTypeResult;
import com.norrivex.zavosh.sepita.model.serverResult.UpdateResult.UpdateResult;
import com.norrivex.zavosh.sepita.model.serverResult.about_us.AboutUsResult;
import com.norrivex.zavosh.sepita.model.serverResult.addAddress.AddAddressResult;
import com.norrivex.zavosh.sepita.model.serverResult.checkOrder.CheckOrder;
import com.norrivex.zavosh.sepita.model.serverResult.editProfileResult.EditProfileResult;
import com.norrivex.zavosh.sepita.model.serverResult.getAddCredit.GetAddCreditResult;
import com.norrivex.zavosh.sepita.model.serverResult.getAddress.GetAddressResult;
import com.norrivex.zavosh.sepita.model.serverResult.getAddressOnMap.GetAddressOnMapResult;
import com.norrivex.zavosh.sepita.model.serverResult.getCarWashOneResult.GetCarWashOneResult;
import com.norrivex.zavosh.sepita.model.serverResult.getPaymentType.PaymentTypeResult;
import com.norrivex.zavosh.sepita.model.serverResult.menuInfoResult.MenuInfoResult;
import com.norrivex.zavosh.sepita.model.serverResult.orderDetailResult.OrderDetailResultNew;
import com.norrivex.zavosh.sepita.model.serverResult.orderListResult.OrderListResult;
import com.norrivex.zavosh.sepita.model.serverResult.profileGet.ProfileGetResult;
import com.norrivex.zavosh.sepita.model.serverResult.registerResult.RegisterResult;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The server's calls, one method each. Requests go with Ion to the address in R.string.server_url,
 * carrying the login token this client was built with in the "Token" header, and each callback
 * gets the status code and the parsed body on the main thread.
 */
public class ApiClient {

    /**
     * Used for Ion, for the server address string and for the device preferences.
     */
    private final Context context;
    /**
     * Fixed at construction; null means requests go without a Token header.
     */
    private final String token;

    /**
     * Private, so clients come only from the two getInstance methods.
     */
    private ApiClient(Context context, String token) {
        this.context = context;
        this.token = token;
    }

    /**
     * A client with the login token stored at this moment.
     */
    public static ApiClient getInstance(Context context) {
        // Reads the stored token now, so a client made before login keeps sending whatever was
        // stored then; build a new client after login.
        return new ApiClient(context, new AppPreferences().getLoginToken(context));
    }

    /**
     * Uses the given token as it is; passing null sends requests without a Token header.
     */
    public static ApiClient getInstance(Context context, String token) {
        return new ApiClient(context, token);
    }

    /**
     * This installation's id, made once and kept in the app's preferences.
     */
    public String getDeviceId() {
        SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        String deviceId = preferences.getString("deviceId", null);
        // First call only: a random UUID is made and saved with apply, which writes in the
        // background; later calls read it back until the app's data is cleared.
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            preferences.edit().putString("deviceId", deviceId).apply();
        }
        return deviceId;
    }

    //========================================================
    // Start, sign-up and login
    //========================================================

    public void getLastVersion(ApiCallback<ApiResponse<LastVersionResult>> callback) {
        // Sent with no body; the Token header still goes if this client has one.
        send("GET", "api/version", null, new TypeToken<LastVersionResult>() { }, callback);
    }

    public void register(String fullName, String cellNumber, String introducerCode, ApiCallback<ApiResponse<RegisterResult>> callback) {
        // The body is a JSON object with keys fullName, cellNumber and introducerCode; the reply's
        // tokenId is the kind of value the activation calls send under the same key.
        send("POST", "api/register", fields("fullName", fullName, "cellNumber", cellNumber, "introducerCode", introducerCode),
                new TypeToken<RegisterResult>() { }, callback);
    }

    public void verifyActivationCode(String tempToken, String code, String androidId, String deviceId, String platform,
                                     String sdkVersion, ApiCallback<ApiResponse<ActivationResult>> callback) {
        // Sends the temporary token under tokenId together with the code and the device fields;
        // the caller supplies every device value, and getDeviceId is one source for deviceId.
        send("POST", "api/activation/verify", fields("tokenId", tempToken, "code", code, "androidId", androidId,
                "deviceId", deviceId, "platform", platform, "sdkVersion", sdkVersion), new TypeToken<ActivationResult>() { }, callback);
    }

    public void resendActivationCode(String tempToken, ApiCallback<ApiResponse<ActivationResult>> callback) {
        // Only the temporary token is sent, under tokenId.
        send("POST", "api/activation/resend", fields("tokenId", tempToken), new TypeToken<ActivationResult>() { }, callback);
    }

    /**
     * Forgotten password: the server sends a new code to a registered phone.
     */
    public void registerPhone(String cellNumber, String androidId, String deviceId, String platform, String sdkVersion,
                              ApiCallback<ApiResponse<ActivationResult>> callback) {
        // The same device fields as activation, but keyed by phone number instead of a temporary
        // token.
        send("POST", "api/password/forgot", fields("cellNumber", cellNumber, "androidId", androidId, "deviceId", deviceId,
                "platform", platform, "sdkVersion", sdkVersion), new TypeToken<ActivationResult>() { }, callback);
    }

    /**
     * Logs in with a phone and its code and answers with a fresh login token.
     */
    public void login(String cellNumber, String activationCode, ApiCallback<ApiResponse<GetTokenResult>> callback) {
        // Sends phone and code; the GetTokenResult reply is parsed but nothing here stores it, so
        // the caller must save the token and make a new client.
        send("POST", "api/token", fields("cellNumber", cellNumber, "activationCode", activationCode),
                new TypeToken<GetTokenResult>() { }, callback);
    }

    public void logout(ApiCallback<ApiResponse<ShareTextResult>> callback) {
        // POST with no body; only the Token header goes with it.
        send("POST", "api/logout", null, new TypeToken<ShareTextResult>() { }, callback);
    }

    //========================================================
    // Home and drawer
    //========================================================

    public void getHomeServices(ApiCallback<ApiResponse<HomeServiceResult>> callback) {
        send("GET", "api/services", null, new TypeToken<HomeServiceResult>() { }, callback);
    }

    /**
     * Hands the callback the body alone, or null when no usable answer came.
     */
    public void getMenuInfo(ApiCallback<MenuInfoResult> callback) {
        // Unlike the other calls it skips withResponse, so no headers or status code reach the
        // callback, and a failed request or parse gives an exception with a null body.
        request("GET", "api/menu", null).as(new TypeToken<MenuInfoResult>() { }).setCallback(callback::onCompleted);
    }

    public void getRate(ApiCallback<ApiResponse<GetRateResult>> callback) {
        send("GET", "api/rate", null, new TypeToken<GetRateResult>() { }, callback);
    }

    public void postOrderComment(PostOrderCommentRequst comment, ApiCallback<ApiResponse<ShareTextResult>> callback) {
        // Same path as getRate, told apart only by the method: GET reads, POST sends the comment,
        // which Gson writes from its fields.
        send("POST", "api/rate", comment, new TypeToken<ShareTextResult>() { }, callback);
    }

    public void shareText(ApiCallback<ApiResponse<ShareTextResult>> callback) {
        send("GET", "api/share", null, new TypeToken<ShareTextResult>() { }, callback);
    }

    //========================================================
    // Addresses
    //========================================================

    public void getAddresses(ApiCallback<ApiResponse<GetAddressResult>> callback) {
        send("GET", "api/addresses", null, new TypeToken<GetAddressResult>() { }, callback);
    }

    public void getAddressesOnMap(ApiCallback<ApiResponse<GetAddressOnMapResult>> callback) {
        // A separate path from getAddresses; its reply has coordinates instead of address parts.
        send("GET", "api/addresses/map", null, new TypeToken<GetAddressOnMapResult>() { }, callback);
    }

    public void addAddress(AddressNew address, ApiCallback<ApiResponse<AddAddressResult>> callback) {
        // The AddressNew object is written by Gson, so its field names become the JSON keys.
        send("POST", "api/addresses", address, new TypeToken<AddAddressResult>() { }, callback);
    }

    public void editAddress(AddressNew address, ApiCallback<ApiResponse<DeleteResult>> callback) {
        // Edit uses POST on its own path, and its reply is read as DeleteResult.
        send("POST", "api/addresses/edit", address, new TypeToken<DeleteResult>() { }, callback);
    }

    public void deleteAddress(String addressId, ApiCallback<ApiResponse<DeleteResult>> callback) {
        // Only the id is sent, under the key id.
        send("POST", "api/addresses/delete", fields("id", addressId), new TypeToken<DeleteResult>() { }, callback);
    }

    //========================================================
    // Placing an order
    //========================================================

    public void getServiceDetails(String serviceId, ApiCallback<ApiResponse<ServiceDetailResultWithStaus>> callback) {
        // The id is joined to the path as given; for serviceId 7 the path becomes
        // api/services/details?serviceId=7 after the server address.
        send("GET", "api/services/details?serviceId=" + serviceId, null, new TypeToken<ServiceDetailResultWithStaus>() { }, callback);
    }

    public void fetchCarWashServices(ApiCallback<ApiResponse<GetCarWashOneResult>> callback) {
        send("GET", "api/carwash", null, new TypeToken<GetCarWashOneResult>() { }, callback);
    }

    public void getDateAndTime(String id, ApiCallback<ApiResponse<DateAndTimeResult>> callback) {
        // Same pattern: id 3 gives api/dates?id=3.
        send("GET", "api/dates?id=" + id, null, new TypeToken<DateAndTimeResult>() { }, callback);
    }

    public void getPrice(GetPrice_sender details, ApiCallback<ApiResponse<GetPriceResult>> callback) {
        // GetPrice_sender is written to JSON by Gson, so its field names are the keys.
        send("POST", "api/price", details, new TypeToken<GetPriceResult>() { }, callback);
    }

    public void checkDiscountCode(String code, ApiCallback<ApiResponse<DiscountResultWithStatus>> callback) {
        // Only the code is sent, under the key code.
        send("POST", "api/discount", fields("code", code), new TypeToken<DiscountResultWithStatus>() { }, callback);
    }

    /**
     * Posts an order given as JSON.
     */
    public void postOrder(String order, ApiCallback<ApiResponse<PostOrderResultNew>> callback) {
        // A String body goes out as written with a JSON content type, so the caller must pass
        // well-formed JSON.
        send("POST", "api/orders", order, new TypeToken<PostOrderResultNew>() { }, callback);
    }

    //========================================================
    // Orders
    //========================================================

    public void getOrders(String page, ApiCallback<ApiResponse<OrderListResult>> callback) {
        // page is text joined to the query, so page "2" requests api/orders?page=2.
        send("GET", "api/orders?page=" + page, null, new TypeToken<OrderListResult>() { }, callback);
    }

    public void getOrderDetails(String orderId, ApiCallback<ApiResponse<OrderDetailResultNew>> callback) {
        // The order id goes in the query under the name id.
        send("GET", "api/orders/detail?id=" + orderId, null, new TypeToken<OrderDetailResultNew>() { }, callback);
    }

    public void cancelOrder(String orderId, ApiCallback<ApiResponse<CancelResultNew>> callback) {
        // The key is orderId here, whereas getOrderDetails sends the same id under id.
        send("POST", "api/orders/cancel", fields("orderId", orderId), new TypeToken<CancelResultNew>() { }, callback);
    }

    public void updateOrder(String orderId, String duration, ApiCallback<ApiResponse<UpdateResult>> callback) {
        // duration goes as a string next to orderId.
        send("POST", "api/orders/time", fields("orderId", orderId, "duration", duration), new TypeToken<UpdateResult>() { }, callback);
    }

    public void checkOrder(String orderCode, ApiCallback<ApiResponse<CheckOrder>> callback) {
        // Looks the order up by its code, not its id; the CheckOrder reply says whether someone is
        // assigned.
        send("GET", "api/orders/check?orderCode=" + orderCode, null, new TypeToken<CheckOrder>() { }, callback);
    }

    public void getPaymentTypes(ApiCallback<ApiResponse<PaymentTypeResult>> callback) {
        send("GET", "api/payment/types", null, new TypeToken<PaymentTypeResult>() { }, callback);
    }

    public void submitPayment(String paymentTypeId, String orderCode, ApiCallback<ApiResponse<PostTypeResult>> callback) {
        // Keys paymentTypeId and orderCode; the order is named by its code here.
        send("POST", "api/payment", fields("paymentTypeId", paymentTypeId, "orderCode", orderCode), new TypeToken<PostTypeResult>() { }, callback);
    }

    //========================================================
    // Credit, profile, support, about us
    //========================================================

    public void fetchAddCredit(ApiCallback<ApiResponse<GetAddCreditResult>> callback) {
        send("GET", "api/credit", null, new TypeToken<GetAddCreditResult>() { }, callback);
    }

    public void getProfile(ApiCallback<ApiResponse<ProfileGetResult>> callback) {
        send("GET", "api/profile", null, new TypeToken<ProfileGetResult>() { }, callback);
    }

    public void editProfile(ProfileRequest profile, ApiCallback<ApiResponse<EditProfileResult>> callback) {
        // Saves with POST on the same path that getProfile reads with GET; ProfileRequest's fields
        // become the JSON keys.
        send("POST", "api/profile", profile, new TypeToken<EditProfileResult>() { }, callback);
    }

    /**
     * Sends a support message given as JSON.
     */
    public void sendMessage(String message, ApiCallback<ApiResponse<ShareTextResult>> callback) {
        // Like postOrder, the message must already be JSON text.
        send("POST", "api/messages", message, new TypeToken<ShareTextResult>() { }, callback);
    }

    public void getAboutUs(ApiCallback<ApiResponse<AboutUsResult>> callback) {
        send("GET", "api/about", null, new TypeToken<AboutUsResult>() { }, callback);
    }

    //========================================================
    // Requests
    //========================================================

    private static Map<String, String> fields(String... namesAndValues) {
        // Pairs are read two at a time: fields("a", "1", "b", "2") gives {a=1, b=2}. A repeated
        // name keeps its last value, null values are stored as they are, and an odd count throws
        // ArrayIndexOutOfBoundsException on the last name.
        Map<String, String> fields = new HashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2)
            fields.put(namesAndValues[i], namesAndValues[i + 1]);
        return fields;
    }

    /**
     * Starts a request with the token header and a JSON body: a String is sent as it is, any
     * other object as Gson writes it.
     */
    private Builders.Any.F request(String method, String path, Object body) {
        // The path is appended to the server_url string with no separator added, so the slash
        // between them has to come from the resource value.
        Builders.Any.B builder = Ion.with(context).load(method, context.getString(R.string.server_url) + path);
        // A null token leaves the header off instead of sending an empty one.
        if (token != null)
            builder.setHeader("Token", token);
        // Checked before the general case, because Gson would write a String as a quoted JSON
        // string rather than as the raw text.
        if (body instanceof String)
            return builder.setHeader("Content-Type", "application/json").setStringBody((String) body);
        if (body != null)
            return builder.setJsonPojoBody(body);
        // No body: returns the builder with only the headers set, which is what the GET calls
        // need.
        return builder;
    }

    private <T> void send(String method, String path, Object body, TypeToken<T> type, ApiCallback<ApiResponse<T>> callback) {
        // The TypeToken keeps the generic type at run time, so Ion's Gson can parse the body into
        // T.
        ResponseFuture<T> future = request(method, path, body).as(type);
        // withResponse exposes the headers next to the result. When there is no response or no
        // headers, the callback gets the exception and null; otherwise it gets an ApiResponse of
        // headers and result, where the result may still be null after a parse error.
        future.withResponse().setCallback((e, response) -> callback.onCompleted(e,
                response == null || response.getHeaders() == null ? null : new ApiResponse<>(response.getHeaders(), response.getResult())));
    }
}
