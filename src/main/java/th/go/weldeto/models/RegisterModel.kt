package th.go.weldeto.models

/**
 * What the registration and forgot-password forms collect: the user's fields plus the password.
 */
class RegisterModel : UserModel() {
    /**
     * Null until the form sets it; the other fields come from UserModel.
     */
    var password: String? = null
}
