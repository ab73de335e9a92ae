/*
 * GLSurfaceView that creates an OpenGL ES 2.0 context with a QiblaGLRenderer, draws frames
 * continuously and passes rotation matrices to the renderer.
 */
package bravivex.waktusolat.com

import android.content.Context
import android.opengl.GLSurfaceView
import android.util.AttributeSet

class QiblaGLView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : GLSurfaceView(context, attrs ) {

    private val renderer: QiblaGLRenderer

    init {
        // The client version must be set before setRenderer.
        setEGLContextClientVersion(2)
        renderer = QiblaGLRenderer()
        setRenderer(renderer)
        renderMode = RENDERMODE_CONTINUOUSLY
    }

    fun updateRotationMatrix(matrix: FloatArray) {
        renderer.setRotationMatrix(matrix)
    }
}
