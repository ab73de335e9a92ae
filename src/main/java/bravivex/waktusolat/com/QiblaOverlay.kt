/*
 * Draws a red line from the view's centre toward the Qibla. setLocation works out the bearing from
 * the user to fixed Kaaba coordinates. onSensorChanged stores the device azimuth from the
 * orientation sensor and triggers a redraw. onDraw turns the line by the difference between the
 * two. The owner must pair registerSensors and unregisterSensors.
 */
package bravivex.waktusolat.com

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.Location
import android.util.AttributeSet
import android.view.View
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

class QiblaOverlay @JvmOverloads constructor(
    context: Context, attrs: AttributeSet
) : View(context, attrs), SensorEventListener {

    private val paint: Paint
    private var sensorManager: SensorManager =
        context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private var qiblaBearing: Float = 0.0f
    private var azimuth: Float = 0.0f

    init {
        paint = Paint().apply {
            color = Color.RED
            strokeWidth = 12f
            isAntiAlias = true
        }
    }

    fun setLocation(location: Location) {
        // The coordinates are given in degrees and converted to radians, because the trig
        // functions below take radians.
        val kaabaLat = Math.toRadians(21.4225)
        val kaabaLon = Math.toRadians(39.8262)
        val userLat = Math.toRadians(location.latitude)
        val userLon = Math.toRadians(location.longitude)

        val longitudeDiff = kaabaLon - userLon

        // These are the two parts of the initial great-circle bearing, atan2(sin Δλ·cos φ2, cos
        // φ1·sin φ2 − sin φ1·cos φ2·cos Δλ). Example: a user due south on the same longitude gives
        // Δλ = 0, so y = 0 and x > 0, which is a bearing of 0 (north).
        val y = sin(longitudeDiff) * cos(kaabaLat)
        val x = cos(userLat) * sin(kaabaLat) - sin(userLat) * cos(kaabaLat) * cos(longitudeDiff)

        var bearing = atan2(y, x)
        bearing = Math.toDegrees(bearing)
        // atan2 returns −180 to 180 degrees; this maps it to 0 to 360. For example, −90 becomes
        // 270.
        bearing = (bearing + 360) % 360

        this.qiblaBearing = bearing.toFloat()
    }

    fun registerSensors() {
        // If the device has no orientation sensor, nothing is registered and azimuth stays 0.
        sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION)?.also { orientationSensor ->
            sensorManager.registerListener(
                this, orientationSensor, SensorManager.SENSOR_DELAY_UI)
        }
    }

    fun unregisterSensors() {
        sensorManager.unregisterListener(this)
    }

    override fun onSensorChanged(event: SensorEvent?) {
        if (event?.sensor?.type == Sensor.TYPE_ORIENTATION) {
                // values[0] is the device heading in degrees clockwise from north.
                azimuth = event.values[0] // Azimuth in degrees
                invalidate() // Redraw the view to update the Qibla direction
        }
    }

    /**
     * The line length is 60% of the smaller half-size. A 1080×1920 view gives centre (540, 960)
     * and radius 324.
     */
    override fun onDraw(canvas: Canvas) {
        val centerX = width / 2f
        val centerY = height / 2f
        val radius = minOf(centerX, centerY) * 0.6f

        // Calculate the angle to the Qibla direction
        val angleToQibla = Math.toRadians((qiblaBearing - azimuth).toDouble())

        // Calculate the end point of the line to Qibla
        val endX = (centerX + sin(angleToQibla) * radius).toFloat()
        // Screen y grows downward, so cos is subtracted: angle 0 points straight up and 90 points
        // right. Bearing 90 with azimuth 90 points up.
        val endY = (centerY - cos(angleToQibla) * radius).toFloat()

        // Draw the line to the Qibla direction
        canvas.drawLine(centerX, centerY, endX, endY, paint)

        // Draw a circle at the center (representing the user's location)
        canvas.drawCircle(centerX, centerY, 20f, paint)
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}
