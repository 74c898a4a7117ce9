/*
 * Stand-in for the app's two HTTP back ends, the API host (DOPServices, DOPServicesRegistration,
 * the welfare history page) and the banner host (DOPServices2), which can't be had here.
 * A small server on 127.0.0.1 that keeps its users, sessions, profiles, health data and claims in
 * memory. Areas, banners, the welfare list that a new user gets and one registered user come from
 * the data files in data/. The tests and the start run it in-process.
 */
package backend

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID

class DOPBackend {
    data class Area(val area_code: String, val area_name_th: String)
    class Areas(val provinces: List<Area>, val districts: Map<String, List<Area>>, val subdistricts: Map<String, List<Area>>)
    class Banner(val tital: String, val image: String, val redirect_url: String?)
    data class Welfare(val welfare_id: Int, val icon: String, val name: String, val description: String,
                       val more_detail_url: String, var status: String)

    private class User(val fields: MutableMap<String, String>, val profile: MutableMap<String, String>, val welfare: List<Welfare>) {
        val claims = mutableListOf<Welfare>()
        val health = mutableMapOf<String, Any>("drug_allergy" to "", "disabled_explain" to "", "right_etc_specify" to "",
            "congenital_disease" to "", "hospital" to "", "contact_name" to "", "contact_lastname" to "",
            "contact_relationship" to "", "contact_tel" to "", "is_disabled" to false, "right_own_treatment" to false,
            "right_kharatchakan" to false, "right_ratwisahakit" to false, "right_pakansukaparb" to false,
            "right_social_security" to false, "right_etc" to false)
    }

    private val gson = Gson()
    private val areas: Areas = gson.fromJson(data("areas.json").toString(Charsets.UTF_8), Areas::class.java)
    private val banners: List<Banner> = load("banners.json", object : TypeToken<List<Banner>>() {})
    private val welfare: List<Welfare> = load("welfare.json", object : TypeToken<List<Welfare>>() {})
    private val users = mutableMapOf<String, User>()
    private val sessions = mutableMapOf<String, String>()
    private var server: HttpServer? = null
    var port = 0
        private set
    val baseUrl get() = "http://127.0.0.1:$port/"
    /** The Authorization header of the last registration, for the tests. */
    var registrationAuthorization: String? = null
        private set

    init {
        load("users.json", object : TypeToken<List<MutableMap<String, String>>>() {}).forEach { addUser(it) }
    }

