/*
 * Draws unindexed line segments in one flat color with the line shader. Positions are read
 * straight from the VertexBuffer's client-side buffer rather than from a buffer object, and each
 * pair of consecutive vertices forms one segment.
 */
package com.calvelix.chess.gl.render;

import android.annotation.SuppressLint;
import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.calvelix.chess.R;
import com.calvelix.chess.gl.scene.ShaderProgram;
import com.calvelix.chess.gl.scene.VertexBuffer;
import com.calvelix.chess.math.Color2;

import java.io.IOException;
import java.nio.Buffer;

public class LineProgram extends ShaderProgram {

	private float mvpMatrix[] = new float[16];
	private float modelViewMatrix[] = new float[16];
	
	public LineProgram(Context context) throws IOException {
		super(context, "line", R.raw.line_vs, R.raw.line_fs);
	}

	/**
	 * Suppresses lint's API-level check for the GL calls below.
	 */
	@SuppressLint("NewApi")
	public void draw(
			VertexBuffer vertices, 
			Color2 color,
			float[] projMatrix, 
			float[] viewMatrix,
			float[] modelMatrix) {
		
		// The program must be current before its uniforms are set below.
		GLES20.glUseProgram(programId);
		
		int u_mvp_matrix_loc = getUniformLocation("u_modelviewprojection_matrix");
		int u_color_loc = getUniformLocation("u_color");
		
		int a_position_loc = getAttribLocation("a_position");
	
		GLES20.glEnableVertexAttribArray(a_position_loc);
		
		// Stride is converted from floats to bytes, 4 per GL_FLOAT.
		int stride =  vertices.getStride() * 4;
		int position = vertices.getStartOffset() * 4;
		
		((Buffer) vertices.getBuffer()).position(position);
		
		// Unbinding GL_ARRAY_BUFFER makes GL treat the pointer below as client memory rather than
		// as an offset into a buffer object that another program left bound.
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		
		// The Java binding begins reading at the buffer's current position, which was set from the
		// start offset above.
		GLES20.glVertexAttribPointer(a_position_loc, 3, GLES20.GL_FLOAT, false, stride, vertices.getBuffer());
		
		Matrix.multiplyMM(modelViewMatrix, 0, viewMatrix, 0, modelMatrix, 0);
		Matrix.multiplyMM(mvpMatrix, 0, projMatrix, 0, modelViewMatrix, 0);
		
		GLES20.glUniformMatrix4fv(u_mvp_matrix_loc, 1, false, mvpMatrix, 0);
		
		GLES20.glUniform4fv(u_color_loc, 1, color.toArray(), 0);
		
		// GL_LINES uses vertices in pairs, so vertexCount 6 draws three segments and an odd last
		// vertex is ignored.
		GLES20.glDrawArrays(GLES20.GL_LINES, 0, vertices.getVertexCount());
		
		GLES20.glDisableVertexAttribArray(a_position_loc);
	}

}
