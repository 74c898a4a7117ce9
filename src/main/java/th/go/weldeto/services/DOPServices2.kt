/*
 * Builds a second Retrofit client, set up like DOPServices but on its own baseUrl, for fetching
 * banners. Each request gets the Bearer token from DOPApp when one is set, then is logged in full.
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
import retrofit2.http.GET
import th.go.weldeto.DOPApp
import th.go.weldeto.models.DOPServicesModel

interface DOPServices2 {
    /**
     * The route and its query string are part of the relative path, so both are appended to
     * baseUrl.
     */
    @GET("backend/web/index.php?r=api/banner/get-banner2")
    fun getBanners(): Observable<DOPServicesModel.GetBannerResultModel>

    companion object {
        // Must hold the server address before instance is first read, since the client is built
        // once with whatever value is here.
        var baseUrl: String = ""
        val ERROR_EVENT = "DOPServices2_Error"

        internal fun create(): DOPServices2 {
            val okHttpClientBuilder = OkHttpClient.Builder()
            val logging = HttpLoggingInterceptor()
            // BODY logs full request and response bodies as well as headers.
            logging.level = HttpLoggingInterceptor.Level.BODY
            logging.redactHeader("Authorization")

            okHttpClientBuilder.addInterceptor(Interceptor { chain ->
                val newRequest: Request
                val token = DOPApp.instance.token
                if (token != null) {
                    newRequest = chain.request().newBuilder()
                            .headers(chain.request().headers.newBuilder().add("Authorization", "Bearer $token").build())
                            .build()
                }else{
                    newRequest = chain.request()
                }
                // Both branches meet here, so every request proceeds exactly once.
                return@Interceptor chain.proceed(newRequest)
            })

            okHttpClientBuilder.addInterceptor(logging)
            return Retrofit.Builder()
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(okHttpClientBuilder.build())
                    .baseUrl(baseUrl)
                    .build().create(DOPServices2::class.java)
        }

        val instance: DOPServices2
                by lazy { create() }

        var disposable: Disposable? = null
    }
}
