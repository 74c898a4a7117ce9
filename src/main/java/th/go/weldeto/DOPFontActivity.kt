package th.go.weldeto

import android.content.Context

import androidx.appcompat.app.AppCompatActivity

import io.github.inflationx.viewpump.ViewPumpContextWrapper

/**
 * Wraps the base context with ViewPump so the custom font is applied.
 */
abstract class DOPFontActivity : AppCompatActivity() {
    /**
     * A null base is passed through unwrapped, since ViewPumpContextWrapper.wrap needs a non-null
     * context.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(if (newBase != null) ViewPumpContextWrapper.wrap(newBase) else null)
    }
}
