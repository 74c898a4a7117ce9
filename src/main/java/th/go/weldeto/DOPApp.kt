/*
 * Keeps the signed-in user's token, name and last name in memory for the whole process. They are
 * loaded from private shared preferences at startup and written back through savePref. onCreate
 * also overrides the system typefaces, points the three service classes at hosts read from string
 * resources, and installs the ViewPump font interceptor. Other code reaches this state through the
 * static instance.
 */
package th.go.weldeto

import android.app.Application
import android.content.Context

import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump

import th.go.weldeto.services.DOPServices
import th.go.weldeto.services.DOPServices2
import th.go.weldeto.services.DOPServicesRegistration
import th.go.weldeto.utils.TypefaceUtil

class DOPApp : Application() {
    var token : String? = null
    var name : String? = null
    var lastname : String? = null
    override fun onCreate() {
        super.onCreate()
        // Set first so that activities, which are created after the Application's onCreate, can
        // rely on the lateinit instance.
        instance = this
        val dop_pref = applicationContext.getSharedPreferences(cfg_sharepref_name, Context.MODE_PRIVATE)
        // Null when nothing was saved, which isLoggedIn treats as logged out.
        token = dop_pref.getString(cfg_token, null)
        name = dop_pref.getString(cfg_name, null)
        lastname = dop_pref.getString(cfg_lastname, null)
        TypefaceUtil.overrideFont(applicationContext, "DEFAULT", fontname)
        TypefaceUtil.overrideFont(applicationContext, "MONOSPACE", fontname)
        TypefaceUtil.overrideFont(applicationContext, "SERIF", fontname)
        TypefaceUtil.overrideFont(applicationContext, "SANS_SERIF", fontname)
        DOPServices.baseUrl = getString(R.string.dop_api_host)
        DOPServices2.baseUrl = getString(R.string.dop_api_host2)
        // Registration requests go to the same host as DOPServices, not the second host.
        DOPServicesRegistration.baseUrl = getString(R.string.dop_api_host)

        ViewPump.init(ViewPump.builder()
                .addInterceptor(CalligraphyInterceptor(
                        CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/THSarabunNew.ttf")
                                .build()))
                .build())
    }

    /**
     * Only the token decides this; name and last name are not checked, and an empty but non-null
     * token still counts as logged in.
     */
    fun isLoggedIn(): Boolean {
        return token != null
    }

    fun logout() {
        token = null
        name = null
        lastname = null
        // putString with a null value removes the key, so after this the next onCreate reads null
        // for all three fields.
        savePref()
    }

    companion object {
        lateinit var instance: DOPApp
        val fontname = "THSarabunNew.ttf"

        val cfg_sharepref_name = "DOP_GOLD_PREF"

        val cfg_token = "cfg_token"

        val cfg_name = "cfg_name"

        val cfg_lastname = "cfg_lastname"
    }

    fun savePref() {
        val dop_pref = applicationContext.getSharedPreferences(cfg_sharepref_name, Context.MODE_PRIVATE)
        val editor = dop_pref.edit()
        editor.putString(cfg_token, token)
        editor.putString(cfg_name, name)
        editor.putString(cfg_lastname, lastname)
        // apply writes to disk in the background, so the call returns before the data is stored.
        editor.apply()
    }

    override fun onTerminate() {
        super.onTerminate()
        savePref()
    }
}
