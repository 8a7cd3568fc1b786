/*
 * Draws a bitmap as textured triangles using a fixed OpenGL ES 2.0 shader pair whose fragment
 * stage only samples one 2D texture. The constructor either compiles and links the built-in
 * shaders or adopts an existing program id. In both cases it looks up the attribute and uniform
 * locations once. draw runs a fixed sequence: use the program with blending on, bind and configure
 * texture unit 0, upload the bitmap into that texture, feed the two vertex arrays, draw, then undo
 * the attribute, texture and program bindings. Every call needs a current GL context on the
 * calling thread.
 */
package jp.co.cyberagent.android.gpuimage.mask;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import com.ralsadex.framework.log.LogUtils;
import jp.co.cyberagent.android.gpuimage.mask.controller.CameraFaceFrameConsumer;

public class TextureRenderProgram extends ShaderProgramBase implements GlRenderer {

    private static final String VERTEX_SHADER =
            "attribute vec4 position;\n" +
                    "attribute vec2 textureCoordinate;\n" +
                    "varying vec2 textureCoordinateVarying;\n" +
                    "void main() {\n" +
                    "    gl_Position = position;\n" +
                    "    textureCoordinateVarying = textureCoordinate;\n" +
                    "}";

    private static final String FRAGMENT_SHADER =
            "precision highp float;\n" +
            "uniform sampler2D textureUnit;\n" +
            "varying highp vec2 textureCoordinateVarying;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(textureUnit, textureCoordinateVarying);\n" +
            "}\n";

    /**
     * GL program handle; both constructors reject 0, and release sets it to -1.
     */
    protected int programId;

    /**
     * Locations are filled in by queryLocations; GL returns -1 when the linked program has no
     * active variable of that name.
     */
    protected int positionLocation;
    protected int textureCoordLocation;
    protected int textureUnitLocation;

    private int mvpLocation;

    /**
     * Throws RuntimeException when compiling or linking fails, because createProgram reports every
     * failure as 0.
     */
    public TextureRenderProgram() {

        this.programId = createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        if (this.programId == 0) {
            throw new RuntimeException("Unable to create program");
        }
        queryLocations();
    }

    /**
     * Adopts an already linked program; release deletes it, so this object then owns the id.
     */
    public TextureRenderProgram(int programId) {

        this.programId = programId;
        if (this.programId == 0) {
            throw new RuntimeException("Unable to create program");
        }
        queryLocations();
    }

    @Override
    protected int createProgram(String vertexSource, String fragmentSource) {

        // Stays 0 on the early returns, so the caller sees any failure as 0.
        int program = 0;
        int[] linkStatus = new int[1];

        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) {
            return program;
        }

        // If the fragment shader fails, the vertex shader is deleted here so the failed attempt
        // leaves no shader object behind.
        int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (fragmentShader == 0) {
            GLES20.glDeleteShader(vertexShader);
            return program;
        }

