package com.health.app.leancloud.data.rest;

import com.google.gson.JsonObject;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * LeanCloud REST calls.
 */
public interface LeanCloudApi {

    /**
     * Changes the password of the signed-in user; body holds old_password and new_password. A wrong old
     * password gives an HTTP error whose body is {"code":210,...}.
     */
    @PUT("/1.1/users/{objectId}/updatePassword")
    Observable<JsonObject> updatePassword(@Header("X-LC-Id") String appId,
                                          @Header("X-LC-Key") String appKey,
                                          @Header("X-LC-Session") String sessionToken,
                                          @Path("objectId") String userId,
                                          @Body Map<String, Object> body);
}
