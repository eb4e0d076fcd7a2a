/*
 * Declares the backend endpoints relative to Client's base URL, and Retrofit creates the
 * implementation from the annotations. Several paths map to more than one method. Six methods post
 * different bodies to register/setparams, and five decode register/status/{userID} into different
 * models, so each caller gets only the fields its own model declares. Multipart uploads send text
 * RequestBody parts plus one MultipartBody.Part file. @Streaming methods hand back a ResponseBody
 * that is not buffered in memory, so the caller reads the stream and must close it.
 */
package com.evlavik.megadateapp.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evlavik.megadateapp.model.SoundUploadOutputModel;
import com.evlavik.megadateapp.model.accountIsRegisteredResponse;
import com.evlavik.megadateapp.model.billing;
import com.evlavik.megadateapp.model.browseKarusselBody;
import com.evlavik.megadateapp.model.callNumberData;
import com.evlavik.megadateapp.model.callNumberResponse;
import com.evlavik.megadateapp.model.callSwNumberData;
import com.evlavik.megadateapp.model.chatDelete;
import com.evlavik.megadateapp.model.chatDeleteResponse;
import com.evlavik.megadateapp.model.chatSendData;
import com.evlavik.megadateapp.model.chatSendResponse;
import com.evlavik.megadateapp.model.detailActivityData;
import com.evlavik.megadateapp.model.detailActivityResponse;
import com.evlavik.megadateapp.model.detailFirstData;
import com.evlavik.megadateapp.model.detailFirstResponse;
import com.evlavik.megadateapp.model.launchStatusCheck;
import com.evlavik.megadateapp.model.lookingForData;
import com.evlavik.megadateapp.model.lookingforResponse;
import com.evlavik.megadateapp.model.mailboxData;
import com.evlavik.megadateapp.model.mailboxDataforFirstCreate;
import com.evlavik.megadateapp.model.mailboxResponse;
import com.evlavik.megadateapp.model.notificationData;
import com.evlavik.megadateapp.model.notificationDataResponse;
import com.evlavik.megadateapp.model.personActivityData;
import com.evlavik.megadateapp.model.personActivityResponse;
import com.evlavik.megadateapp.model.registerData;
import com.evlavik.megadateapp.model.registerResponse;
import com.evlavik.megadateapp.model.registerStatusResponse;
import com.evlavik.megadateapp.model.reportUser;
import com.evlavik.megadateapp.model.reportUserResponse;
import com.evlavik.megadateapp.model.sipSettingsResponse;
import com.evlavik.megadateapp.model.user;
import com.evlavik.megadateapp.model.userBlock;
import com.evlavik.megadateapp.model.userBlockResponse;
import com.evlavik.megadateapp.model.userCreditsResponse;
import com.evlavik.megadateapp.model.userDelete;
import com.evlavik.megadateapp.model.userDeleteResponse;
import com.evlavik.megadateapp.model.userImageMonitorResponse;
import com.evlavik.megadateapp.model.userInformation;
import com.evlavik.megadateapp.model.userInformationforSearch;
import com.evlavik.megadateapp.model.userMailboxInfo;
import com.evlavik.megadateapp.model.userStatus;
import com.evlavik.megadateapp.model.verifyData;
import com.evlavik.megadateapp.model.verifyResponse;
import com.evlavik.megadateapp.modelForBilling.billingData;
import com.evlavik.megadateapp.modelForBilling.billingResponse;
import com.evlavik.megadateapp.modelForBilling.transactionData;
import com.evlavik.megadateapp.modelForBilling.transactionResponse;
import com.evlavik.megadateapp.modelforMenu.profileDetailResponse;
import com.evlavik.megadateapp.modelforMenu.profileParameterData;
import com.evlavik.megadateapp.modelforMenu.searchActivityModel.searchActivityData;
import com.evlavik.megadateapp.modelforMenu.searchActivityModel.searchActivityResponse;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Streaming;

/**
 * Each method returns a Call that has not run yet. enqueue runs it asynchronously and execute runs
 * it blocking, and a given Call can run only once.
 */
public interface Service {




    /*chat/delete*/
    @POST("chat/delete")
    Call<chatDeleteResponse> chat_delete(@Body chatDelete chatData);

    /*textmsg/send*/
    @POST("textmsg/send")
    Call<chatSendResponse> chatSend(@Body chatSendData chatSendData);

    /**
     * The first of the setparams methods. Gson serialises the body from the model class and, by
     * default, leaves out null fields.
     */
    @POST("register/setparams")
    Call<personActivityResponse> set_age_and_region(@Body personActivityData personActivityData);

    /**
     * Same endpoint as set_age_and_region, with the detail model as body and reply.
     */
    @POST("register/setparams")
    Call<detailActivityResponse> set_detail(@Body detailActivityData detailActivityData);

