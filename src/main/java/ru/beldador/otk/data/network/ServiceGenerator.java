/*
 * Builds Retrofit service proxies in three ways: with a cookie jar, with basic credentials, or
 * with a ready-made Authorization token. It also declares the endpoint interfaces those proxies
 * implement. Each createService call builds a new OkHttpClient and Retrofit instance, so services
 * made by separate calls share no client. The credential variant turns the user name and password
 * into a token and passes it to the token variant. The token variant attaches
 * AuthenticationInterceptor to every request. The cookie variant alone adds HTTP logging, lenient
 * Gson and a plain-text String converter.
 */
package ru.beldador.otk.data.network;

import android.text.TextUtils;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.CookieJar;
import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

import ru.beldador.otk.BuildConfig;
import ru.beldador.otk.data.network.req.AccrualsReq;
import ru.beldador.otk.data.network.req.AddClaimCommentReq;
import ru.beldador.otk.data.network.req.AddClaimFileReq;
import ru.beldador.otk.data.network.req.AddClaimPaidCommentReq;
import ru.beldador.otk.data.network.req.AddClaimPaidFileReq;
import ru.beldador.otk.data.network.req.CloseClaimPaidReq;
import ru.beldador.otk.data.network.req.CloseClaimReq;
import ru.beldador.otk.data.network.req.CreateClaimReq;
import ru.beldador.otk.data.network.req.CreateClaimReq2;
import ru.beldador.otk.data.network.req.EnterMeterReadingReq;
import ru.beldador.otk.data.network.req.FindPersonalAccountReq;
import ru.beldador.otk.data.network.req.GeneralInfoReq;
import ru.beldador.otk.data.network.req.LastMeterReadingsReq;
import ru.beldador.otk.data.network.req.LoginReq;
import ru.beldador.otk.data.network.req.MeterReadingsReq;
import ru.beldador.otk.data.network.req.PaymentsReq;
import ru.beldador.otk.data.network.req.RegisterAbonentReq;
import ru.beldador.otk.data.network.req.RegisterRoomReq;
import ru.beldador.otk.data.network.req.SocialPaymentsReq;
import ru.beldador.otk.data.network.res.AccrualsRes;
import ru.beldador.otk.data.network.res.AllPersonalAccountsRes;
import ru.beldador.otk.data.network.res.ClaimDictRes;
import ru.beldador.otk.data.network.res.ClaimsPaidDictionaryRes;
import ru.beldador.otk.data.network.res.ClaimsRes;
import ru.beldador.otk.data.network.res.DevicesRes;
import ru.beldador.otk.data.network.res.EnterMeterReadingRes;
import ru.beldador.otk.data.network.res.FindPersonalAccountRes;
import ru.beldador.otk.data.network.res.GeneralInfoRes;
import ru.beldador.otk.data.network.res.LoginRes;
import ru.beldador.otk.data.network.res.MessagesRes;
import ru.beldador.otk.data.network.res.MeterReadingsRes;
import ru.beldador.otk.data.network.res.NotificationListRes;
import ru.beldador.otk.data.network.res.NotificationsCountRes;
import ru.beldador.otk.data.network.res.NullRes;
import ru.beldador.otk.data.network.res.PaymentsRes;
import ru.beldador.otk.data.network.res.PaysDataRes;
import ru.beldador.otk.data.network.res.SocialPaymentsRes;
import ru.beldador.otk.utils.AppConfig;
import ru.beldador.otk.utils.ToStringConverterFactory;

public class ServiceGenerator {

