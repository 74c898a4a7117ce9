/*
 * Holds a user's profile as mutable fields that all start null: name, identity numbers, contact
 * details and address parts, plus a parallel reg_ group for registration data.
 */
package th.go.weldeto.models

import java.util.Calendar

open class UserModel {
    var title: String? = null
    var name: String? = null
    var lastname: String? = null
    var citizenID: String? = null
    var citizenLaserID: String? = null
    var tel: String? = null
    var email: String? = null
    var birthdate: Calendar? = null
    var address_no: String? = null
    var moo: String? = null
    var soi: String? = null
    var road: String? = null
    var ampur: String? = null
    var tambol: String? = null
    var alley: String? = null
    var province: String? = null
    var postal_code: String? = null

    var reg_prefix: String? = null
    var reg_name: String? = null
    var reg_lastname: String? = null
    var reg_pid: String? = null
    var reg_laser_id: String? = null
    /**
     * Unlike birthdate, this is kept as a String, so any date parsing is left to the caller.
     */
    var reg_birthdate: String? = null
    var reg_tel: String? = null
    var reg_email: String? = null
}