    /**
     * Same endpoint again, posting lookingForData.
     */
    @POST("register/setparams")
    Call<lookingforResponse> set_look_for_gender(@Body lookingForData lookingForData);

    /**
     * Same endpoint again, posting detailFirstData.
     */
    @POST("register/setparams")
    Call<detailFirstResponse> set_nick_hair_eye(@Body detailFirstData detailFirstData);

    /**
     * Same endpoint again; its body and reply come from the modelforMenu package.
     */
    @POST("register/setparams")
    Call<profileDetailResponse> set_detail_all_sub_menu(@Body profileParameterData profileParameterData);


    /*Report User*/
    @POST("report/add")
    Call<reportUserResponse> report_user(@Body reportUser reportUser);




    /* block user */
    @POST("chat/block")
    Call<userBlockResponse> user_block(@Body userBlock chatBlockData);



   /* get data from Server*/

    // fotoupload
    @Multipart
    @POST("image/upload")
    Call<SoundUploadOutputModel> uploadImage(@Part("user_id") RequestBody user_id, @Part MultipartBody.Part file);

    // image checked
    @GET("image/view/{user_image_id}")
    Call<ResponseBody> getUserImageChecked(@Path("user_image_id")String user_image_id);


    // Fotos image monitor
    @GET("image/accountimage/{user_id}")
    Call<userImageMonitorResponse> userImageMonitor(@Path("user_id") String user_id);

    //mailbox get
    @GET("mailbox/user/{mailboxNumber}/{mailbox_id}")
    Call<userInformationforSearch>  getMailboxID(@Path("mailboxNumber") String mailboxNumber,@Path("mailbox_id") String mailbox_id);

    /**
     * Makes the same GET as getUserNickName below and returns the same type, so the two calls send
     * identical requests.
     */
    @GET("mailbox/users/{mailboxIDNumber}")
    Call<userInformationforSearch> getMailboxNumberviaID(@Path("mailboxIDNumber") String mailboxIDNumber);


    /**
     * Same request as getMailboxNumberviaID, under a different name.
     */
    @GET("mailbox/users/{mailboxIDNumber}")
    Call<userInformationforSearch> getUserNickName(@Path("mailboxIDNumber") String mailboxIDNumber);

    // get advert sound
    @Streaming
    @GET("advert/view/{mailboxId}/{number}")
    Call<ResponseBody> getAdvertSound(@Path("mailboxId") String mailboxId,@Path("number") String number);


    /*check chat from server*/
    @GET("chat/exists/{user_mailbox_id}/{contact_mailbox_id}")
    Call<Integer> checkChat(@Path("user_mailbox_id") String user_mailbox_id,@Path("contact_mailbox_id") String contact_mailbox_id);

    /*get mails from chat_ID*/
    @GET("chat/mails/{chat_id}")
    Call<JsonArray> getMailsFromChat(@Path("chat_id") String chat_id);


    /*Chats get Service for chatlist*/
    @GET("chat/{user_id}")
    Call<JsonArray> getChats(@Path("user_id") String user_id);

    //accessLogin
    @GET("auth/login/{key}")
    Call<String> accessLogin(@Path("key") String key);

    //get Onekey

    @GET("auth/login")
    Call<String> getOneKey();

    //logOut
    @GET("auth/logout")
    Call<String> getLogOut();



    /*create mailbox service*/
    @POST("register/mailbox")
    Call<mailboxResponse> create_mailbox(@Body mailboxData mailboxData);

    //Data for registration
    @POST("register")
    Call<registerResponse> register(@Body registerData registerData);

    //Data for Verification
    @POST("register/verify")
    Call<verifyResponse> verify(@Body verifyData verifyData);


    //Billing data

    @POST("billing/android-receipt")
    Call<billingResponse> validateViaOwnServer(@Body billingData billingData);



    //Get user Data and browse
    @GET("users")
    Call<List<user>> getUsers();

    /**
     * Shares users/{userID} with accountIsRegisteredAndVerified, which decodes the same reply into
     * another model.
     */
    @GET("users/{userID}")
    Call<userInformation> getInfoUser(@Path("userID") String userID);



    /*User monitor service*/
    @GET("register/status/{userID}")
    Call<launchStatusCheck> launchStatusCheck(@Path("userID") String userID);



    /**
     * One of five methods reading register/status/{userID}, each into its own model type.
     */
    @GET("register/status/{userID}")
    Call<registerStatusResponse> registerStatus(@Path("userID") String userID);
    /*Not verified user Check*/
    @GET("users/{userID}")
    Call<accountIsRegisteredResponse>  accountIsRegisteredAndVerified(@Path("userID") String userID);

