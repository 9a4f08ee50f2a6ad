/*
 * Wraps two synchronous Retrofit REST services, one for the main server (`mmsService`) and one for
 * the push API (`pushApiService`), both built on one `OkHttpClient` with a 60-second read timeout.
 * Each public method calls one endpoint, catches `RetrofitError` and returns a response object
 * carrying a status code or message instead of throwing. Every HTTP response, from either service,
 * passes through `InterceptingOkClient`, which refreshes the shared `serverTime` from the
 * response's Date header. `getLicenseStatus` and `activate` then copy `serverTime` into their
 * results. `getFaqs` also reads and writes a stored FAQ date and a cached FAQ list in Paper
 * storage, so a download only happens when the server reports a newer date.
 */
package com.melnozo.mymobilesecurity.network;

import android.text.TextUtils;

import com.melnozo.mymobilesecurity.controller.LogController;
import com.melnozo.mymobilesecurity.model.Activation;
import com.melnozo.mymobilesecurity.model.AppReport;
import com.melnozo.mymobilesecurity.model.AppReportResponse;
import com.melnozo.mymobilesecurity.model.FaqRequest;
import com.melnozo.mymobilesecurity.model.FaqResponse;
import com.melnozo.mymobilesecurity.model.FaqResponseDate;
import com.melnozo.mymobilesecurity.model.LicenseStatusRequest;
import com.melnozo.mymobilesecurity.model.LicenseStatusResponse;
import com.melnozo.mymobilesecurity.model.Order;
import com.melnozo.mymobilesecurity.model.PushInfo;
import com.melnozo.mymobilesecurity.model.PushResponse;
import com.melnozo.mymobilesecurity.model.RegisterPush;
import com.melnozo.mymobilesecurity.model.RegisterUserRequest;
import com.melnozo.mymobilesecurity.model.RegisterUserResponse;
import com.melnozo.mymobilesecurity.model.ServerResponse;
import com.melnozo.mymobilesecurity.model.ServerResponsePushApi;
import com.melnozo.mymobilesecurity.model.inapp.PrepareTxResponse;
import com.melnozo.mymobilesecurity.model.inapp.SkuListResponse;
import com.melnozo.mymobilesecurity.preferences.GeneralPreferencesHelper;
import com.melnozo.mymobilesecurity.preferences.PaperStorage;
import com.squareup.okhttp.OkHttpClient;

import io.paperdb.Paper;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.OkClient;
import retrofit.client.Request;
import retrofit.client.Response;

import timber.log.Timber;

public class NetworkApi {

    /**
     * Constants
     */
    public static final int CLIENT_TYPE_ANDROID = 0;
    /**
     * Main-server calls send `API_VERSION` as a request parameter; push API calls send
     * `PUSH_API_VERSION` instead.
     */
    public static final String API_VERSION = "3";
    public static final int PUSH_API_VERSION = 1;

    public final MMSApiService pushApiService;
    public final MMSService mmsService;
    /**
     * Epoch milliseconds written by `InterceptingOkClient` after each response; it stays 0 until
     * the first response arrives.
     */
    public long serverTime = 0;

    public NetworkApi(String serverApi, String pushApi) {
        System.out.println("serverApi = " + serverApi);
        // Both adapters share this client, so the read timeout applies to both services; each
        // adapter gets its own interceptor, but both write this instance's `serverTime`.
        OkHttpClient httpClient = new OkHttpClient();
        httpClient.setReadTimeout(60000, TimeUnit.MILLISECONDS);

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setClient(new InterceptingOkClient(httpClient))
                .setEndpoint(serverApi)
                .setLogLevel(RestAdapter.LogLevel.NONE).build();

        RestAdapter pushApiRestAdapter = new RestAdapter.Builder()
                .setClient(new InterceptingOkClient(httpClient))
                .setEndpoint(pushApi)
                .setLogLevel(RestAdapter.LogLevel.NONE).build();

        // The created proxies run calls synchronously on the calling thread and report any failure
        // as `RetrofitError`, which every method below catches.
        mmsService = restAdapter.create(MMSService.class);
        pushApiService = pushApiRestAdapter.create(MMSApiService.class);
    }