  /**
   * The cookie-based variant: the cookie jar stores cookies from responses and sends them on later
   * requests made by this client.
   */
  public static <S> S createService(
          String baseUrl, Class<S> serviceClass, CookieJar cookieJar)
          throws NoSuchAlgorithmException, KeyManagementException {
    // Logs full bodies only when BuildConfig.DEBUG is true; otherwise nothing is logged.
    HttpLoggingInterceptor logging = new HttpLoggingInterceptor().setLevel(
            BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

    // Both timeouts come from AppConfig in milliseconds. Stetho is added as a network interceptor,
    // so it sees requests as sent, with cookie headers included.
    OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
          .addInterceptor(logging)
          .cookieJar(cookieJar)
          .connectTimeout(AppConfig.Companion.getMAX_CONNECT_TIMEOUT(), TimeUnit.MILLISECONDS).readTimeout(AppConfig.Companion.getMAX_READ_TIMEOUT(),
                        TimeUnit.MILLISECONDS)
          .addNetworkInterceptor(new StethoInterceptor());

      // Lenient Gson accepts slightly malformed JSON, such as unquoted names, instead of failing
      // the parse.
      final Gson gson = new GsonBuilder()
              .setLenient()
      .create();

      // Retrofit asks converter factories in the order they were added, so String bodies are
      // taken as plain text by ToStringConverterFactory before Gson, which claims every type.
      Retrofit retrofit =
              new Retrofit.Builder().baseUrl(baseUrl)
                      .addConverterFactory(new ToStringConverterFactory())
                      .addConverterFactory(GsonConverterFactory.create(gson))
                      .client(httpClient.build())
                      .build();

      // Returns a proxy; each interface method call builds a request relative to baseUrl.
      return retrofit.create(serviceClass);
  }

    /**
     * Written by the credential overload. The token overload's parameter of the same name hides
     * this field.
     */
    private static String authToken;

    /**
     * Create an instance of Service interface by user basic authentication
     */
    public static <S> S createService(
            String baseUrl, Class<S> serviceClass, String username, String password, CookieJar cookieJar)
            throws NoSuchAlgorithmException, KeyManagementException {
        // Both values must be non-empty for credentials to be used. For example, "user" and "pass"
        // give "Basic dXNlcjpwYXNz". This branch goes through the token variant, so it gets no
        // cookie jar and no logging.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            authToken = Credentials.basic(username, password);
            return createService(baseUrl, serviceClass, authToken);
        }
        // With a missing user name or password, the service falls back to cookie-based session
        // handling.
        return createService(baseUrl, serviceClass, cookieJar);
    }

    /**
     * Create an instance of Service interface by passing authentication token manually
     */
    public static <S> S createService(
            String baseUrl, Class<S> serviceClass, final String authToken)
            throws NoSuchAlgorithmException, KeyManagementException {
        // A fresh builder, with no cookie jar or logging interceptor.
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        // An empty or null token adds no interceptor, so the requests carry no Authorization
        // header.
        if (!TextUtils.isEmpty(authToken)) {
            Interceptor authInterceptor = new AuthenticationInterceptor(authToken);
            if (!httpClient.interceptors().contains(authInterceptor)) {
                httpClient.addInterceptor(authInterceptor);
            }
        }

        // Uses the same AppConfig millisecond timeouts and Stetho network interceptor as the
        // cookie variant.
        httpClient
                .connectTimeout(AppConfig.Companion.getMAX_CONNECT_TIMEOUT(), TimeUnit.MILLISECONDS).readTimeout(AppConfig.Companion.getMAX_READ_TIMEOUT(),
                        TimeUnit.MILLISECONDS)
                .addNetworkInterceptor(new StethoInterceptor());

        // Only the default Gson converter is registered, so a String result is read as a JSON
        // string, not as raw text.
        Retrofit retrofit =
                new Retrofit.Builder().baseUrl(baseUrl)
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(httpClient.build())
                        .build();

        return retrofit.create(serviceClass);
    }

    /**
     * Login and registration endpoints. Paths are relative to the base URL passed to
     * createService.
     */
    public interface Account {

        @POST("Login")
        Call<LoginRes> Login(@Body LoginReq loginReq);

        /**
         * Sends a POST with no body.
         */
        @POST("LogOff")
        Call<NullRes> LogOff();

        @POST("AddPersonalAccount")
        Call<NullRes> RegisterKvar(@Body RegisterRoomReq registerKvarReq); //Привязка лицевого счета

        @POST("Register")
        Call<NullRes> RegisterAbonent(@Body RegisterAbonentReq registerAbonentReq); // -- Регистрация абонента

    }

    /**
     * Avatar endpoints return ResponseBody, so the raw bytes reach the caller without conversion.
     */
    public interface Avatar{

        @GET("GetAvatar")
        Call<ResponseBody> GetAvatar(@Query("applicationUserId") String applicationUserId);