    /** Listens on 127.0.0.1, on the given port or, with 0, on one that is free. */
    fun start(port: Int = 0): DOPBackend {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/") { ex -> ex.use { handle(it) } }
            start()
        }
        this.port = server!!.address.port
        return this
    }

    /** Stops listening; the state stays, for a start on the same port. */
    fun stop() {
        server?.stop(0)
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        val query = form(ex.requestURI.rawQuery ?: "")
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val params: Map<String, String> = if (body.startsWith("{"))
            gson.fromJson<Map<String, Any?>>(body, object : TypeToken<Map<String, Any?>>() {}.type).mapValues { it.value.toString() }
        else form(body)
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ") ?: params["token"]
        val user = sessions[token]?.let { users[it] }
        when {
            path == "/api/master/province_get" -> areaResult(ex, areas.provinces)
            path == "/api/master/amphur_get" -> areaResult(ex, areas.districts[query["code"]])
            path == "/api/master/tambon_get" -> areaResult(ex, areas.subdistricts[query["code"]])
            path == "/api/auth/register" -> register(ex, params)
            path == "/api/auth/login" -> login(ex, params)
            path == "/backend/web/index.php" && query["r"] == "api/banner/get-banner2" ->
                json(ex, mapOf("result" to 1, "datas" to banners.map {
                    mapOf("tital" to it.tital, "url" to baseUrl + "backend/web/images/" + it.image, "redirect_url" to it.redirect_url)
                }))
            path.startsWith("/backend/web/images/") -> send(ex, 200, "image/png", data(path.substringAfterLast('/')))
            path == "/api/welfare/history" -> history(ex, user)
            user == null -> json(ex, mapOf("success" to false, "message" to "กรุณาเข้าสู่ระบบก่อนใช้งาน", "welfare" to listOf<Any>()))
            path == "/api/welfare" -> json(ex, mapOf("success" to true, "welfare" to user.welfare))
            path == "/api/welfare/claim" -> claim(ex, user, params["welfare_id"])
            path == "/api/profile/personal_get" -> json(ex, user.profile + ("success" to true))
            path == "/api/profile/personal_update" -> {
                for ((field, key) in listOf("tel" to "tel", "address_no" to "address_no", "moo" to "moo", "soi" to "soi",
                        "road" to "road", "tambol" to "tumbol", "amper" to "ampur", "province" to "province",
                        "postal_code" to "postal_code", "latitude" to "latitude", "longitude" to "longitude")) {
                    params[field]?.let { user.profile[key] = it }
                }
                json(ex, mapOf("success" to true, "message" to "บันทึกข้อมูลเรียบร้อยแล้ว"))
            }
            path == "/api/profile/health_get" -> json(ex, user.health + ("success" to true))
            path == "/api/profile/health_update" -> {
                for ((key, value) in user.health) {
                    val given = params[key] ?: continue
                    user.health[key] = if (value is Boolean) given.toBoolean() else given
                }
                json(ex, mapOf("success" to true, "message" to "บันทึกข้อมูลเรียบร้อยแล้ว"))
            }
            path == "/api/auth/change_password" ->
                if (params["old_password"] != user.fields["password"]) {
                    json(ex, mapOf("success" to false, "message" to "รหัสผ่านเดิมไม่ถูกต้อง"))
                } else {
                    user.fields["password"] = params["new_password"].orEmpty()
                    json(ex, mapOf("success" to true, "message" to "เปลี่ยนรหัสผ่านเรียบร้อยแล้ว"))
                }
            else -> send(ex, 404, "text/plain", "not found".toByteArray())
        }
    }

    private fun register(ex: HttpExchange, params: Map<String, String>) {
        registrationAuthorization = ex.requestHeaders.getFirst("Authorization")
        val id = params["id"].orEmpty()
        when {
            id.isEmpty() || params["password"].isNullOrEmpty() ->
                json(ex, mapOf("success" to false, "message" to "กรุณากรอกเลขประจำตัวประชาชนและรหัสผ่าน"))
            users.containsKey(id) -> json(ex, mapOf("success" to false, "message" to "เลขประจำตัวประชาชนนี้ลงทะเบียนแล้ว"))
            else -> {
                addUser(params.toMutableMap())
                json(ex, mapOf("success" to true, "message" to "ลงทะเบียนเรียบร้อยแล้ว กรุณาเข้าสู่ระบบ"))
            }
        }
    }

    private fun login(ex: HttpExchange, params: Map<String, String>) {
        val user = users[params["id"]]
        if (user == null || user.fields["password"] != params["password"]) {
            json(ex, mapOf("success" to false, "message" to "เลขประจำตัวประชาชนหรือรหัสผ่านไม่ถูกต้อง"))
        } else {
            val token = UUID.randomUUID().toString()
            sessions[token] = user.fields["id"]!!
            json(ex, mapOf("success" to true, "token" to token, "name" to user.fields["name"], "lastname" to user.fields["lastname"]))
        }
    }

    private fun claim(ex: HttpExchange, user: User, welfareId: String?) {
        val welfare = user.welfare.find { it.welfare_id.toString() == welfareId }
        if (welfare == null || welfare.status != "eligible") {
            json(ex, mapOf("success" to false, "message" to "ไม่สามารถขอรับสิทธินี้ได้"))
        } else {
            welfare.status = "processing"
            user.claims.add(welfare)
            json(ex, mapOf("success" to true, "message" to "ส่งคำขอรับสิทธิเรียบร้อยแล้ว"))
        }
    }

    private fun history(ex: HttpExchange, user: User?) {
        val body = if (user == null) "<p>กรุณาเข้าสู่ระบบก่อนใช้งาน</p>"
        else "<h1>ประวัติการขอรับสิทธิ</h1><ul>" + user.claims.joinToString("") { "<li>${it.name}: ${it.status}</li>" } + "</ul>"
        send(ex, if (user == null) 401 else 200, "text/html; charset=utf-8",
            "<html><body>$body</body></html>".toByteArray())
    }

    /** A new user: the registration form's fields, the profile made from them, and the welfare list of the data. */
    private fun addUser(fields: MutableMap<String, String>) {
        val province = areas.provinces.find { it.area_code == fields["province"] }
        val district = areas.districts[fields["province"]]?.find { it.area_code == fields["ampur"] }
        val subdistrict = areas.subdistricts[fields["ampur"]]?.find { it.area_code == fields["tambol"] }
        val prefix = listOf("นาย", "นางสาว", "นาง").getOrNull((fields["prefix"]?.toIntOrNull() ?: 0) - 3)
        val profile = mutableMapOf("prefix" to prefix.orEmpty(), "help_request" to "", "latitude" to "", "longitude" to "",
            "tumbol" to subdistrict?.area_name_th.orEmpty(), "ampur" to district?.area_name_th.orEmpty(),
            "province" to province?.area_name_th.orEmpty(), "birth_date" to fields["birthdate"].orEmpty())
        for (key in listOf("id", "name", "lastname", "tel", "address_no", "moo", "soi", "road", "postal_code")) {
            profile[key] = fields[key].orEmpty()
        }
        users[fields["id"]!!] = User(fields, profile, welfare.map { it.copy() })
    }

    private fun areaResult(ex: HttpExchange, result: List<Area>?) =
        json(ex, mapOf("success" to (result != null), "result" to result.orEmpty()))

    private fun json(ex: HttpExchange, value: Any) =
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(value).toByteArray())

    private fun send(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun form(text: String): Map<String, String> = text.split("&").filter { it.isNotEmpty() }.associate {
        val pair = it.split("=", limit = 2)
        URLDecoder.decode(pair[0], "UTF-8") to URLDecoder.decode(pair.getOrElse(1) { "" }, "UTF-8")
    }

    private fun data(name: String): ByteArray = DOPBackend::class.java.getResourceAsStream("/backend/$name")!!.readBytes()

    private fun <T> load(name: String, type: TypeToken<T>): T = gson.fromJson(data(name).toString(Charsets.UTF_8), type.type)
}
