/*
 * Returns an AlertDialog.Builder whose content view is the inflated laser ID example layout, left
 * unbuilt so the caller still creates or shows it.
 */
package th.go.weldeto.views

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater

import th.go.weldeto.R

class LaserIDExampleDialog {
    companion object {
        fun create(ctx: Context): AlertDialog.Builder {
            val builder = AlertDialog.Builder(ctx)

            builder.setView(
                LayoutInflater.from(ctx).inflate(
                    R.layout.dialog_laser_id_example,
                    null
                )
            )
            return builder
        }
    }
}