        program = GLES20.glCreateProgram();
        if (program != 0) {
            GLES20.glAttachShader(program, vertexShader);
            GLES20.glAttachShader(program, fragmentShader);
            GLES20.glLinkProgram(program);
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
            // The info log is read before the program is deleted, because deleting it discards the
            // log.
            if (linkStatus[0] == 0) {
                Log.e("ESShader", "Error linking program:");
                Log.e("ESShader", GLES20.glGetProgramInfoLog(program));
                GLES20.glDeleteProgram(program);
                return 0;
            }
            // After a successful link the shaders are only marked for deletion; GL frees them once
            // the program is deleted.
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(fragmentShader);
        }
        return program;
    }

    /**
     * Returns the shader handle, or 0 when glCreateShader or compilation fails; a failed compile
     * logs the compiler message and deletes the shader.
     */
    private int compileShader(int type, String shaderCode) {

        int[] compiled = new int[1];
        int shaderHandle = GLES20.glCreateShader(type);
        if (shaderHandle != 0) {
            GLES20.glShaderSource(shaderHandle, shaderCode);
            GLES20.glCompileShader(shaderHandle);
            GLES20.glGetShaderiv(shaderHandle, GLES20.GL_COMPILE_STATUS, compiled, 0);
            if (compiled[0] == 0) {
                Log.e("ESShader", GLES20.glGetShaderInfoLog(shaderHandle));
                GLES20.glDeleteShader(shaderHandle);
                return 0;
            }
        }
        return shaderHandle;
    }

    @Override
    public int getTextureTarget() {

        return GLES20.GL_TEXTURE_2D;
    }

    @Override
    protected void queryLocations() {

        textureCoordLocation = GLES20.glGetAttribLocation(programId, "textureCoordinate");
        positionLocation = GLES20.glGetAttribLocation(programId, "position");
        mvpLocation = GLES20.glGetUniformLocation(programId, "mvp");
        textureUnitLocation = GLES20.glGetUniformLocation(programId, "textureUnit");
    }

    @Override
    public void draw(Bitmap bitmap, float[] mPosVertex, float[] mTextureVertex, int textureId, int cnt) {

        // Order matters: the program must be in use before bindTexture sets the sampler uniform,
        // and the texture must be bound before loadTexture uploads into it.
        prepareDraw();
        bindTexture(textureId);
        loadTexture(bitmap);
        setVertexData(mPosVertex, mTextureVertex);
        drawArrays(cnt);
        disableVertexAttribs();
        unbindTexture();
        unuseProgram();
    }

    @Override
    protected void prepareDraw() {

        GLES20.glUseProgram(programId);
        GLES20.glEnable(GLES20.GL_BLEND);
        // Source color is added unscaled and the destination is weighted by one minus source
        // alpha, which suits premultiplied pixels; for example, a source alpha of 0.25 keeps 75%
        // of the color underneath.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

    @Override
    protected void bindTexture(int texture) {

        GLES20.glEnable(GLES20.GL_TEXTURE_2D);
        // Unit 0 matches the sampler value set below, so the shader reads this texture.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(this.getTextureTarget(), texture);
        // Nearest filtering makes each fragment take a single texel without blending its
        // neighbours.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glUniform1i(textureUnitLocation, 0);
    }

    /**
     * A null or recycled bitmap skips the upload, so the draw uses whatever image the texture
     * already holds; upload errors are logged, not thrown.
     */
    protected void loadTexture(Bitmap bitmap) {

        if(bitmap != null && !bitmap.isRecycled()) {
            try{
                // Uploads mip level 0 at the bitmap's own size and format, replacing the texture's
                // current image.
                GLUtils.texImage2D(this.getTextureTarget(), 0, bitmap, 0);
            } catch (Exception e) {
                if (LogUtils.isLogEnabled()) {
                    LogUtils.logThrowable(e);
                }
            }
        }
    }

    @Override
    protected void setVertexData(float[] mPosVertex, float[] mTextureVertex) {

        // Set up buffer of texture coordinates
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(mPosVertex.length * 4);
        // Each float takes 4 bytes; the direct buffer must use native byte order because GL reads
        // these bytes as platform floats from client memory.
        byteBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer mCubeBuffer = byteBuffer.asFloatBuffer();
        mCubeBuffer.put(mPosVertex);
        // rewind moves the position back to 0 after put, so GL starts reading at the first
        // element.
        mCubeBuffer.rewind();
        // Two floats per vertex, tightly packed, with a stride of 2 * 4 = 8 bytes, so an array of
        // 12 floats describes 6 vertices.
        GLES20.glVertexAttribPointer(
                textureCoordLocation,
                2,
                GLES20.GL_FLOAT,
                false,
                2 * 4,
                mCubeBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordLocation);

        //set mvp matrix
        GLES20.glUniformMatrix4fv(mvpLocation, 1, false, CameraFaceFrameConsumer.mvpMatrix, 0);

        //set position vertex
        ByteBuffer textureByteBuffer = ByteBuffer.allocateDirect(mTextureVertex.length * 4);
        textureByteBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer textureVertex = textureByteBuffer.asFloatBuffer();
        textureVertex.put(mTextureVertex);
        textureVertex.rewind();
        GLES20.glVertexAttribPointer(
                positionLocation,
                2,
                GLES20.GL_FLOAT,
                false,
                2 * 4,
                textureVertex);
        GLES20.glEnableVertexAttribArray(positionLocation);
    }

    @Override
    protected void drawArrays(int indecy) {

        // cnt counts vertices, not triangles: 6 vertices give two triangles, such as a quad, and
        // each array must hold at least 2 * cnt floats.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, indecy);
    }

    @Override
    protected void disableVertexAttribs() {

        // Disabling both arrays stops later draws from reading these client-memory pointers.
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(textureCoordLocation);
    }

    @Override
    protected void unbindTexture() {

        GLES20.glBindTexture(this.getTextureTarget(), 0);
    }

    @Override
    protected void unuseProgram() {

        GLES20.glUseProgram(0);
    }

    @Override
    public void release() {

        // draw must not be called after release, because programId no longer names a program.
        GLES20.glDeleteProgram(programId);
        programId = -1;
    }
}
