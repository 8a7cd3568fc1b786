/*
 * Declares each GL step of a draw as its own abstract method; the class holds no state and calls
 * none of the steps, so a subclass or caller decides their order.
 */
package jp.co.cyberagent.android.gpuimage.mask;

/** The steps of a shader program's draw; a subclass does each with GL calls. */
public abstract class ShaderProgramBase {

    protected abstract int createProgram(String vertexSource, String fragmentSource);

    protected abstract void queryLocations();

    protected abstract void prepareDraw();

    protected abstract void bindTexture(int texture);

    protected abstract void setVertexData(float[] positions, float[] textureCoords);

    protected abstract void drawArrays(int count);

    protected abstract void disableVertexAttribs();

    protected abstract void unbindTexture();

    protected abstract void unuseProgram();
}
