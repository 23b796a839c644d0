/*
 * Simulates a row of 75 spring-driven water columns and draws the surface as a filled strip. Each
 * tick runs a damped spring on every column, spreads height differences to neighbours over eight
 * passes and sometimes pushes column 0 with a random pulse. render turns each adjacent pair of
 * columns into a quad reaching from the surface down to the base y, then drawMesh uploads them and
 * draws them with the inline shaders. setWidth sets the column spacing and must run before render
 * or splash(float, float) give useful positions.
 */
package com.fentania.miner.graphics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ImmediateModeRenderer;
import com.badlogic.gdx.graphics.glutils.ImmediateModeRenderer20;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;

public class Water {

    private static final int POSITION_COMPONENTS = 2;
    private static final int COLOR_COMPONENTS = 4;
    private static final int TRIANGLE_SIZE = 3 * (POSITION_COMPONENTS + COLOR_COMPONENTS);
    private static final int NUM_COLUMNS = 75;
    private static final int NUM_COMPONENTS = POSITION_COMPONENTS + COLOR_COMPONENTS;
    private static final int NUM_TRIANGLES = 2 * NUM_COLUMNS;
    /**
     * 2700 floats, room for 150 triangles at six floats per vertex; render fills 74 quads, which
     * is 2664 of them.
     */
    private static final int NUM_VERTS = NUM_TRIANGLES * 3 * NUM_COMPONENTS;

    private float[] verts = new float[NUM_VERTS];
    /**
     * Write cursor into verts; render advances it and drawMesh resets it to 0 after drawing, so
     * each frame starts from the front.
     */
    private int idX = 0;

    private float tension = 0.0025f;
    private float dampening = 0.025f;
    private float spread = 0.25f;
    /**
     * Rest height and starting height of every column, measured up from y.
     */
    private float height = 5f;

    private float x, y, scale;

    private WaterColumn[] columns = new WaterColumn[NUM_COLUMNS];
    /**
     * Per-pass scratch for what flows to the left and right neighbour; it is zeroed once each pass
     * has been applied.
     */
    private float[] lDeltas = new float[columns.length];
    private float[] rDeltas = new float[columns.length];

    private float pulseDuration = 1f;
    /**
     * Starts equal to pulseDuration so the very first tick fires a pulse.
     */
    private float pulseTime = pulseDuration;

    private ImmediateModeRenderer debug = new ImmediateModeRenderer20(false, true, 0);
    private ShaderProgram shader;
    private Mesh waterMesh;

    public Water() {
        shader = new ShaderProgram(vert, frag);
        waterMesh = new Mesh(true, verts.length, 0, new VertexAttribute(VertexAttributes.Usage.Position, POSITION_COMPONENTS, "a_position"), new VertexAttribute(VertexAttributes.Usage.ColorUnpacked, COLOR_COMPONENTS, "a_color"));
        for(int i = 0; i < columns.length; i ++) {
            columns[i] = new WaterColumn(height, height, 0);
        }
    }

    public Water(float width) {
        this();
        setWidth(width);
    }

    public void tick(float delta) {
        //apply forces
        for (int i = 0; i < columns.length; i++) {
            columns[i].tick(dampening, tension);
        }

        //spread water around
        for (int j = 0; j < 8; j++) {
            // Each pass computes every delta from heights as they stood, then applies them in the
            // loop below. Example with spread 0.05: a column at 6 next to one at 5 gives a delta
            // of 0.05, which is added to the lower neighbour's speed and height.
            for (int i = 0; i < columns.length; i++) {
                if (i > 0) {
                    lDeltas[i] = spread * (columns[i].y - columns[i - 1].y);
                    columns[i - 1].speed += lDeltas[i];
                }
                if (i < columns.length - 1) {
                    rDeltas[i] = spread * (columns[i].y - columns[i + 1].y);
                    columns[i + 1].speed += rDeltas[i];
                }
            }
            for (int i = 0; i < columns.length; i++) {
                if (i > 0) {
                    columns[i - 1].y += lDeltas[i];
                }
                if (i < columns.length - 1) {
                    columns[i + 1].y += rDeltas[i];
                }
                lDeltas[i] = 0f;
                rDeltas[i] = 0f;
            }
        }

        // These overwrite the fields on every tick, so the initial tension 0.0025 and spread 0.25
        // only act during the first tick.
        tension = 0.01f;
        dampening = 0.025f;
        spread = 0.05f;

        // MathUtils.random(1, 2) includes both ends, so column 0 is pushed by ±1 or ±2 and the
        // next pulse waits 1 or 2 seconds.
        if (pulseTime >= pulseDuration) {
            splash(0, MathUtils.random(1, 2) * MathUtils.randomSign());
            pulseDuration = MathUtils.random(1, 2);
            pulseTime = 0f;
        }

        pulseTime += delta;
    }