        /**
         * Sends the user id as a query parameter and the image as one multipart part.
         */
        @Multipart
        @POST("SaveAvatar")
        Call<ResponseBody> SaveAvatar(
                @Query("applicationUserId") String applicationUserId,
                @Part MultipartBody.Part file);
    }

    /**
     * With the cookie variant, the String result is read as plain text by
     * ToStringConverterFactory.
     */
    public interface ImportFile{
        @Multipart
        @POST("ImportFile")
        Call<String> fileapi(
                @Part MultipartBody.Part file);
    }

    /**
     * The file comes back as an unconverted ResponseBody.
     */
    public interface GetFileById{
        @GET("GetFileById")
        Call<ResponseBody> GetFileById(@Query("id") String id);
    }

    /**
     * Account, meter, claim, payment and notification endpoints. Several Java overloads share one
     * server path and differ only in their query parameters or body type.
     */
    public interface PersonalAccount {

        @POST("MeterReadings")
        Call<MeterReadingsRes> MeterReadings(
                @Body MeterReadingsReq meterReadingsReq);
        @POST("LastMeterReadings")
        Call<MeterReadingsRes> LastMeterReadings(
                @Body LastMeterReadingsReq lastMeterReadingsReq);
        @POST("Accruals")
        Call<AccrualsRes> Accrual(@Body AccrualsReq accrualsReq);

        @POST("FindPersonalAccount")
        Call<FindPersonalAccountRes> FindPersonalAcc(
                @Body FindPersonalAccountReq findPersonalAccountReq);

        @POST("EnterMeterReading")
        Call<EnterMeterReadingRes> EnterMeterReading(
                @Body EnterMeterReadingReq enterMeterReadingReq);
        /**
         * The same endpoint is called with no query, and with a claimPaidId query in the overload
         * that follows.
         */
        @POST("ClaimsDictionary")
        Call<List<ClaimDictRes>> ClaimDicts();
        @POST("ClaimsDictionary")
        Call<List<ClaimDictRes>> ClaimDicts(@Query("claimPaidId") String claimPaidId);

        @POST("ClaimsPaidDictionary")
        Call<ArrayList<ClaimsPaidDictionaryRes>>
        ClaimPaidDicts();

        /**
         * Two overloads post to CreateClaim; Gson serializes whichever request type is passed.
         */
        @POST("CreateClaim")
        Call<NullRes> CreateClaim(@Body CreateClaimReq createClaimReq);
        @POST("CreateClaim")
        Call<NullRes> CreateClaim(@Body CreateClaimReq2 createClaimReq);

        /**
         * Same pattern as CreateClaim, for the paid-claim endpoint.
         */
        @POST("CreateClaimPaid")
        Call<NullRes> CreateClaimPaid(@Body CreateClaimReq createClaimPaidReq);
        @POST("CreateClaimPaid")
        Call<NullRes> CreateClaimPaid(@Body CreateClaimReq2 createClaimPaidReq);

        /**
         * The status goes in the query string even though the method is POST.
         */
        @POST("Claims")
        Call<ClaimsRes> Claims(
                @Query("claimStatus") String status);

        @POST("ClaimsPaid")
        Call<ClaimsRes> ClaimsPaid(
                @Query("claimPaidStatus") String status);

        @POST("Payments")
        Call<PaymentsRes> Payments(
                @Body PaymentsReq paymentsReq);

        /**
         * The market variant that follows posts to the same path and adds claimPaidNumber.
         */
        @POST("UnitellerPay")
        Call<PaysDataRes> UnitellerPay(@Query("total") String total);

        @POST("UnitellerPay")
        Call<PaysDataRes> UnitellerMarketPay(@Query("total") String total,
                                             @Query("claimPaidNumber") String claimPaidNumber);

        /**
         * All four values are sent as query parameters, with no request body.
         */
        @POST("TinkoffPay")
        Call<PaysDataRes> TinkoffPay(@Query("total") String total,
                                     @Query("charge") String charge,
                                     @Query("organizationCode") String organizationCode,
                                     @Query("claimPaidNumber") String claimPaidNumber);

        @POST("SocialPayments")
        Call<SocialPaymentsRes> SocialPayments(@Body SocialPaymentsReq socialPaymentsReq);

