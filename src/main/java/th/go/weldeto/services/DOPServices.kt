/*
 * Declares the app's main Retrofit API and builds one shared client for it. Calls return RxJava
 * Observables, and replies are parsed from JSON by Gson into DOPServicesModel types. Each request
 * first passes through an interceptor that adds a Bearer token read from DOPApp when one is set,
 * then through a header-only logger. baseUrl must be assigned before instance is first read,
 * because the client is built once on that first read.
 */
package th.go.weldeto.services

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import th.go.weldeto.DOPApp
import th.go.weldeto.models.DOPServicesModel

interface DOPServices {
    @GET("api/master/province_get")
    fun fetchProvince(): Observable<DOPServicesModel.ProvinceResult>

    /**
     * The parent code is sent as a query parameter; fetchTambon follows the same pattern, and all
     * three lookups share the ProvinceResult reply type.
     */
    @GET("api/master/amphur_get")
    fun fetchAmphur(@Query("code") code: String): Observable<DOPServicesModel.ProvinceResult>

    @GET("api/master/tambon_get")
    fun fetchTambon(@Query("code") code: String): Observable<DOPServicesModel.ProvinceResult>

    @GET("api/welfare")
    fun myWelfare(): Observable<DOPServicesModel.MyWelfareResult>

    /**
     * Form-encoded, so the id travels as a welfare_id field in the request body, not in the URL.
     */
    @FormUrlEncoded
    @POST("api/welfare/claim")
    fun claimWelfare(@Field("welfare_id") id: String): Observable<DOPServicesModel.PostResultModel>

    /**
     * Unlike the form calls, the request object is serialized to a JSON body by the Gson
     * converter.
     */
    @POST("api/profile/personal_get")
    fun getProfile( @Body body: DOPServicesModel.ProfileRequestModel): Observable<DOPServicesModel.ProfileResultModel>

    /**
     * A leading slash makes Retrofit resolve this path from the host root, dropping any path part
     * of baseUrl, while paths without it are appended to baseUrl.
     */
    @POST("/api/profile/health_get")
    fun getHealth( @Body body: DOPServicesModel.HealthRequestModel): Observable<DOPServicesModel.HealthResultModel>

    /**
     * The Boolean fields are sent as the text true or false.
     */
    @FormUrlEncoded
    @POST("/api/profile/health_update")
    fun updateHealth(@Field("token") token: String,
                     @Field("drug_allergy") drug_allergy: String,
                     @Field("disabled_explain") disabled_explain: String,
                     @Field("right_etc_specify") right_etc_specify: String,
                     @Field("congenital_disease") congenital_disease: String,
                     @Field("hospital") hospital: String,
                     @Field("contact_name") contact_name: String,
                     @Field("contact_lastname") contact_lastname: String,
                     @Field("contact_relationship") contact_relationship: String,
                     @Field("contact_tel") contact_tel: String,
                     @Field("is_disabled") is_disabled: Boolean,
                     @Field("right_own_treatment") right_own_treatment: Boolean,
                     @Field("right_kharatchakan") right_kharatchakan: Boolean,
                     @Field("right_ratwisahakit") right_ratwisahakit: Boolean,
                     @Field("right_pakansukaparb") right_pakansukaparb: Boolean,
                     @Field("right_social_security") right_social_security: Boolean,
                     @Field("right_etc") right_etc: Boolean
                   ): Observable<DOPServicesModel.PostResultModel>

    @FormUrlEncoded
    @POST("/api/profile/personal_update")
    fun updateProfile(@Field("token") token: String,
                      @Field("tel") tel: String,
                      @Field("address_no") address_no: String,
                      @Field("moo") moo: String,
                      @Field("soi") soi: String,
                      @Field("road") road: String,
                      @Field("tambol") tambol: String,
                      @Field("amper") amper: String,
                      @Field("province") province: String,
                      @Field("postal_code") postal_code: String,
                      @Field("latitude") latitude: String,
                      @Field("longitude") longitude: String
                      ): Observable<DOPServicesModel.ProfileUpdateResultModel>

    @FormUrlEncoded
    @POST("api/auth/login")
    fun login(@Field("id") id: String, @Field("password") password: String): Observable<DOPServicesModel.LoginResultModel>

    @FormUrlEncoded
    @POST("api/auth/change_password")
    fun changePassword(@Field("old_password") old_password: String, @Field("new_password") new_password: String): Observable<DOPServicesModel.PostResultModel>

    companion object {
        // Reading it before assignment throws UninitializedPropertyAccessException; changing it
        // after instance is built has no effect.
        lateinit var baseUrl: String

        internal fun create(): DOPServices {
            val logging = HttpLoggingInterceptor()
            // Request bodies carry passwords, so only headers are logged and the token is masked.
            logging.level = HttpLoggingInterceptor.Level.HEADERS
            logging.redactHeader("Authorization")
            val okHttpClientBuilder = OkHttpClient.Builder()
            okHttpClientBuilder.addInterceptor(Interceptor { chain ->
                val newRequest: Request
                // The token is read on each request, so a login or logout changes later calls
                // without rebuilding the client.
                val token = DOPApp.instance.token
                if (token != null) {
                    newRequest = chain.request().newBuilder()
                            .headers(chain.request().headers.newBuilder().add("Authorization", "Bearer $token").build())
                            .build()
                    return@Interceptor chain.proceed(newRequest)
                }
                // With no token the request goes out unchanged.
                chain.proceed(chain.request())
            })

            // Added after the token interceptor, so the logger sees the Authorization header,
            // which redactHeader masks.
            okHttpClientBuilder.addInterceptor(logging)
            return Retrofit.Builder()
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(okHttpClientBuilder.build())
                    .baseUrl(baseUrl)
                    .build().create(DOPServices::class.java)
        }

        // Kotlin's default lazy is synchronized, so concurrent first reads still build only one
        // client.
        val instance: DOPServices
                by lazy { create() }

        var disposable: Disposable? = null
    }
}
