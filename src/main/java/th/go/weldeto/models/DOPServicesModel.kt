/*
 * Defines the data shapes exchanged with a server for login, profile, health details, welfare
 * lists, provinces and banners, plus the result wrappers they come back in. Requests other than
 * login carry only a token string or a token with fields, and LoginResultModel is the only result
 * that has a token field. Most results pair a success flag with an optional message. WelfareModel
 * is the one class with logic: its constructor replaces server-given texts with built-in ones
 * chosen by the icon key.
 */
package th.go.weldeto.models

import java.util.ArrayList

import th.go.weldeto.R

/**
 * An object used as a namespace, so the nested classes are referenced as
 * DOPServicesModel.BannerModel and so on, and no instance state is shared.
 */
object DOPServicesModel {

    /**
     * Only redirect_url may be null; tital and url must be present.
     */
    data class BannerModel(
            val tital: String,
            val url:   String,
            val redirect_url: String?
    )
    /**
     * The welfare list is java.util.ArrayList, imported explicitly, so holders can add or remove
     * entries in place.
     */
    data class MyWelfareResult(
            val success: Boolean,
            val message: String?,
            val welfare: ArrayList<WelfareModel>
    )

    data class ProvinceModel(
            val area_code: String,
            val area_name_th: String
    )

    /**
     * Because result is an Array, the generated equals and hashCode compare the array by
     * reference. Two results listing the same provinces are equal only when they share one array
     * instance.
     */
    data class ProvinceResult(
            val success: Boolean,
            val message: String?,
            val result: Array<ProvinceModel>
    )

    /**
     * Every field except success is nullable, so a failed login can omit the token and names.
     */
    data class LoginResultModel(
            val success:    Boolean,
            val message:    String?,
            val token:      String?,
            val name:       String?,
            val lastname:   String?
    )

    /**
     * Unlike LoginResultModel, all fields except message are non-null, and latitude and longitude
     * arrive as strings rather than numbers.
     */
    data class ProfileResultModel(
            val success: Boolean,
            val message: String?,
            val prefix: String,
            val name: String,
            val lastname: String,
            val id: String,
            val tel: String,
            val help_request: String,
            val address_no: String,
            val moo: String,
            val soi: String,
            val road: String,
            val tumbol: String,
            val ampur: String,
            val province: String,
            val postal_code: String,
            val birth_date: String,
            val latitude: String,
            val longitude: String
    )

    /**
     * Same shape as RegisterResultModel and PostResultModel: a flag plus an optional message.
     */
    data class ProfileUpdateResultModel(
            val success: Boolean,
            val message: String?
    )