    /**
     * The first of three methods posting to mailbox/browse. It overloads the name browseKarussel,
     * which Java allows because the parameter types differ.
     */
    @POST("mailbox/browse")
    Call<JsonArray> browseKarussel(@Body browseKarusselBody body);


    /*Get user Status*/
    @GET("register/status/{userID}")
    Call<userCreditsResponse> getStatus(@Path("userID") String userID);

    /*Get user Status*/
    @GET("register/status/{userID}")
    Call<userMailboxInfo> getStatusforMailbox(@Path("userID") String userID);



    /*Get Spielwiesentelefon data*/
    @GET("conference")
    Call<JsonElement> getSpielwiese();

    /*Get user Status*/
    @GET("register/status/{userID}")
    Call<userStatus> checkUserStatus(@Path("userID") String userID);

    /*Get Intro*/
    @Streaming
    @GET("intro/{mailboxId}")
    Call<ResponseBody> getIntro(@Path("mailboxId") String mailboxId);

    /**
     * Uses intro/account/{mailboxId}, while getIntro uses intro/{mailboxId}. Both stream, so the
     * ResponseBody must be closed to free the connection.
     */
    @Streaming
    @GET("intro/account/{mailboxId}")
    Call<ResponseBody> getOwnIntro(@Path("mailboxId") String mailboxId);

    //get all _People
    @POST("mailbox/browse")
    Call< List<searchActivityResponse>> browseKarussel(@Body searchActivityData searchActivityData);

    //get all _People
    @POST("mailbox/browse")
    Call<JsonArray>  browseKarusselwithDetails(@Body searchActivityData searchActivityData);


    @GET("advert/browse/{rubrik}/{user_mailbox_id}")
    Call<JsonArray> browseAdvert(@Path("rubrik") String rubrik,@Path("user_mailbox_id") String user_mailbox_id);

    // get userImage
    @GET("image/userimage/{mailboxID}")
    Call<ResponseBody> getUserImage(@Path("mailboxID") String mailboxID);

    // get audiofile from Chatmessage
    @Streaming
    @GET("mail/{chatID}/{mailboxId}")
    Call<ResponseBody> getSoundFileforChat(@Path("chatID") String chatID,@Path("mailboxId") String mailboxId);

    // get advert rubrik
    @GET("advert/rubrik/{mailbox_id}")
    Call<JsonElement> getAdvertRubrik(@Path("mailbox_id") String mailbox_id);


    // get audiofile for advert with state
    @Streaming
    @GET("advert/view/{mailboxId}/{number}/{state}")
    Call<ResponseBody> getSoundFile(@Path("mailboxId") String mailboxId,@Path("number") String number,@Path("state") String state);

    // get mailboxnumber from user and number callen service
    @POST("sip/call")
    Call<callNumberResponse> getNumber(@Body callNumberData number);

    // Transfer data to server
    @POST("sip/call")
    Call<callNumberResponse> getNumberforSw(@Body callSwNumberData number);

    /*  get Sip Settings*/
    @GET("sip/settings/{userID}")
    Call<sipSettingsResponse> getSipSettings(@Path("userID") String userID);

    /**
     * Gson can decode the reply into List<billing> only when the JSON top level is an array.
     */
    @GET("billing/products")
    Call<List<billing>> getPakete();


    /**
     * Posts to billing/transaction, an endpoint apart from the receipt check at
     * billing/android-receipt.
     */
    @POST("billing/transaction")
    Call<transactionResponse> transactionToServer(@Body transactionData transactionData);

    // intro upload
    @Multipart
    @POST("intro/upload")
    Call<SoundUploadOutputModel> uploadSound(@Part("user_id") RequestBody user_id,@Part MultipartBody.Part file);

    // mailmessage
    @Multipart
    @POST("mail/upload")
    Call<SoundUploadOutputModel> messageUpload(@Part("from_id") RequestBody from_id,@Part("to_id") RequestBody to_id,@Part MultipartBody.Part body);

    // delete user
    @POST("register/delete")
    Call<userDeleteResponse> userDelete(@Body userDelete user);

    //register notification
    @POST("register/setparams")
    Call<notificationDataResponse> set_notification_client_id(@Body notificationData notificationData);

    // advert upload

    @Multipart
    @POST("advert/upload")
    Call<SoundUploadOutputModel> uploadAdvert(@Part("mailbox_id") RequestBody mailbox_id,@Part("rubrik") RequestBody rubrik,@Part MultipartBody.Part file);

    // Mailbox Check for reUse

    @POST("register/existingmailbox")
    Call<JsonObject> checkMailbox(@Body mailboxDataforFirstCreate mailboxDataforFirstCreate);



}