    @SuppressWarnings("WeakerAccess")
    public PrepareTxResponse prepareTx(String deviceId, String packageName, String deviceToken, int clientType,
                                       String signature) {

        // This default object is returned only when the call fails: it gets status code 200 and
        // the error message as its optional description.
        PrepareTxResponse prepareTxResponse = new PrepareTxResponse();
        try {
            prepareTxResponse = mmsService.prepareTx(deviceId, packageName, deviceToken, clientType, API_VERSION,
                    signature);
            return prepareTxResponse;
        } catch (RetrofitError error) {
            prepareTxResponse.setStatusCode(200);

            prepareTxResponse.setOptionalDescription(error.getMessage());

            LogController.log(error.getMessage());
            Timber.i("prepare server response: " + prepareTxResponse);
            return prepareTxResponse;
        }
    }

    @SuppressWarnings("WeakerAccess")
    public ServerResponse processTx(String deviceId, String tx, String signature) {
        // Same failure pattern as `prepareTx`; the response is logged on both the success and the
        // failure path.
        ServerResponse serverResponse = new ServerResponse();
        try {
            serverResponse = mmsService.processTx(deviceId, tx, signature, API_VERSION);
        } catch (RetrofitError error) {
            LogController.loge(error.getMessage());
            serverResponse.setStatusCode(200);
            serverResponse.setOptionalDescription(error.getMessage());
        }
        Timber.i("processTx server response: " + serverResponse);
        return serverResponse;
    }

    /**
     * Register a new push subscriber on server
     */
    @SuppressWarnings("WeakerAccess")
    @Deprecated
    public boolean registerPushClientOnServer(PushInfo pushInfo) throws RetrofitError {
        // Sends `PushInfo` to the main server rather than the push API; on any `RetrofitError` the
        // error is logged and false is returned, so callers only see the boolean.
        try {
            mmsService.registerPushClient(pushInfo);
            return true;
        } catch (RetrofitError error) {
            Timber.e(error.getMessage());
            LogController.loge(error.getMessage());
            return false;
        }
    }

    @SuppressWarnings("WeakerAccess")
    public ServerResponse verifyTxSignature(String deviceId, String signature, String serializedData) {
        ServerResponse response = new ServerResponse();
        try {
            response = mmsService.verifyTxSignature(deviceId, signature, serializedData, API_VERSION);
        } catch (RetrofitError error) {
            LogController.loge(error.getMessage());
            response.setStatusCode(200);
            response.setOptionalDescription(error.getMessage());
        }
        Timber.i("verifyTxSignature server response: " + response);
        return response;
    }

    /**
     * Send push notification result
     */
    @SuppressWarnings("WeakerAccess")
    @Deprecated
    public ServerResponse sendPushResult(String serializedData, String signature, String givenPin,
                                         String action, String actionContext, String simChangeNumber, String PCLockUseraccount, String deviceStatus) {

        // The nine form values go to the main server unchanged; a failure produces status 200 with
        // the error text, as in `processTx`.
        ServerResponse serverResponse = new ServerResponse();
        try {
            serverResponse = mmsService.sendPushResult(serializedData, signature, givenPin, action, actionContext,
                    simChangeNumber, PCLockUseraccount, deviceStatus, API_VERSION);
        } catch (RetrofitError error) {
            LogController.loge(error.getMessage());
            serverResponse.setStatusCode(200);
            serverResponse.setOptionalDescription(error.getMessage());
        }
        Timber.i("sendPushResult server response: " + serverResponse);
        return serverResponse;
    }


    @SuppressWarnings("WeakerAccess")
    public LicenseStatusResponse getLicenseStatus(LicenseStatusRequest request) {
        // `serverTime` is copied in only on success; the value comes from the Date header the
        // interceptor parsed before Retrofit converted this response.
        LicenseStatusResponse licenseStatusResponse = new LicenseStatusResponse();
        try {
            licenseStatusResponse = mmsService.getStatus(request);
            licenseStatusResponse.setServerTime(this.serverTime);
        } catch (RetrofitError error) {
            LogController.loge(error.getMessage());
            // `NETWORK` means no HTTP response was obtained (for example, no connection or a
            // timeout) and maps to 500; an HTTP error status, conversion or unexpected failure
            // maps to 200.
            if (error.getKind().equals(RetrofitError.Kind.NETWORK)) {
                licenseStatusResponse.setStatusCode(500);
            } else {
                licenseStatusResponse.setStatusCode(200);
            }
        }
        return licenseStatusResponse;
    }

    @SuppressWarnings("WeakerAccess")
    public SkuListResponse getInAppProducts(String deviceId, String packageName, String deviceToken) {
        try {
            // Unlike the other calls, a failure returns null, so callers must check for null
            // before using the SKU list.
            return mmsService.getInAppProducts(deviceId, packageName, deviceToken, API_VERSION);
        } catch (RetrofitError e) {
            LogController.log(e.getMessage());
            return null;
        }
    }

