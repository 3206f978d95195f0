/*
 * Demonstrates the OpenGL fixed-function array paths on six 2D vertices. The data comes either
 * from separate vertex and color pointers or from one interleaved buffer, and is drawn with
 * glDrawArrays, glArrayElement or glDrawElements. initGL binds the separate pointers and sets an
 * orthographic projection in window pixels. processInput switches the data and draw modes on mouse
 * clicks, and render draws with whichever arrays are currently bound.
 */
package com.fs.starfarer.prototype.gltest;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

public class VertexArrayTest extends GLAppBase {
    /**
     * Values for drawMode; the dataMode constants below reuse 1 and 2, so each set has meaning
     * only for its own field.
     */
    private static final int DRAW_ARRAYS_MODE = 1;
    private static final int DRAW_ARRAY_ELEMENT_MODE = 2;

    private static final int DATA_POINTERS_MODE = 1;
    private static final int DATA_INTERLEAVED_MODE = 2;

    /**
     * Third drawMode value, reached after DRAW_ARRAY_ELEMENT_MODE in the click cycle.
     */
    private static final int DRAW_ELEMENTS_MODE = 3;

    private int dataMode = DATA_POINTERS_MODE;
    private int drawMode = DRAW_ARRAYS_MODE;

    public static void launch(String args[]) {
        VertexArrayTest vertexArrayTest = new VertexArrayTest();
        vertexArrayTest.start();
    }

    @Override
    protected void initGL() {
        /* Setup viewport */
        GL11.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GL11.glShadeModel(GL11.GL_SMOOTH);

        // Array pointers are client state, so binding them once here holds until a mode switch
        // replaces them.
        setupPointers();

        GL11.glViewport(0, 0, width, height);
        GL11.glMatrixMode(GL11.GL_PROJECTION);
        GL11.glLoadIdentity();
        GL11.glOrtho(0.0, width, 0.0, height, -1.0, 1.0);
    }

    private void setupPointers() {
        // Six x,y pairs as ints, e.g. vertex 0 at (25,25) and vertex 1 at (100,325); the colors
        // are six RGB triples in the same order.
        int[] vertices = { 25, 25, 100, 325, 175, 25, 175, 325, 250, 25, 325,
                325 };

        float[] colors = { 1, .2f, .2f, .2f, .2f, 1, .8f, 1, .2f, .75f, .75f,
                .75f, .35f, .35f, .35f, .5f, .5f, .5f };

        IntBuffer verticesBuffer = BufferUtils.createIntBuffer(2 * 6);
        FloatBuffer colorsBuffer = BufferUtils.createFloatBuffer(3 * 6);

        verticesBuffer.put(vertices).flip();
        colorsBuffer.put(colors).flip();

        GL11.glEnableClientState(GL11.GL_VERTEX_ARRAY);
        GL11.glEnableClientState(GL11.GL_COLOR_ARRAY);

        GL11.glVertexPointer(2, 0, verticesBuffer);
        GL11.glColorPointer(3, 0, colorsBuffer);
    }

    private void setupInterleavedArrays() {
        // Each vertex is six floats, RGB then x,y,z, matching GL_C3F_V3F; the first vertex is
        // color (1,.2,1) at (100,100).
        float[] interleavedStuff = { 1, .2f, 1, 100, 100, 0, 1, .2f, .2f, 0,
                200, 0, 1, 1, .2f, 100, 300, 0, .2f, 1, .2f, 200, 300, 0, .2f,
                1, 1, 300, 200, 0, .2f, .2f, 1, 200, 100, 0 };

        FloatBuffer interleavedBuffer = BufferUtils.createFloatBuffer((3 + 3) * 6);
        interleavedBuffer.put(interleavedStuff).flip();

        // glInterleavedArrays sets the color and vertex pointers and their enabled state from one
        // buffer, replacing the separate pointers.
        GL11.glInterleavedArrays(GL11.GL_C3F_V3F, 0, interleavedBuffer);
    }

    @Override
    protected void render() {

        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);

        if (drawMode == DRAW_ARRAYS_MODE) {
            // Six vertices make two triangles.
            GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, 6);
        } else if (drawMode == DRAW_ARRAY_ELEMENT_MODE) {
            GL11.glBegin(GL11.GL_TRIANGLES);
            // One triangle from vertices 2, 3 and 5 of the bound arrays, issued between glBegin
            // and glEnd.
            GL11.glArrayElement(2);
            GL11.glArrayElement(3);
            GL11.glArrayElement(5);
            GL11.glEnd();
        } else if (drawMode == DRAW_ELEMENTS_MODE) {
            int[] indices = { 0, 1, 3, 4 };
            IntBuffer indicesBuffer = BufferUtils.createIntBuffer(4);
            indicesBuffer.put(indices).flip();

            // One polygon through vertices 0, 1, 3 and 4; the index buffer is rebuilt every frame.
            GL11.glDrawElements(GL11.GL_POLYGON, indicesBuffer);
        }

        GL11.glFlush();
    }

    @Override
    protected void processInput(long delta) {

        // Drains every queued mouse event; only presses act, and releases fall through.
        while (Mouse.next()) {
            int button = Mouse.getEventButton();
            if (button == 0) {
                if (Mouse.isButtonDown(0)) {
                    // A left press toggles between the two data sources and rebinds the arrays at
                    // once, so the next render uses them.
                    if (dataMode == DATA_POINTERS_MODE) {
                        dataMode = DATA_INTERLEAVED_MODE;
                        setupInterleavedArrays();
                    } else if (dataMode == DATA_INTERLEAVED_MODE) {
                        dataMode = DATA_POINTERS_MODE;
                        setupPointers();
                    }
                }
            } else if ((button == 2) || (button == 1)) {
                if (Mouse.isButtonDown(2) || Mouse.isButtonDown(1)) {
                    // A right or middle press cycles the draw mode 1, 2, 3 and back to 1.
                    if (drawMode == DRAW_ARRAYS_MODE) {
                        drawMode = DRAW_ARRAY_ELEMENT_MODE;
                    } else if (drawMode == DRAW_ARRAY_ELEMENT_MODE) {
                        drawMode = DRAW_ELEMENTS_MODE;
                    } else if (drawMode == DRAW_ELEMENTS_MODE) {
                        drawMode = DRAW_ARRAYS_MODE;
                    }
                }
            }
        }
    }
}
