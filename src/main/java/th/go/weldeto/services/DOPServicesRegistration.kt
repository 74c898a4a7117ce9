/*
 * Declares the Retrofit service for a form-encoded registration POST, built once in the companion
 * by create() and shared through the lazy instance. The OkHttp client logs headers with credential
 * headers masked and adds a bearer token from DOPApp.instance.token when one is set. It also keeps
 * cookies in memory, follows redirects and waits up to 60 seconds to connect, read or write. Gson
 * parses the JSON reply into RegisterResultModel, which reaches the caller as an RxJava 2
 * Observable.
 */
package th.go.weldeto.services

import io.reactivex.Observable
import okhttp3.Interceptor
import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import th.go.weldeto.DOPApp
import th.go.weldeto.models.DOPServicesModel
import java.net.CookieManager
import java.util.concurrent.TimeUnit

interface DOPServicesRegistration {

    companion object {
        /**
         * Read only inside create(), so assigning it after instance is first accessed has no
         * effect on the service already built.
         */
        var baseUrl: String = "https://center.dop.go.th/"

        private fun create() : DOPServicesRegistration {
            val logger = HttpLoggingInterceptor()
            logger.level = HttpLoggingInterceptor.Level.HEADERS
            // HEADERS level prints request and response lines and headers but no bodies, so form
            // fields such as password do not reach the log; these three headers are masked.
            logger.redactHeader("Authorization")
            logger.redactHeader("Cookie")
            logger.redactHeader("Set-Cookie")

            val httpClient = OkHttpClient.Builder()
            val authInterceptor = Interceptor {
                var request = it.request()

                // The token is read on every request, not when the client is built, so a token set
                // or cleared later applies to the next call.
                val authentToken = DOPApp.instance.token
                if (authentToken != null) {
                    // add appends rather than replaces, so a request that already carries
                    // Authorization would end up with two such headers.
                    val headers = request.headers.newBuilder().add("Authorization", "Bearer $authentToken").build()
                    request = request.newBuilder().headers(headers).build()
                }

                it.proceed(request)
            }

            httpClient.followSslRedirects(true)
            httpClient.followRedirects(true)

            // A fresh CookieManager keeps cookies only in memory for this client, so they are lost
            // when the process ends.
            httpClient.cookieJar(JavaNetCookieJar(CookieManager()))

            // Application interceptors run in the order added, so the logger sees the request
            // before the Authorization header is attached.
            httpClient.addInterceptor(logger)
            httpClient.addInterceptor(authInterceptor)

            httpClient.connectTimeout(60, TimeUnit.SECONDS);
            httpClient.readTimeout(60, TimeUnit.SECONDS);
            httpClient.writeTimeout(60, TimeUnit.SECONDS);

            val retrofit = Retrofit.Builder()
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(httpClient.build())
                    .baseUrl(baseUrl)
                    .build()

            return retrofit.create(DOPServicesRegistration::class.java)
        }

        /**
         * Kotlin's lazy is synchronized by default, so create() runs once even if several threads
         * reach instance together.
         */
        val instance: DOPServicesRegistration by lazy { create() }
    }

    @FormUrlEncoded
    @POST("api/auth/register")
    fun registerSubmit(/* Raw User Data */
                       @Field("id") id: String, @Field("laser_id") laserId: String,
                       @Field("prefix") prefix: Int,
                       @Field("name") name: String, @Field("lastname") lastname: String,
                       @Field("birthdate") birthDate: String, @Field("tel") tel: String,
                       @Field("password") password: String,

                       @Field("address_no") address_no: String, @Field("moo") moo: String, @Field("alley") alley: String, @Field("soi") soi: String, @Field("road") road: String,
                       @Field("tambol") tambol: String, @Field("ampur") ampur: String, @Field("province") province: String, @Field("postal_code") postal_code : String,
                       @Field("email") email: String,
                       /* Raw Registrar Data */
                       @Field("reg_pid") reg_pid: String,
                       @Field("reg_prefix") reg_prefix: String,
                       @Field("reg_name") reg_name: String,
                       @Field("reg_lastname") reg_lastname: String,
                       @Field("reg_laser_id") reg_laser_id: String,
                       @Field("reg_birthdate") reg_birthdate: String,
                       @Field("reg_tel") reg_tel: String,
                       @Field("reg_email") reg_email: String)
            : Observable<DOPServicesModel.RegisterResultModel>

}
