package th.go.weldeto

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import java.util.Timer
import java.util.TimerTask

class SplashScreenActivity : AppCompatActivity() {
    private val timer = Timer("EndSplashScreen", false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)
        // Non-daemon timer, cancelled in onDestroy; run executes on the timer's thread about
        // 3000 ms after onCreate, not on the main thread.
        timer.schedule(object : TimerTask() {
            override fun run(){
            // Throws if DOPApp.instance has not been set.
            val intent = if (DOPApp.instance.token == null)
                Intent(this@SplashScreenActivity, MainActivity::class.java)
            else
                Intent(this@SplashScreenActivity, MainActivity::class.java)

            startActivity(intent)
            // Finishing removes the splash screen from the back stack, so Back does not return to
            // it.
            finish()
            }
        }, 3000L)
    }

    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
    }
}