    /**
     * Success is an Int here, not a Boolean. As with ProvinceResult, the Array field makes
     * equality reference-based.
     */
    data class  GetBannerResultModel(
            val result: Int,
            val datas: Array<DOPServicesModel.BannerModel>
    )
    /**
     * A plain class, not a data class, so equality is identity. icon, name, description and detail
     * are var so the init block can overwrite them.
     */
    class WelfareModel constructor(
            val welfare_id: Int,
            var icon: String,
            var name: String,
            var description: String,
            val more_detail_url: String,
            val status: String,
            var detail: WelfareDetail?
    ){
        // Both keep their defaults, "" and 0, when icon matches none of the four keys.
        var welfareNumber = ""
        var wfImageLogo: Int  = 0
        // The icon key selects the built-in texts and logo, replacing the given name, description and detail
        init {
            welfareNumber = ""
            // There is no else branch. For an icon such as "icon5", welfareNumber stays "",
            // wfImageLogo stays 0, and the name, description and detail passed in are kept
            // unchanged.
            when (icon) {
                "icon1" -> {
                    // Each branch sets the number to the digit in its key, so "icon1" gives "1"
                    // with R.drawable.icon1.
                    welfareNumber = "1"
                    wfImageLogo = R.drawable.icon1
                    name = "ขอรับการสงเคราะห์ผู้สูงอายุในภาวะยากลำบาก"
                    description = "มีภาวะยากลำบาก เช่น ฐานะยากจน ถูกทอดทิ้ง ถูกทำร้ายร่างกาย ไม่มีผู้ดูแล"
                    // The three raw strings fill wfForyou, wfRequirement and wfStep in that order.
                    // Raw strings apply no escapes, and no trimIndent is called, so continuation
                    // lines start at column zero and trailing spaces stay in the text. A string
                    // ending in four quotes keeps the first of them as a literal closing quote
                    // mark.
                    detail = WelfareDetail(
                        """กรมกิจการผู้สูงอายุจะพิจารณาให้ความช่วยเหลือผู้สูงอายุตามแต่ละกรณี อาทิ พาไปตรวจสุขภาพ ให้คำแนะนำ ปรึกษา พาไปดำเนินคดี ฟื้นฟูร่างกายจิตใจ ฝึกอาชีพ หรือ การให้เงินช่วยเหลือ เป็นต้น โดยในส่วนของการให้เงินช่วยเหลือแบ่งออกเป็น 2 ประเภท ได้แก่ 
1. ให้เงินช่วยเหลือครั้งละไม่เกิน 500 บาท 
2. ให้เงินสนับสนุนการจัดที่พักอาศัย อาหาร และเครื่องนุ่งห่ม ครั้งละไม่เกิน 2,000 บาท 3 ครั้ง/ปี""",

                        """1. ผู้สูงอายุจะต้องมีอายุ 60 ปีขึ้นไป
2. สัญชาติไทย""",

                        """1. ผู้สูงอายุยื่นขอรับสิทธิผ่านแอปพลิเคชั่น หรือแจ้งเรื่องต่อหน่วยงานที่ให้บริการ
- กรุงเทพมหานคร: กลุ่มส่งเสริมสิทธิผู้สูงอายุ กองส่งเสริมและคุ้มครองสิทธิผู้สูงอายุ หรือ ศูนย์พัฒนาการจัดสวัสดิการสังคมบ้านบางแค (ศพส.)
- ภูมิภาค: สำนักงานพัฒนาสังคมและความมั่นคงของมนุษย์ทุกจังหวัด (พมจ.) หรือศูนย์พัฒนาการจัดสวัสดิการสังคมทุกแห่ง (ศพส.)
2. เจ้าหน้าที่ตรวจสอบคุณสมบัติเบื้องต้นของผู้ขอรับสิทธิ
3. เจ้าหน้าที่ตรวจเยี่ยม และประเมินรูปแบบการให้ความช่วยเหลือตามความเหมาะสม
4. เจ้าหน้าที่แจ้งผลการพิจารณาอนุมัติ และนัดหมายเข้ารับการช่วยเหลือ
5. ผู้สูงอายุรับการช่วยเหลือ
หมายเหตุ: ในการดำเนินการ เจ้าหน้าที่อาจติดต่อกลับทางหมายเลขโทรศัพท์ หรือที่อยู่ที่ท่านระบุในเมนู "ข้อมูลส่วนตัว""""
                    )
                }
                "icon2" -> {
                    welfareNumber = "2"
                    wfImageLogo = R.drawable.icon2
                    name = "ขอรับการปรับสภาพแวดล้อมและสิ่งอำนวยความสะดวกของผู้สูงอายุให้เหมาะสมและปลอดภัย"
                    description = "มีฐานะยากจน และ มีที่อยู่อาศัยที่ไม่เหมาะสม และไม่ปลอดภัย"
                    // The third string here ends with a line break before its closing quotes, so
                    // the displayed steps end in an empty line.
                    detail = WelfareDetail(
                        """กรมกิจการผู้สูงอายุสนับสนุนค่าใช้จ่ายในการดำเนินงานปรับปรุงที่พักอาศัยในส่วนต่าง ๆ วงเงินไม่เกิน 22,500 บาท ดังนี้
- ค่าใช้จ่ายซ่อมแซมบ้านพักผู้สูงอายุ สำหรับผู้สูงอายุเป็นค่าวัสดุและค่าตอบแทน ผู้ช่วยเหลือ (แรงงาน) แห่งละไม่เกิน 20,000 บาท
- ค่าบริหารจัดการ เช่น ค่าจ้าง หรือ ค่าบริหารจัดการอย่างอื่นที่เกี่ยวข้อง 2,500 บาท""",

                        """1. ผู้สูงอายุจะต้องมีอายุ 60 ปีขึ้นไป
2. สัญชาติไทย
3. มีฐานะยากจน มีที่อยู่อาศัยหรือสภาพแวดล้อมไม่เหมาะสมและไม่ปลอดภัย""",

                        """1. ผู้สูงอายุยื่นขอรับสิทธิผ่านแอปพลิเคชั่น หรือแจ้งเรื่องต่อ สำนักงานพัฒนาสังคมและความมั่นคงของมนุษย์ทุกจังหวัด (พมจ.) หรือศูนย์พัฒนาการจัดสวัสดิการสังคมทุกแห่ง (ศพส.)
2. เจ้าหน้าที่ตรวจสอบคุณสมบัติเบื้องต้นของผู้ขอรับสิทธิ
3. เจ้าหน้าที่ทำการตรวจสถานที่เพื่อคัดเลือกบ้านพักอาศัยที่ตรงตามเงื่อนไข
4. ผู้สูงอายุส่งเอกสารยินยอมให้ทำการปรับปรุงบ้านพักอาศัย
5. เจ้าหน้าที่เริ่มการปรับปรุงบ้านพักอาศัย
"""
                    )
                }
                "icon3" -> {
                    welfareNumber = "3"
                    wfImageLogo = R.drawable.icon3
                    name = "ขอรับการสงเคราะห์ในการสนับสนุนการจัดการศพผู้สูงอายุตามประเพณี"
                    description = "สามารถติดต่อรับสิทธิได้ที่ พมจ.ทั่วประเทศ หรือสำนักเขตกรุงเทพฯ"
                    // This detail has a one-line first string, with no numbered list.
                    detail = WelfareDetail(
                        """กรมกิจการสนับสนับสนุนค่าใช้จ่ายในการจัดการศพผู้สูงอายุตามประเพณีเป็นจำนวนเงิน 2,000 บาท""",

                        """1. ผู้สูงอายุจะต้องมีอายุ 60 ปีขึ้นไป
2. สัญชาติไทย
3. ไม่มีญาติ หรือ มีญาติแต่มีฐานะยากจนไม่สามารถจัดการศพตามประเพณีได้""",

                        """1. บุคคลที่รับผิดชอบในการจัดการศพผู้สูงอายุนำเอกสารหลักฐาน ได้แก่ สำเนาบัตรประชาชน บุคคลที่รับผิดชอบในการจัดการศพผู้สูงอายุ และใบมรณบัตร มายื่นที่หน่วยงานที่ให้บริการ (ภายใน 30 วันนับตั้งแต่วันที่ออกใบมรณบัตร)
- กรุงเทพมหานคร: สำนักงานเขต สังกัดกรุงเทพมหานคร
- ภูมิภาค: สำนักงานพัฒนาสังคมและความมั่นคงของมนุษย์จังหวัด (พมจ.), ที่ว่าการอำเภอ, องค์การบริหารส่วนตำบล (อบต.), เทศบาล หรือเมืองพัทยา
2. เจ้าหน้าที่ตรวจสอบสิทธิจากฐานข้อมูลจปฐ.
3. เจ้าหน้าที่ลงตรวจเยี่ยมบ้าน และครอบครัว (เฉพาะกรณีผู้เสียชีวิตไม่อยู่ในฐานข้อมูลจปฐ.)
4. เจ้าหน้าที่แจ้งผลการพิจารณา
5. บุคคลที่รับผิดชอบในการจัดการศพผู้สูงอายุมารับเงินช่วยเหลือ"""
                    )

                }
                "icon4" -> {
                    welfareNumber = "4"
                    wfImageLogo = R.drawable.icon4
                    name = "ขอรับบริการศูนย์พัฒนาการจัดสวัสดิการสังคมผู้สูงอายุ"
                    description = "ไร้บ้าน ยากไร้ ถูกทารุณกรรม ถูกทอดทิ้ง หรือไม่สามารถอยู่กับครอบครัวได้"
                    // As in icon1, the steps text ends with a quoted menu name, closed by four
                    // quotes.
                    detail = WelfareDetail(
                        """ศูนย์พัฒนาการจัดสวัสดิการสังคมผู้สูงอายุ จะรับผู้สูงอายุที่ประสบปัญหา เช่น ขาดผู้อุปการะเลี้ยงดู ไม่สามารถ ประกอบอาชีพเลี้ยงตนเองได้ ไม่มีที่อยู่อาศัย ฐานะยากจน เข้ามาดูแลโดยไม่คิดค่าบริการ""",

                        """1. ผู้สูงอายุจะต้องมีอายุ 60 ปีขึ้นไป
2. สัญชาติไทย
3. เป็นผู้สูงอายุที่ประสบปัญหา อาทิ ยากจน ไม่มีลูกหลานเลี้ยงดู หรือ โดนทารุณกรรมเป็นต้น""",

                        """1. ผู้สูงอายุยื่นขอรับสิทธิผ่านแอปพลิเคชั่น หรือแจ้งเรื่องต่อหน่วยงานที่ให้บริการ
- กรุงเทพมหานคร: กลุ่มส่งเสริมการจัดการสวัสดิการสังคม กองส่งเสริมสวัสดิการและคุ้มครองสิทธิผู้สูงอายุ
- ภูมิภาค: สำนักงานพัฒนาสังคมและความมั่นคงของมนุษย์ทุกจังหวัด (พมจ.) หรือศูนย์พัฒนาการจัดสวัสดิการสังคมทุกแห่ง (ศพส.)
2. เจ้าหน้าที่ตรวจสอบคุณสมบัติเบื้องต้นของผู้ขอรับสิทธิ และวิเคราะห์สภาพปัญหาความเดือดร้อนในเบื้องต้น
3. เจ้าหน้าที่ตรวจเยี่ยม และประเมินผลการให้ความช่วยเหลือ
4. เจ้าหน้าที่แจ้งผลการพิจารณาอนุมัติ (ผู้สูงอายุต้องรอการยืนยันวันที่เข้ารับการสงเคราะห์จากเจ้าหน้าที่อีกครั้ง)
5. ผู้สูงอายุเข้ารับการสงเคราะห์ในศูนย์พัฒนาการจัดสวัสดิการสังคมผู้สูงอายุ
หมายเหตุ: ในการดำเนินการ เจ้าหน้าที่อาจติดต่อกลับทางหมายเลขโทรศัพท์ หรือที่อยู่ที่ท่านระบุในเมนู "ข้อมูลส่วนตัว""""
                    )
                }
            }
        }
    }

