/*
 * A custom View that draws one text string centred in its padded content area and, when an example
 * drawable is present, draws that drawable stretched over the same area on top of the text. Every
 * constructor funnels into init, which reads the string, colour, text size and drawable from the
 * MainMenuButton styled attributes and then builds the TextPaint. The three text setters and init
 * all end in invalidateTextPaintAndMeasurements, which pushes size and colour into the paint and
 * caches the text width and descent that onDraw uses to position the text.
 */
package th.go.weldeto.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View

import th.go.weldeto.R

class MainMenuButton : View {
    private var mExampleString: String? = null
    /**
     * Red is the fallback colour when the exampleColor attribute is absent.
     */
    private var mExampleColor: Int = Color.RED
    /**
     * Used as the text size, so it stays 0 when the exampleDimension attribute is missing.
     */
    private var mExampleDimension: Float = 0f

    /**
     * Null until init creates it, and every use dereferences it with !!, so nothing may measure or
     * draw before init has run.
     */
    private var mTextPaint: TextPaint? = null
    /**
     * Cached by invalidateTextPaintAndMeasurements so onDraw does not measure text on every frame.
     */
    private var mTextWidth: Float = 0f
    private var mTextHeight: Float = 0f

    var exampleString: String?
        get() = mExampleString
        set(value) {
            mExampleString = value
            invalidateTextPaintAndMeasurements()
        }

    var exampleColor: Int
        get() = mExampleColor
        set(value) {
            mExampleColor = value
            invalidateTextPaintAndMeasurements()
        }

    var exampleDimension: Float
        get() = mExampleDimension
        set(value) {
            mExampleDimension = value
            invalidateTextPaintAndMeasurements()
        }

    /**
     * Setting this directly neither sets its callback nor triggers a redraw, unlike the attribute
     * path in init.
     */
    var exampleDrawable: Drawable? = null

    constructor(context: Context) : super(context) {
        init(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init(attrs, defStyle)
    }

    private fun init(attrs: AttributeSet?, defStyle: Int) {
        // Load attributes
        val a = context.obtainStyledAttributes(
            attrs, R.styleable.MainMenuButton, defStyle, 0
        )

        // Null when the attribute is absent; later reads go through orEmpty, so a missing string
        // measures and draws as empty text.
        mExampleString = a.getString(
            R.styleable.MainMenuButton_exampleString
        )
        mExampleColor = a.getColor(
            R.styleable.MainMenuButton_exampleColor,
            mExampleColor
        )
        // Use getDimensionPixelSize or getDimensionPixelOffset when dealing with
        // values that should fall on pixel boundaries.
        mExampleDimension = a.getDimension(
            R.styleable.MainMenuButton_exampleDimension,
            mExampleDimension
        )

        if (a.hasValue(R.styleable.MainMenuButton_exampleDrawable)) {
            exampleDrawable = a.getDrawable(
                R.styleable.MainMenuButton_exampleDrawable
            )
            // With the view as callback, the drawable can ask this view to redraw or schedule
            // itself when its state changes.
            exampleDrawable!!.callback = this
        }

        // The TypedArray is returned to a shared pool here, so every attribute read must come
        // before this call.
        a.recycle()

        // Set up a default TextPaint object
        mTextPaint = TextPaint()
        mTextPaint!!.flags = Paint.ANTI_ALIAS_FLAG
        mTextPaint!!.textAlign = Paint.Align.LEFT

        // Must run after the paint is created, because it dereferences mTextPaint.
        invalidateTextPaintAndMeasurements()
    }

    private fun invalidateTextPaintAndMeasurements() {
        mTextPaint!!.textSize = mExampleDimension
        mTextPaint!!.color = mExampleColor
        mTextWidth = mTextPaint!!.measureText(mExampleString.orEmpty())

        val fontMetrics = mTextPaint!!.fontMetrics
        // bottom is the largest distance below the baseline, a positive value; onDraw adds it to
        // centre the baseline vertically.
        mTextHeight = fontMetrics.bottom
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // TODO: consider storing these as member variables to reduce
        // allocations per draw cycle.
        val paddingLeft = paddingLeft
        val paddingTop = paddingTop
        val paddingRight = paddingRight
        val paddingBottom = paddingBottom

        val contentWidth = width - paddingLeft - paddingRight
        val contentHeight = height - paddingTop - paddingBottom

        // Draw the text.
        canvas.drawText(
            mExampleString.orEmpty(),
            (paddingLeft + (contentWidth - mTextWidth) / 2),
            (paddingTop + (contentHeight + mTextHeight) / 2),
            mTextPaint!!
        )

        // Draw the example drawable on top of the text.
        if (exampleDrawable != null) {
            // Bounds are reset on every draw to the padded content rectangle, so the drawable
            // follows size and padding changes and covers the text.
            exampleDrawable!!.setBounds(
                paddingLeft, paddingTop,
                paddingLeft + contentWidth, paddingTop + contentHeight
            )
            exampleDrawable!!.draw(canvas)
        }
    }
}
