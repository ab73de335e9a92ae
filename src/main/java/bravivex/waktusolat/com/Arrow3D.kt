/*
 * Draws a flat red arrow with OpenGL ES 2.0. The constructor copies four vertices into a direct,
 * native-order float buffer, then compiles both shaders and links them into one program. `draw`
 * binds that buffer and a caller-supplied model-view-projection matrix, then issues a triangle
 * fan. Both the constructor and `draw` make GL calls, so they must run where a GL context is
 * current.
 */
package bravivex.waktusolat.com

import android.opengl.GLES20
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

class Arrow3D {

    private val vertexShaderCode =
        "uniform mat4 uMVPMatrix;\n" +
                "attribute vec4 vPosition;\n" +
                "void main() {\n" +
                "    gl_Position = uMVPMatrix * vPosition;\n" +
                "}"

    private val fragmentShaderCode =
        "precision mediump float;\n" +
                "uniform vec4 vColor;\n" +
                "void main() {\n" +
                "    gl_FragColor = vColor;\n" +
                "}"

    private val vertexBuffer: FloatBuffer
    private val program: Int
    private val vertexCount: Int
    private val vertexStride = 12 // 3 * 4 bytes per float

    private val vertices = floatArrayOf(
        0.0f, 0.0f, 0.0f,  // Base of arrow
        0.0f, 1.0f, 0.0f,  // Tip of arrow

        -0.1f, 0.8f, 0.0f, // Left arrowhead
        0.1f, 0.8f, 0.0f   // Right arrowhead
    )

    init {
        // 12 floats at 3 components each gives 4 vertices, the count passed to `glDrawArrays`.
        vertexCount = vertices.size / 3
        // Each float takes 4 bytes, so the 12 floats need 48 bytes.
        val bb: ByteBuffer = ByteBuffer.allocateDirect(vertices.size * 4)
        bb.order(ByteOrder.nativeOrder())
        vertexBuffer = bb.asFloatBuffer()
        vertexBuffer.put(vertices)
        // `put` leaves the position at the end. Rewinding to 0 makes GL read the buffer from the
        // first vertex.
        vertexBuffer.position(0)

        val vertexShader: Int = loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode)
        val fragmentShader: Int = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode)

        val _program = GLES20.glCreateProgram()
        GLES20.glAttachShader(_program, vertexShader)
        GLES20.glAttachShader(_program, fragmentShader)
        GLES20.glLinkProgram(_program)
        program = _program
    }

    fun draw(mvpMatrix: FloatArray) {
        GLES20.glUseProgram(program)

        // Attribute and uniform locations are looked up by name on every draw. The names must
        // match the shader strings above.
        val positionHandle = GLES20.glGetAttribLocation(program, "vPosition")
        GLES20.glEnableVertexAttribArray(positionHandle)
        GLES20.glVertexAttribPointer(
            positionHandle, 3,
            GLES20.GL_FLOAT, false,
            vertexStride, vertexBuffer
        )

        var colorHandle = GLES20.glGetUniformLocation(program, "vColor")
        val red = floatArrayOf(1.0f, 0.0f, 0.0f, 1.0f)
        GLES20.glUniform4fv(colorHandle, 1, red, 0)

        colorHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix")
        GLES20.glUniformMatrix4fv(colorHandle, 1, false, mvpMatrix, 0)

        // A fan pivots on vertex 0, the base. With 4 vertices it gives two triangles: (base, tip,
        // left) and (base, left, right).
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, vertexCount)

        // The position array is disabled again after drawing, so it does not stay enabled for
        // later draws by other code.
        GLES20.glDisableVertexAttribArray(positionHandle)
    }

    private fun loadShader(type: Int, shaderCode: String): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, shaderCode)
        GLES20.glCompileShader(shader)
        return shader
    }
}