    /**
     * This shape matches ProfileRequestModel and HealthRequestModel: a token and nothing else.
     */
    data class MyWelfareRequestModel(
            val token: String
    )

    /**
     * Plain id and password fields, sent only for login.
     */
    data class LoginRequestModel(
            val id:         String,
            val password:   String
    )

    data class ProfileRequestModel(
            val token: String
    )

    /**
     * Carries the editable subset of ProfileResultModel. It leaves out prefix, name, lastname, id
     * and birth_date, which therefore cannot be changed through this request.
     */
    data class ProfileUpdateRequestModel(
            val token: String,
            val tel: String,
            val help_request: String,
            val address_no: String,
            val moo: String,
            val soi: String,
            val road: String,
            val tumbol: String,
            val ampur: String,
            val province: String,
            val postal_code: String,
            val latitude: String,
            val longitude: String
    )

    data class RegisterResultModel(
            val success:    Boolean,
            val message:    String?
    )

    data class PostResultModel(
            val success:    Boolean,
            val message:    String?
    )

    /**
     * All three fields are var, so a detail held by a WelfareModel can be edited after
     * construction. Equality follows the three strings.
     */
    data class WelfareDetail(
            var wfForyou:String,
            var wfRequirement:String,
            var wfStep:String
    )

    data class HealthRequestModel(
            val token: String
    )

    /**
     * Only message is nullable. The text fields must be present even when empty, and each right_
     * flag and is_disabled is a non-null Boolean.
     */
    data class HealthResultModel(
            val success:    Boolean,
            val message:    String?,
            val drug_allergy: String,
            val disabled_explain: String,
            val right_etc_specify: String,
            val congenital_disease: String,
            val hospital: String,
            val contact_name: String,
            val contact_lastname: String,
            val contact_relationship: String,
            val contact_tel: String,
            val is_disabled: Boolean,
            val right_own_treatment: Boolean,
            val right_kharatchakan: Boolean,
            val right_ratwisahakit: Boolean,
            val right_pakansukaparb: Boolean,
            val right_social_security: Boolean,
            val right_etc: Boolean
    )
}