    @SuppressWarnings("WeakerAccess")
    public Activation activate(Order order) {
        Timber.d("activate with order: " + order);
        Activation activationResponse = new Activation();

        // A null order or an order without an id never reaches the server and yields status 400;
        // `TextUtils.isEmpty` also treats a null id as empty.
        if (order == null || TextUtils.isEmpty(order.getOrderId())) {
            activationResponse.setStatusCode(400);
        } else {
            try {
                activationResponse = mmsService.activate(order);
                // As in `getLicenseStatus`, the server time is attached only to a successful
                // response.
                activationResponse.setServerTime(serverTime);
            } catch (RetrofitError e) {
                LogController.loge(e.getMessage());
                if (e.getKind().equals(RetrofitError.Kind.NETWORK)) {
                    activationResponse.setStatusCode(500);
                } else {
                    activationResponse.setStatusCode(200);
                }
            }
        }
        Timber.d("activate ->: " + activationResponse);
        return activationResponse;
    }

    @SuppressWarnings("WeakerAccess")
    public AppReportResponse reportApp(AppReport appReport) {
        AppReportResponse appReportResponse = new AppReportResponse();
        try {
            appReportResponse = mmsService.reportApp(appReport);
        } catch (RetrofitError error) {
            LogController.loge(error.getMessage());

            // Network failures and other failures are mapped to the two `AppReportResponse`
            // constants, so callers can tell "no internet" apart from a server error.
            if (error.getKind().equals(RetrofitError.Kind.NETWORK)) {
                appReportResponse.setStatusCode(AppReportResponse.APP_REPORT_RESPONSE_NO_INTERNET);
            } else {
                appReportResponse.setStatusCode(AppReportResponse.APP_REPORT_RESPONSE_SERVER_ERROR);
            }
        }

        return appReportResponse;
    }

