/*
 * Holds fixed web addresses and one app package name as read-only properties of the nested
 * UrlConfig class. Callers reach them through the single url instance on the companion object, so
 * no setup is needed before reading AppSetting.url.
 */
package th.go.weldeto

class AppSetting{
    companion object {
        class UrlConfig {
            val contact: String="http://203.0.113.10/demo/pd-theme/app/pages/contact.html"
            val news: String="http://gold-dop.dop.go.th/News"
            val story: String="https://gold-dop.dop.go.th/Article"
            val law: String="https://gold-dop.dop.go.th/Legislation"
            val stat: String="http://gold-dop.dop.go.th/Statistic"
            val call: String="http://203.0.113.10/demo/pd-theme/app/pages/hotline.html"
            /**
             * Unlike its neighbours this value is an Android application ID, not a web address.
             */
            val buyAppPackageName="com.issoft.igetmart.dev"
            val travel: String="https://gold-dop.dop.go.th/Travel"
            val buy2: String="https://gold-dop.dop.go.th/Products"
            val timebank: String="https://timebankthailand.org/"
            val elderlycare: String="https://www.thaielderlycare.org/"
            val olderfund: String="https://project.dop.go.th/Account/Login"
            val olderfund2: String="https://odf.dop.go.th/login"

        }

        /**
         * Created once with the companion, so every caller shares this same instance.
         */
        val url = UrlConfig()
    }
}
