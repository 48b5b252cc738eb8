package com.dorreza.pigobeta.ui.pimu_test

import android.graphics.Bitmap
import android.graphics.Canvas
import com.dorreza.pigobeta.R
import com.dorreza.pigobeta.ReceiverHarness
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PimuTestScreenTest : ReceiverHarness() {
    /**
     * Draws the scene view at its current size into a new bitmap. The view must already be laid
     * out with a non-zero size, because createBitmap throws for a width or height of zero.
     */
    private fun drawScene(): Bitmap {
        val scene = view(R.id.view_pimu_test_scene)
        return Bitmap.createBitmap(scene.width, scene.height, Bitmap.Config.ARGB_8888).also { scene.draw(Canvas(it)) }
    }

    @Test
    fun theAttitudeFromTheReceiverTurnsTheSceneUntilTheModeIsDisabled() {
        launchConnected()
        tap(R.id.btn_main_device_start_pimu_test)
        settleUntil { destination() == R.id.pimuTestFragment }
        assertEquals("imu_test", receiver.model.mode)

        receiver.model.mode = "default" // holds the receiver's own attitude reports back
        settle(400)
        receiver.send("+IMUTST:{\"roll_rad\":0.0,\"pitch_rad\":0.0,\"yaw_rad\":0.0}")
        settle(300)
        val level = drawScene()
        receiver.send("+IMUTST:{\"roll_rad\":0.5,\"pitch_rad\":-0.3,\"yaw_rad\":1.2}")
        settle(300)
        // A level frame and a frame at roll 0.5, pitch -0.3 and yaw 1.2 must differ. sameAs
        // compares size, config and every pixel.
        assertFalse(level.sameAs(drawScene()))

        tap(R.id.btn_pimu_test_back)
        settleUntil { destination() == R.id.mainDeviceFragment }
        // The mode is set on the receiver alone, with no command from the app. The active panel
        // must therefore appear from the mode that the device page reads back.
        receiver.model.mode = "imu_test"
        settleUntil { view(R.id.ll_main_device_pimu_test_active).isShown }
        tap(R.id.btn_main_device_pimu_test_disable)
        settleUntil { receiver.model.mode == "default" && view(R.id.btn_main_device_start_pimu_test).isShown }
    }
}
