/*
 * A GLSurfaceView that is its own renderer. The constructor selects OpenGL ES 2 and registers the
 * view; the GL thread then calls onSurfaceCreated once to build the shader program,
 * onSurfaceChanged to size the viewport and inform the activity's display rotation helper, and
 * onDrawFrame for every frame. Each frame advances the AR session through DrawingModel.update and
 * builds a view-projection matrix from the camera. It then copies the model's points into new
 * buffers while holding the model's lock and draws white lines and then yellow points with the
 * same program.
 */
package measure.camera.plus;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.google.ar.core.Camera;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import measure.camera.plus.rendering.MeasurePoint;

/**
 * The GL view of the AR screen. Each frame updates the session's display geometry, runs the
 * drawing model and draws its points and the lines between them.
 */
public class ArSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer {

    /**
     * One matrix, u_Mvp, places each vertex, and each point is drawn as a 24-pixel square.
     */
    private static final String VERTEX_SHADER = "uniform mat4 u_Mvp; attribute vec4 a_Position;"
            + " void main() { gl_Position = u_Mvp * a_Position; gl_PointSize = 24.0; }";
    /**
     * The colour comes from a uniform, so the same program draws both the white lines and the
     * yellow points.
     */
    private static final String FRAGMENT_SHADER = "precision mediump float; uniform vec4 u_Color;"
            + " void main() { gl_FragColor = u_Color; }";

    /**
     * The constructor casts its context to this type, so the view must be created from a
     * HelloArActivity, or a ClassCastException is thrown.
     */
    private final HelloArActivity activity;
    final DrawingModel drawingModel;
    /**
     * These three matrices are reused on every frame instead of being allocated again.
     */
    private final float[] viewMatrix = new float[16];
    private final float[] projectionMatrix = new float[16];
    private final float[] mvpMatrix = new float[16];
    private int program;

    public ArSurfaceView(Context context, DrawingModel drawingModel) {
        super(context);
        this.activity = (HelloArActivity) context;
        this.drawingModel = drawingModel;
        setEGLContextClientVersion(2);
        // Asks to keep the EGL context, and the program built in it, across pause.
        setPreserveEGLContextOnPause(true);
        setRenderer(this);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0.1f, 0.1f, 0.1f, 1f);
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
    }

    private static int loadShader(int type, String code) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, code);
        GLES20.glCompileShader(shader);
        return shader;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        // The size goes to the activity's display rotation helper, which is given the session on
        // every frame in onDrawFrame.
        activity.displayRotationHelper.setDisplaySize(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // The screen is already cleared at this point, so without a session the frame stays blank.
        if (drawingModel.session == null) return;
        activity.displayRotationHelper.updateSessionGeometry(drawingModel.session);
        Camera camera = drawingModel.update().getCamera();
        camera.getViewMatrix(viewMatrix, 0);
        // ARCore works in metres, so anything closer than 0.1 m or farther than 100 m is clipped.
        camera.getProjectionMatrix(projectionMatrix, 0, 0.1f, 100f);
        // The product is projection times view, so the view transform is applied to a vertex
        // first.
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewMatrix, 0);

        FloatBuffer pointBuffer;
        FloatBuffer lineBuffer;
        // Locking on the model matches its synchronized methods, so the UI thread cannot add or
        // remove points while they are copied.
        synchronized (drawingModel) {
            int count = drawingModel.points.size();
            pointBuffer = newBuffer(count * 3);
            // Each point takes 3 floats and each segment takes 6. Four points give 12 point floats
            // and at most 18 line floats, and an empty list gives 0 for both.
            lineBuffer = newBuffer(Math.max(count - 1, 0) * 6);
            for (int i = 0; i < count; i++) {
                MeasurePoint point = drawingModel.points.get(i);
                put(pointBuffer, point);
                // No line leaves the last point of a cut line.
                if (i + 1 < count && !point.excluded) {
                    // Each segment is written with both of its ends, because GL_LINES pairs
                    // vertices two by two.
                    put(lineBuffer, point);
                    put(lineBuffer, drawingModel.points.get(i + 1));
                }
            }
        }
        GLES20.glUseProgram(program);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "u_Mvp"), 1, false, mvpMatrix, 0);
        GLES20.glLineWidth(8f);
        // The lines are drawn first so that the points appear on top of them.
        draw(lineBuffer, GLES20.GL_LINES, new float[]{1f, 1f, 1f, 1f});
        draw(pointBuffer, GLES20.GL_POINTS, new float[]{1f, 0.8f, 0f, 1f});
    }

    private static FloatBuffer newBuffer(int floats) {
        // GL reads the data from native memory, so the buffer is direct and in native byte order,
        // with 4 bytes per float.
        return ByteBuffer.allocateDirect(floats * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    private static void put(FloatBuffer buffer, MeasurePoint point) {
        // The anchor's current pose is read rather than point.pose, so a drawn point follows
        // ARCore's tracking of its anchor.
        buffer.put(point.anchor.getPose().tx()).put(point.anchor.getPose().ty()).put(point.anchor.getPose().tz());
    }

    private void draw(FloatBuffer buffer, int mode, float[] color) {
        // The vertex count comes from the write position, not the capacity, so a line buffer that
        // is only partly filled (because of cut lines) draws only what was written.
        int vertices = buffer.position() / 3;
        buffer.position(0);
        int position = GLES20.glGetAttribLocation(program, "a_Position");
        GLES20.glUniform4fv(GLES20.glGetUniformLocation(program, "u_Color"), 1, color, 0);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 3, GLES20.GL_FLOAT, false, 0, buffer);
        GLES20.glDrawArrays(mode, 0, vertices);
        GLES20.glDisableVertexAttribArray(position);
    }
}