        @POST("Notifications")
        Call<List<NotificationListRes>> Notifications();

        /**
         * The query is fixed in the path, so every request carries showAll=true.
         */
        @POST("Notifications?showAll=true")
        Call<List<NotificationListRes>> AllNotifications();

        @POST("NewNotificationsCount")
        Call<NotificationsCountRes> NewNotificationsCount();

        @GET("GetListDevices")
        Call<List<DevicesRes>> GetListDevices();

        @POST("DeclineAbonentClaim ")
        Call<NullRes> DeclineAbonentClaim(@Body AddClaimCommentReq addClaimCommentReq);

        @POST("DeclineAbonentClaimPaid")
        Call<NullRes> DeclineAbonentClaimPaid(
                @Body AddClaimPaidCommentReq addClaimPaidCommentReq);


        @POST("CloseAbonentClaim")
        Call<NullRes> CloseAbonentClaim(@Body CloseClaimReq closeClaimReq);

        @POST("CloseAbonentClaimPaid")
        Call<NullRes> CloseAbonentClaimPaid(@Body CloseClaimPaidReq closeClaimPaidReq);


        @POST("CommentAbonentClaim")
        Call<NullRes> CommentAbonentClaim(@Body AddClaimCommentReq addCommentReq);

        /**
         * Shares the CommentAbonentClaim path with the text comment above, but sends a file
         * request body.
         */
        @POST("CommentAbonentClaim")
        Call<NullRes> CommentAbonentClaimFile(@Body AddClaimFileReq addClaimFileReq);

        @POST("CommentAbonentClaimPaid")
        Call<NullRes> CommentAbonentClaimPaid(@Body AddClaimPaidCommentReq addCommentReq);

        /**
         * Shares the CommentAbonentClaimPaid path with the text comment above, but sends a file
         * request body.
         */
        @POST("CommentAbonentClaimPaid")
        Call<NullRes> CommentAbonentClaimPaidFile(@Body AddClaimPaidFileReq addClaimFileReq);

        /**
         * Retrofit URL-encodes id and puts it in place of {id} in the path.
         */
        @POST("ClaimDetails/{id}")
        Call<MessagesRes> GetMessages(@Path("id") String id);

        @POST("ClaimPaidDetails/{id}")
        Call<MessagesRes>
        GetMessagesPaid(@Path("id") String id);

        /**
         * Retrofit turns the long id into text for the personalAccountId query.
         */
        @GET("SetPersonalAccountAsCurrent")
        Call<NullRes> SetPersonalAccountAsCurrent(@Query("personalAccountId") long
                                                              id);


        @GET("GetAllPersonalAccounts")
        Call<ArrayList<AllPersonalAccountsRes>>
        GetAllPersonalAccounts();
    }

    /**
     * The path holds a slash, so it resolves to a nested path under the base URL.
     */
    public interface GeneralInfo {
        @POST("SystemInfo/GeneralInfo")
        Call<GeneralInfoRes> GeneralInfo(
                @Body GeneralInfoReq generalInfoReq);
    }

    /**
     * These endpoints return plain text, which the cookie variant's ToStringConverterFactory hands
     * back as a String. vorota?1 carries a fixed query string in its path.
     */
    public interface DopFunc {

        @GET("vorota?1")
        Call<String> Vorota();

        @GET("ostrovskyi-pres1")
        Call<String> Davlen();

        @GET("ostrovskyi-temp1")
        Call<String> StreetT();

        @GET("ostrovskyi-temp2")
        Call<String> GVST();

        @GET("ostrovskyi-dvolt1")
        Call<String> Naprag();
    }

    /**
     * Puts the same Authorization value on every request made by the client it is added to.
     */
    public static class AuthenticationInterceptor implements Interceptor {

        private String authToken;

        public AuthenticationInterceptor(String token) {
            this.authToken = token;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request original = chain.request();

            // header() replaces any Authorization header the request already has, rather than
            // adding a second one.
            Request.Builder builder = original.newBuilder()
                    .header("Authorization", authToken);

            Request request = builder.build();
            // The changed request continues down the interceptor chain to the server.
            return chain.proceed(request);
        }
    }


}
