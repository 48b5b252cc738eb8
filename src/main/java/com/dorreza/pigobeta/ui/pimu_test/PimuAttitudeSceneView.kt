package com.dorreza.pigobeta.ui.pimu_test

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.dorreza.pigobeta.service.device.transport.PimuAttitude
import java.util.Locale
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * Draws the PiMU attitude as an artificial horizon: the sky/ground split tilts with roll and moves
 * with pitch, a compass needle turns with yaw, and the three angles are written in degrees.
 */
class PimuAttitudeSceneView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private var attitude = PimuAttitude(0.0, 0.0, 0.0)
    private val sky = Paint().apply { color = Color.rgb(0x1E, 0x88, 0xE5) }
    private val ground = Paint().apply { color = Color.rgb(0x8D, 0x6E, 0x63) }
    private val needle = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.rgb(0xFF, 0xC1, 0x07)
        strokeWidth = 8f
    }
    private val text = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }

    fun setAttitude(attitude: PimuAttitude) {
        this.attitude = attitude
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = width / 2f
        val cy = height / 2f
        val size = min(width, height).toFloat()
        canvas.save()
        canvas.rotate(Math.toDegrees(-attitude.roll).toFloat(), cx, cy)
        // One radian of pitch moves the horizon by half the view's smaller side.
        val horizon = cy + attitude.pitch.toFloat() * size / 2f
        val reach = width + height.toFloat()
        canvas.drawRect(-reach, -reach, reach, horizon, sky)
        canvas.drawRect(-reach, horizon, reach, reach, ground)
        canvas.restore()
        val length = size / 3f
        canvas.drawLine(
            cx, cy,
            cx + length * sin(attitude.yaw).toFloat(),
            cy - length * cos(attitude.yaw).toFloat(),
            needle
        )
        text.textSize = size / 14f
        listOf("Roll" to attitude.roll, "Pitch" to attitude.pitch, "Yaw" to attitude.yaw).forEachIndexed { i, (name, rad) ->
            canvas.drawText(String.format(Locale.US, "%s %.1f°", name, Math.toDegrees(rad)), 16f, (i + 1) * text.textSize * 1.3f, text)
        }
    }
}
