/*
 * Declares the Retrofit endpoints for activation, FAQ retrieval, license status, in-app purchases,
 * user registration, push acknowledgement and app reports. Methods return the converted reply
 * directly, so each call blocks its thread until the server answers. The purchase endpoints carry
 * related data: GetSKUList returns product ids, prepareTx takes one SKU with its price in micros
 * and currency, and ProcessTx and VerifyTxSignature take a receipt with a developer payload. Body
 * methods send a converted object, while form-encoded methods send named fields.
 */
package com.melnozo.mymobilesecurity.network;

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
import com.melnozo.mymobilesecurity.model.RegisterUserRequest;
import com.melnozo.mymobilesecurity.model.RegisterUserResponse;
import com.melnozo.mymobilesecurity.model.ServerResponse;
import com.melnozo.mymobilesecurity.model.inapp.PrepareTxResponse;
import com.melnozo.mymobilesecurity.model.inapp.SkuListResponse;

import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Headers;
import retrofit.http.POST;

public interface MMSService {

	/**
	 * Connection: Close asks the server to close the socket after this reply instead of keeping it
	 * for reuse; the same header is set on the getfaq, getFaqDate, status and reportapp calls.
	 */
	@POST("/activate")
	@Headers({ "Connection: Close" })
	Activation activate(@Body Order order);

	@POST("/getfaq")
	@Headers({ "Connection: Close" })
	FaqResponse getFaq(@Body FaqRequest request);

	@POST("/getFaqDate")
	@Headers({ "Connection: Close" })
	FaqResponseDate getFaqDate(@Body FaqRequest request);

	@POST("/status")
	@Headers({ "Connection: Close" })
	LicenseStatusResponse getStatus(@Body LicenseStatusRequest request);

	/**
	 * Form-encoded, so the four strings go out as named form fields rather than a JSON body.
	 */
	@POST("/GetSKUList")
    @FormUrlEncoded
    SkuListResponse getInAppProducts(@Field("PackageName") String packageName,
                                     @Field("Country")String country,
                                     @Field("SerialNumber")String serialNumber,
                                     @Field("Version")String version);

    @POST("/RegisterUser")
    RegisterUserResponse registerUser(@Body RegisterUserRequest request);

    /**
     * PriceInMicros is an int, so it is sent as its decimal text, for example 990000 for a price
     * of 0.99.
     */
    @POST("/prepareTx")
    @FormUrlEncoded
    PrepareTxResponse prepareTx(@Field("PackageName") String packageName,
                                @Field("SKU") String sku,
                                @Field("SerialNumber") String serialNumber,
                                @Field("PriceInMicros") int priceInMicros,
                                @Field("Version") String version,
                                @Field("Currency") String currency);

    @POST("/ProcessTx")
    @FormUrlEncoded
    ServerResponse processTx(@Field("Receipt") String receipt,
                             @Field("SerialNumber") String serialNumber,
                             @Field("DeveloperPayload") String developerPayload,
                             @Field("Version") String version);

    @POST("/VerifyTxSignature")
    @FormUrlEncoded
    ServerResponse verifyTxSignature(@Field("Receipt") String receipt,
                                     @Field("Signature") String signature,
                                     @Field("DeveloperPayload") String developerPayload,
                                     @Field("Version") String version);

	/**
	 * Marked deprecated; sends PushInfo as a JSON body with explicit Accept and Content-type
	 * headers instead of the form encoding used by AckOp.
	 */
	@POST("/RegisterPushClient")
	@Headers({ "Accept: application/json", "Content-type: application/json" })
    @Deprecated
	ServerResponse registerPushClient(
			@Body PushInfo info);

	/**
	 * Every value, including the four generic parameters, is sent as a string form field.
	 */
	@POST("/AckOp")
	@FormUrlEncoded
	ServerResponse sendPushResult(@Field("Token")String token,
                                  @Field("DeviceId")String deviceId,
                                  @Field("Action")String action,
                                  @Field("Result")String result,
                                  @Field("Param1")String param1,
                                  @Field("Param2")String param2,
                                  @Field("Param3")String param3,
                                  @Field("Param4")String param4,
                                  @Field("Version")String version);

	@POST("/reportapp")
	@Headers({ "Connection: Close" })
    AppReportResponse reportApp(@Body AppReport appReport);
}
