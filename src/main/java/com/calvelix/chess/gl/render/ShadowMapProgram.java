/*
 * Renders an indexed mesh into a shadow map from a directional light, using only vertex positions.
 * Besides the model-view-projection and model-view matrices, it passes an offset of minus the
 * light's near plane and a factor of one over the near-to-far distance. Together these map a depth
 * d to (d - near) / (far - near). The matrix arrays are fields that each draw overwrites.
 */
package com.calvelix.chess.gl.render;

import android.annotation.SuppressLint;
import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.calvelix.chess.R;
import com.calvelix.chess.gl.scene.ShadowMapDirectionalLight;
import com.calvelix.chess.gl.scene.ShaderProgram;
import com.calvelix.chess.gl.scene.VertexBuffer;

import java.io.IOException;

public class ShadowMapProgram extends ShaderProgram {

	private float mvpMatrix[] = new float[16];
	private float modelViewMatrix[] = new float[16];
	
	public ShadowMapProgram(Context context) throws IOException {
		super(context, "shadow_map", R.raw.shadow_map_vs, R.raw.shadow_map_fs);
	}

	/**
	 * Suppresses lint's API-level check for the offset-based GL calls below.
	 */
	@SuppressLint("NewApi")
	public void draw(
			int vertexBufferID, 
			int indexBufferID, 
			VertexBuffer format, 
			int primitiveCount, 
			ShadowMapDirectionalLight light,
			float[] projMatrix, 
			float[] viewMatrix,
			float[] modelMatrix) {
		
		GLES20.glUseProgram(programId);

		// The attribute offset and the draw's index offset refer to these bound buffers, so the
		// binding must come first.
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferID);
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferID);
		
		int u_mvp_matrix_loc = getUniformLocation("u_modelviewprojection_matrix");
		int u_mv_matrix_loc = getUniformLocation("u_modelview_matrix");
		int u_sm_depth_offset_loc = getUniformLocation("u_shadow_depth_offset");
		int u_sm_depth_factor_loc = getUniformLocation("u_shadow_depth_factor");
		
		int a_position_loc = getAttribLocation("a_position");
	
		GLES20.glEnableVertexAttribArray(a_position_loc);
		
		int stride =  format.getStride() * 4;
		
		// Only positions are read, but the stride is still the full vertex size in bytes, so the
		// other interleaved fields are skipped.
		GLES20.glVertexAttribPointer(a_position_loc, 3, GLES20.GL_FLOAT, false, stride, format.getStartOffset() * 4);
		
		Matrix.multiplyMM(modelViewMatrix, 0, viewMatrix, 0, modelMatrix, 0);
		Matrix.multiplyMM(mvpMatrix, 0, projMatrix, 0, modelViewMatrix, 0);
		
		GLES20.glUniformMatrix4fv(u_mvp_matrix_loc, 1, false, mvpMatrix, 0);
		GLES20.glUniformMatrix4fv(u_mv_matrix_loc, 1, false, modelViewMatrix, 0);
		GLES20.glUniform1f(u_sm_depth_offset_loc, -light.getNearPlane());
		// With near 1 and far 21, the offset is -1 and the factor is 0.05, so depth 11 gives (11 -
		// 1) * 0.05 = 0.5; equal near and far planes make the float factor infinite.
		GLES20.glUniform1f(u_sm_depth_factor_loc, 1.0f / (light.getFarPlane() - light.getNearPlane()));
		
		// primitiveCount is the number of 16-bit indices, three per triangle, read from the start
		// of the bound element buffer.
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, primitiveCount, GLES20.GL_UNSIGNED_SHORT, 0);
		
		// Disabling the position array stops it from staying enabled for later draws.
		GLES20.glDisableVertexAttribArray(a_position_loc);
	}

}