    @SuppressWarnings("WeakerAccess")
    public FaqResponse getFaqs(FaqRequest request, GeneralPreferencesHelper generalPreferencesHelper) {

        FaqResponse response = new FaqResponse();
        try {
            // Two requests at most: first the remote FAQ date as a `yyyyMMdd` string, then the
            // full list only if that date is strictly newer than the stored one.
            FaqResponseDate reponseDate = mmsService.getFaqDate(request);
            Timber.d("faqDate: " + reponseDate.getDate());
            Date fromRemoteServer = new SimpleDateFormat("yyyyMMdd").parse(reponseDate.getDate());
            String lastUpdate = generalPreferencesHelper.getLastFaqUpdate();

            if (lastUpdate != null) {
                Date databaseDate = new SimpleDateFormat("yyyyMMdd").parse(lastUpdate);

                // Equal dates count as not newer; for example, a stored date equal to the remote
                // one reads the cached list and makes no second request.
                if (fromRemoteServer.after(databaseDate)) {
                    response = mmsService.getFaq(request);
                    // The stored date and the cached list are updated together, so the next call
                    // compares against the date of the list held in Paper.
                    generalPreferencesHelper.setLastFaqUpdate(reponseDate.getDate());
                    Paper.book().write(PaperStorage.FAQ_LIST, response);

                } else {
                    response = Paper.book().read(PaperStorage.FAQ_LIST);
                }

            } else {
                // With no stored date the list is always downloaded, and the first stored date is
                // set from the server.
                response = mmsService.getFaq(request);
                generalPreferencesHelper.setLastFaqUpdate(reponseDate.getDate());
                Paper.book().write(PaperStorage.FAQ_LIST, response);
            }

        } catch (RetrofitError error) {
            LogController.loge(error.getMessage());

            // The status is set on whichever `FaqResponse` the variable holds; when `getFaq`
            // itself fails, that is still the freshly constructed one.
            if (error.getKind().equals(RetrofitError.Kind.NETWORK)) {
                response.getFaqDetails().setStatus(FaqResponse.FaqDetails.FAQ_RESPONSE_NO_INTERNET);
            } else {
                response.getFaqDetails().setStatus(FaqResponse.FaqDetails.FAQ_RESPONSE_SERVER_ERROR);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return response;
    }

    @SuppressWarnings("WeakerAccess")
    public ServerResponsePushApi sendSimChangeMessagePushResponse(String serialNumber, String name, String simChangeNumber) {
        ServerResponsePushApi serverResponse = new ServerResponsePushApi();
        try {
            // On failure only the message is set, so the status code keeps whatever default
            // `ServerResponsePushApi` gives it.
            serverResponse = pushApiService.simchange(PUSH_API_VERSION, serialNumber, 0, name, simChangeNumber);
        } catch (RetrofitError error) {
            serverResponse.setMessage(error.getMessage());
        }
        return serverResponse;
    }

    @SuppressWarnings("WeakerAccess")
    public ServerResponsePushApi sendPushResponse(String pushToken, int pushAction, int status) {
        ServerResponsePushApi serverResponse = new ServerResponsePushApi();
        try {
            // The push token, action and status travel in a `PushResponse` body, together with
            // `PUSH_API_VERSION`.
            PushResponse pushResponse = new PushResponse(PUSH_API_VERSION, pushAction, pushToken, status);
            serverResponse = pushApiService.response(pushResponse);
        } catch (RetrofitError error) {
            serverResponse.setMessage(error.getMessage());
        }
        return serverResponse;
    }

    @SuppressWarnings("WeakerAccess")
    public ServerResponsePushApi sendLocation(String pushToken, int pushAction, int status, String latitude,
                                              String longitude, String provider, String accuracy) {
        ServerResponsePushApi serverResponse = new ServerResponsePushApi();
        try {

            ServerResponse response = pushApiService.location(PUSH_API_VERSION, pushAction, pushToken, status, latitude, longitude, provider, accuracy);
            // The location endpoint returns a `ServerResponse`, so its status code and optional
            // description are copied into a push-API response to give callers one result type.
            serverResponse.statusCode = response.getStatusCode();
            serverResponse.setMessage(response.getOptionalDescription());
        } catch (RetrofitError error) {
            serverResponse.setMessage(error.getMessage());
        }
        return serverResponse;
    }

    @SuppressWarnings("WeakerAccess")
    public boolean registerPushClientOnServer(RegisterPush pushInfo) throws RetrofitError {
        try {
            pushApiService.registerPushClient(pushInfo);
            return true;
        } catch (RetrofitError error) {
            Timber.e(error.getMessage());
            // `Timber` gets the message even when it is null, but `LogController.loge` is only
            // called with a non-null message.
            if (error.getMessage() != null) {
                LogController.loge(error.getMessage());
            }
            return false;
        }
    }

    @SuppressWarnings("WeakerAccess")
    public RegisterUserResponse registerUser(RegisterUserRequest request) {
        RegisterUserResponse response = new RegisterUserResponse();
        try {
            response = mmsService.registerUser(request);
        } catch (RetrofitError error) {
            LogController.loge(error.getMessage());
            // On failure the response code is 200 and the error text goes into the error message.
            response.setResponseCode(200);
            response.setErrorMessage(error.getMessage());
        }
        return response;
    }

    @SuppressWarnings("WeakerAccess")
    public boolean isUserRegistered(String serialNumber) {
        boolean result = false;
        try {
            ServerResponsePushApi serverResponse = pushApiService.isUserRegistered(serialNumber, PUSH_API_VERSION);

            serverResponse.getMessage();
            int code = serverResponse.getStatusCode();

            // Only status code 10 counts as registered; any other code, or any `RetrofitError`
            // (ignored below), yields false.
            if (code == 10) {
                result = true;
            }

        } catch (RetrofitError error) {
        }
        return result;
    }

    /**
     * An inner class rather than a static one, so each instance writes the `serverTime` of the
     * `NetworkApi` that created it.
     */
    public class InterceptingOkClient extends OkClient {

        public InterceptingOkClient(OkHttpClient httpClient) {
            super(httpClient);
        }

        @Override
        public Response execute(Request request) throws IOException {
            // An `IOException` thrown here propagates, and Retrofit reports it to the callers
            // above as a `NETWORK` `RetrofitError`.
            Response response = super.execute(request);

            try {
                // take the server time from the first header whose name contains "Date"
                for (Header header : response.getHeaders()) {
                    // The header name match is a case-sensitive substring test, and only the first
                    // matching header is parsed; when no header matches, `serverTime` keeps its
                    // previous value.
                    if (header.getName().contains("Date")) {
                        Date d = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss").parse(header.getValue());
                        NetworkApi.this.serverTime = d.getTime();
                        break;
                    }
                }
            } catch (Exception e) {
                // Any parsing failure falls back to the device clock, so `serverTime` is still
                // updated for this response.
                NetworkApi.this.serverTime = System.currentTimeMillis();
            }
            return response;
        }
    }
}
