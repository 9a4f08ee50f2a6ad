/*
 * Declares Retrofit endpoints for user registration checks, push client registration, SIM change
 * reports, location replies and push responses. Each method returns its converted reply directly,
 * so a call blocks the calling thread until the server answers; form-encoded methods send their
 * arguments as named form fields, while @Body methods send a converted object.
 */
package com.melnozo.mymobilesecurity.network;

import com.melnozo.mymobilesecurity.model.PushResponse;
import com.melnozo.mymobilesecurity.model.RegisterPush;
import com.melnozo.mymobilesecurity.model.ServerResponse;
import com.melnozo.mymobilesecurity.model.ServerResponsePushApi;

import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface MMSApiService {
    @FormUrlEncoded
    @POST("/isuserregistered")
    ServerResponsePushApi isUserRegistered(@Field("Serial") String serial, @Field("ApiVersion") int apiVersion);

    @POST("/pushnotification/register")
    ServerResponsePushApi registerPushClient(@Body RegisterPush registerPush);

    @FormUrlEncoded
    @POST("/sim/simchange")
    ServerResponsePushApi simchange(@Field("ApiVersion") int apiVersion, @Field("SerialNumber") String serial, @Field("ProductId") int productId, @Field("Name") String name, @Field("Msisdn") String msisdn);

    /**
     * Coordinates and accuracy travel as strings, and this endpoint alone in the interface returns
     * a ServerResponse rather than ServerResponsePushApi.
     */
    @FormUrlEncoded
    @POST("/pushnotification/location")
    ServerResponse location(@Field("ApiVersion") int apiVersion, @Field("PushAction") int pushAction, @Field("Token") String token, @Field("Status") int status, @Field("Latitude") String latitude, @Field("Longitude") String longitude, @Field("Provider") String provider, @Field("Accuracy") String accuracy);

    @POST("/pushnotification/response")
    ServerResponsePushApi response(@Body PushResponse pushResponse);
}
