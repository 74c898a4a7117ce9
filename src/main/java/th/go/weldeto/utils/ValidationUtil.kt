/*
 * Checks registration form input, one rule per method. Each method returns null when the value
 * passes, or a localized message from string resources when it fails, so the caller can show the
 * result directly. The required-field checks share validateRequiredField. That helper treats null
 * or zero length as missing, so a value of only spaces passes.
 */
package th.go.weldeto.utils

import android.content.Context
import th.go.weldeto.R
import java.util.Calendar

class ValidationUtil {
    companion object {
        /**
         * The digit check runs first, so "12a" gets the digits-only message even though its length
         * is also wrong.
         */
        fun validateCitizenID(ctx: Context, cid: String) : String? {
            //numberic-only
            val re = "\\d+".toRegex()
            // Whole-string match on digits only, so "12.5" fails this check.
            if (!re.matches(cid))
                return ctx.getString(R.string.validate_citizen_id_must_be_digit)

            // Length counts every character, so "1234567890123" passes.
            if (cid.length != 13)
                return ctx.getString(R.string.validate_citizen_id_must_be_13digit)
            return null
        }

        fun validateCitizenLaserID(ctx: Context, laserID: String) : String? {
            // Needs exactly two uppercase ASCII letters followed by ten digits, as in
            // "AB1234567890"; lowercase letters or any extra character fail.
            val pattern = "^[A-Z]{2}[0-9]{10}$".toRegex()
            if (pattern.matches(laserID))
                return null
            else
                return ctx.getString(R.string.validate_laser_id_pattern)
        }

        fun validateName(ctx: Context, name: String) : String? {
            return validateRequiredField(ctx, name, R.string.validate_name_required)
        }

        fun validateLastName(ctx: Context, name: String) : String? {
            return validateRequiredField(ctx, name, R.string.validate_lastname_required)
        }

        fun validatePassword(ctx: Context, password: String) : String? {
            // Counts characters only, so "12345" fails and "123456" passes with no rule on
            // content.
            if (password.length < 6)
                return ctx.getString(R.string.validate_password_too_short)
            else
                return null
        }

        fun validatePasswordConfirm(ctx: Context, password: String, passwordConfirm: String) : String? {
            // Comparison is exact and case-sensitive, so "abc123" and "ABC123" do not match.
            if (password == passwordConfirm)
                return null
            else
                return ctx.getString(R.string.validate_confirm_password_incorrect)
        }

        /**
         * Only a null Calendar is rejected; any date passes, including one in the future.
         */
        fun validateBirthdate(ctx: Context, birthdate: Calendar?) : String? {
            if (birthdate == null)
                return ctx.getString(R.string.error_invalid_citizen_id)
            else
                return null
        }

        fun validateTitle(ctx: Context, title: CharSequence?) : String? {
            return validateRequiredField(ctx, title, R.string.error_title)
        }

        fun validateTel(ctx: Context, tel: CharSequence?) : String? {
            return validateRequiredField(ctx, tel, R.string.error_tel)
        }

        fun validateHealthDisable(ctx: Context, norm : Boolean, disable: Boolean) : String? {
            // Passes when at least one flag is set, including when both are set.
            return if (norm || disable)
                null
            else
                ctx.getString(R.string.validate_health_disable_select);
        }

        fun validateHealthRights(ctx: Context, own : Boolean, gov: Boolean, thirdRight : Boolean, fourthRight : Boolean, socialInsurance : Boolean, missingRight: Boolean) : String? {
            // Passes when any one of the six flags is true; fails only when all are false.
            return if (own || gov || thirdRight || fourthRight || socialInsurance || missingRight)
                null
            else
                ctx.getString(R.string.validate_health_right_select)
        }

        fun validateProvince(ctx: Context, province: String) : String? {
            return validateRequiredField(ctx, province, R.string.validate_province_required)
        }

        private fun validateRequiredField(ctx: Context, value: CharSequence?, errorStringRes: Int) : String? {
            // Length counts whitespace, so "  " (length 2) passes as present.
            if (value == null || value.length == 0)
                return ctx.getString(errorStringRes)
            else
                return null
        }
    }
}
