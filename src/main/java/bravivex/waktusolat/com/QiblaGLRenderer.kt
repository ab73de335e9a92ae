/*
 * Renders one Arrow3D turned by the device rotation. setRotationMatrix stores the latest matrix
 * under a lock, and each onDrawFrame multiplies the projection, a fixed camera and that rotation
 * into one MVP matrix for the arrow. Nothing is drawn until onSurfaceCreated has built the arrow.
 */
package bravivex.waktusolat.com

import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.opengl.Matrix
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

/**
 * Draws the Arrow3D turned by the latest device rotation matrix that QiblaGLView hands over
 * (a 4x4 matrix from SensorManager.getRotationMatrix / getRotationMatrixFromVector; a 3x3 one is
 * widened to 4x4).
 */
class QiblaGLRenderer : GLSurfaceView.Renderer {

    private var arrow: Arrow3D? = null
    private val projectionMatrix = FloatArray(16)
    private val viewMatrix = FloatArray(16)
    private val rotationMatrix = FloatArray(16)
    private val vpMatrix = FloatArray(16)
    private val mvpMatrix = FloatArray(16)
    private val lock = Any()

    init {
        // Until the first setRotationMatrix call, the arrow is drawn unrotated.
        Matrix.setIdentityM(rotationMatrix, 0)
    }

    /**
     * Called from the sensor thread; the copy is taken under a lock because onDrawFrame reads it
     * on the GL thread.
     */
    fun setRotationMatrix(matrix: FloatArray) {
        synchronized(lock) {
            // Arrays shorter than 9 elements are ignored, and the previous rotation stays.
            if (matrix.size >= 16) {
                System.arraycopy(matrix, 0, rotationMatrix, 0, 16)
            } else if (matrix.size >= 9) {
                Matrix.setIdentityM(rotationMatrix, 0)
                for (row in 0..2) {
                    for (col in 0..2) {
                        // same element order as the direct 4x4 copy above
                        rotationMatrix[row * 4 + col] = matrix[row * 3 + col]
                    }
                }
            }
        }
    }

    override fun onSurfaceCreated(unused: GL10?, config: EGLConfig?) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f)
        // The shaders need a GL context, so the arrow is built here and not in the constructor.
        arrow = Arrow3D()
    }

    override fun onSurfaceChanged(unused: GL10?, width: Int, height: Int) {
        GLES20.glViewport(0, 0, width, height)
        // A zero height would divide by zero, so a ratio of 1 is used instead; a 1080x1920 view
        // gives 0.5625.
        val ratio = if (height == 0) 1.0f else width.toFloat() / height.toFloat()
        // With the camera at z=4 set in onDrawFrame, near 3 and far 7 keep world depths from z=1
        // to z=-3 visible.
        Matrix.frustumM(projectionMatrix, 0, -ratio, ratio, -1f, 1f, 3f, 7f)
    }

    override fun onDrawFrame(unused: GL10?) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
        Matrix.setLookAtM(viewMatrix, 0, 0f, 0f, 4f, 0f, 0f, 0f, 0f, 1.0f, 0.0f)
        Matrix.multiplyMM(vpMatrix, 0, projectionMatrix, 0, viewMatrix, 0)
        synchronized(lock) {
            // Projection times view times rotation, so the rotation is applied to the arrow's
            // vertices first.
            Matrix.multiplyMM(mvpMatrix, 0, vpMatrix, 0, rotationMatrix, 0)
        }
        arrow?.draw(mvpMatrix)
    }
}