    public void render(Batch batch) {
        debug.begin(batch.getProjectionMatrix(), GL20.GL_TRIANGLES);
        // Starts at 1 because each quad joins column i-1 to column i, so 75 columns give 74 quads.
        // Each quad is two triangles, (top left, top right, bottom left) and (top right, bottom
        // left, bottom right), at six floats per vertex.
        for (int i = 1; i < columns.length; i++) {
            float tLX = x + (i - 1) * scale;
            float tLY = y + columns[i - 1].y;
            float tRX = x + i * scale;
            float tRY = y + columns[i].y;
            float bLX = tLX;
            float bLY = y;
            float bRX = tRX;
            float bRY = y;

            Color color = Color.RED;

            //top left
            verts[idX++] = tLX;
            verts[idX++] = tLY;
            verts[idX++] = color.r;
            verts[idX++] = color.g;
            verts[idX++] = color.b;
            verts[idX++] = color.a;

            //top right
            verts[idX++] = tRX;
            verts[idX++] = tRY;
            verts[idX++] = color.r;
            verts[idX++] = color.g;
            verts[idX++] = color.b;
            verts[idX++] = color.a;

            //bot left
            verts[idX++] = bLX;
            verts[idX++] = bLY;
            verts[idX++] = color.r;
            verts[idX++] = color.g;
            verts[idX++] = color.b;
            verts[idX++] = color.a;

            //top right
            verts[idX++] = tRX;
            verts[idX++] = tRY;
            verts[idX++] = color.r;
            verts[idX++] = color.g;
            verts[idX++] = color.b;
            verts[idX++] = color.a;

            //bot left
            verts[idX++] = bLX;
            verts[idX++] = bLY;
            verts[idX++] = color.r;
            verts[idX++] = color.g;
            verts[idX++] = color.b;
            verts[idX++] = color.a;

            //bot right
            verts[idX++] = bRX;
            verts[idX++] = bRY;
            verts[idX++] = color.r;
            verts[idX++] = color.g;
            verts[idX++] = color.b;
            verts[idX++] = color.a;
        }
        debug.end();
        drawMesh(batch);
    }

    private void drawMesh(Batch batch) {
        // Nothing has been written since the last draw.
        if (idX == 0) return;
        waterMesh.setVertices(verts);
        // Depth writes are off and alpha blending is on only for this draw; both are restored
        // afterwards.
        Gdx.gl.glDepthMask(false);
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        // Only the vertices written this frame are drawn: 2664 / 6 = 444, even though setVertices
        // uploads the whole array.
        int vertexCount = idX / NUM_COMPONENTS;
        shader.begin();
        shader.setUniformMatrix("u_projTrans", batch.getProjectionMatrix());
        waterMesh.render(shader, GL20.GL_TRIANGLES, 0, vertexCount);
        shader.end();
        Gdx.gl.glDepthMask(true);
        Gdx.gl.glDisable(GL20.GL_BLEND);
        idX = 0;
    }

    public float getHeight() {
        return height;
    }

    /**
     * index must be 0 to 74; the added speed reaches neighbouring columns on later ticks through
     * the spreading passes.
     */
    public void splash(int index, float speed) {
        columns[index].speed += speed;
    }

    /**
     * x is measured from the water's left edge, since this.x is not subtracted: x at half the
     * width gives column 74 * 0.5 = 37. setWidth must have set scale first.
     */
    public void splash(float x, float speed) {
        // An x outside 0 to width can give an index outside the columns array, which throws.
        float width = scale * (columns.length - 1);
        float fraction = x / width;
        int index = (int)((columns.length - 1) * fraction);
        splash(index, speed);
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setWidth(float width) {
        // 74 gaps span the width, so a width of 148 gives a spacing of 2.
        scale = width / (columns.length - 1);
    }

    /**
     * One column of water: current height y, target height tY and vertical speed.
     */
    private static class WaterColumn {
        public float y;
        public float tY;
        public float speed;

        public WaterColumn(float y, float tY, float speed) {
            this.y = y;
            this.tY = tY;
            this.speed = speed;
        }

        public void tick(float dampening, float tension) {
            // Damped spring toward tY. With y 7, tY 5, speed 0 and tension 0.01, speed becomes
            // -0.02 and y becomes 6.98.
            float x = tY - y;
            speed += tension * x - speed * dampening;
            y += speed;
        }
    }

    /**
     * Passes the vertex colour through and projects the 2D position, with z set to 0, by
     * u_projTrans.
     */
    private static final String vert =
            "attribute vec2 a_position;\n" +
                    "attribute vec4 a_color;\n" +
                    "\n" +
                    "uniform mat4 u_projTrans;\n" +
                    "\n" +
                    "varying vec4 vColor;\n" +
                    "\n" +
                    "void main() {\n" +
                    "    vColor = a_color;\n" +
                    "    gl_Position = u_projTrans * vec4(a_position.xy, 0.0, 1.0);\n" +
                    "}";
    /**
     * Outputs the interpolated colour; the precision line is compiled only on GL ES.
     */
    private static final String frag =
            "#ifdef GL_ES\n" +
                    "precision mediump float;\n" +
                    "#endif\n" +
                    "\n" +
                    "varying vec4 vColor;\n" +
                    "\n" +
                    "void main() {\n" +
                    "    gl_FragColor = vColor;\n" +
                    "}";
}
