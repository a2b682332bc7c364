/*
 * Draws one indexed triangle mesh with the lit, optionally textured shader built from the
 * default_medium vertex and fragment resources. Each draw call binds the given vertex and index
 * buffer objects and points the position, texture, color and normal attributes at interleaved
 * float data described by a VertexBuffer. It then derives the model-view, model-view-projection
 * and normal matrices and loads the material, directional-light and texture uniforms. The four
 * matrix arrays are fields that every draw overwrites, so one instance holds only the matrices of
 * its latest draw.
 */
package com.calvelix.chess.gl.render;

import android.annotation.SuppressLint;
import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.calvelix.chess.R;
import com.calvelix.chess.gl.scene.Actor;
import com.calvelix.chess.gl.scene.Material;
import com.calvelix.chess.gl.scene.ShaderProgram;
import com.calvelix.chess.gl.scene.Texture;
import com.calvelix.chess.gl.scene.VertexBuffer;

import java.io.IOException;

public class DefaultProgram extends ShaderProgram {

	/**
	 * Scratch matrices reused by every draw so no arrays are allocated per frame; each is fully
	 * written before it is uploaded.
	 */
	private float mvpMatrix[] = new float[16];
	private float modelViewMatrix[] = new float[16];
	private float inverseModelViewMatrix[] = new float[16];
	private float normalMatrix[] = new float[16];
	
	public DefaultProgram(Context context) throws IOException {
		// Passes a program name and the raw vertex and fragment shader resources to ShaderProgram.
		super(context, "default-medium", R.raw.default_medium_vs, R.raw.default_medium_fs);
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
			Material material,
			Actor light,
			Texture texture0,
			Texture texture1,
			float[] projMatrix, 
			float[] viewMatrix,
			float[] modelMatrix) {
		
		// The program must be current before the glUniform calls below, since uniforms are set on
		// the program in use.
		GLES20.glUseProgram(programId);

		// Attribute offsets given later are byte offsets into the bound GL_ARRAY_BUFFER, and
		// glDrawElements reads indices from the bound element buffer, so both bindings come first.
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferID);
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferID);
		
		int u_mvp_matrix_loc = getUniformLocation("u_modelviewprojection_matrix");
		int u_mv_matrix_loc = getUniformLocation("u_modelview_matrix");
		int u_v_matrix_loc = getUniformLocation("u_view_matrix");
		int u_m_matrix_loc = getUniformLocation("u_model_matrix");
		int u_imv_matrix_loc = getUniformLocation("u_inv_modelview_matrix");
		
		int u_mat_ambient_loc = getUniformLocation("u_mat_ambient");
		int u_mat_diffuse_loc = getUniformLocation("u_mat_diffuse");
		int u_mat_specular_loc = getUniformLocation("u_mat_specular");
		int u_mat_emissive_loc = getUniformLocation("u_mat_emissive");
		int u_mat_sh_loc       = getUniformLocation("u_mat_specular_component");
		
		int u_lt_direction_loc = getUniformLocation("u_light_direction");
		int u_lt_ambient_loc   = getUniformLocation("u_light_ambient");
		int u_lt_diffuse_loc   = getUniformLocation("u_light_diffuse");
		int u_lt_specular_loc  = getUniformLocation("u_light_specular");

		int s_tex0_loc         = getUniformLocation("s_texture0");
		int u_enable_tex0_loc  = getUniformLocation("u_enable_tex0");
		int s_tex1_loc         = getUniformLocation("s_texture1");
		int u_enable_tex1_loc  = getUniformLocation("u_enable_tex1");
		
		int a_position_loc = getAttribLocation("a_position");
		int a_tex0_loc = getAttribLocation("a_texcoord0");
		int a_color_loc = getAttribLocation("a_color");
		int a_normal_loc = getAttribLocation("a_normal");
	
		// Every attribute array is enabled regardless of format, while pointers below are set only
		// for the parts the format reports.
		GLES20.glEnableVertexAttribArray(a_position_loc);
		GLES20.glEnableVertexAttribArray(a_tex0_loc);
		GLES20.glEnableVertexAttribArray(a_color_loc);
		GLES20.glEnableVertexAttribArray(a_normal_loc);
		
		// VertexBuffer gives stride and offsets in floats; multiplying by 4, the byte size of a
		// GL_FLOAT, converts them to bytes, so a vertex of 8 floats gives a 32-byte stride.
		int stride =  format.getStride() * 4;
		
		// Positions are three floats at the start offset; for example, a start offset of 0 and a
		// texture offset of 6 floats give byte offsets 0 and 24.
		GLES20.glVertexAttribPointer(a_position_loc, 3, GLES20.GL_FLOAT, false, stride, format.getStartOffset() * 4);
		
		if(format.hasTexCoords())
			GLES20.glVertexAttribPointer(a_tex0_loc, 2, GLES20.GL_FLOAT, false, stride, format.getTexOffset() * 4);
		
		if(format.hasColors())
			GLES20.glVertexAttribPointer(a_color_loc, 4, GLES20.GL_FLOAT, false, stride, format.getColorOffset() * 4);

		if(format.hasNormals())
			GLES20.glVertexAttribPointer(a_normal_loc, 3, GLES20.GL_FLOAT, false, stride, format.getNormalOffset() * 4);
		
		// Model-view is view times model, so a vertex is transformed by the model matrix first;
		// the projection is then multiplied on the left to form the MVP.
		Matrix.multiplyMM(modelViewMatrix, 0, viewMatrix, 0, modelMatrix, 0);
		Matrix.multiplyMM(mvpMatrix, 0, projMatrix, 0, modelViewMatrix, 0);
		// The inverse-transpose of the model-view keeps normals perpendicular to surfaces under
		// non-uniform scaling; it is uploaded under the u_inv_modelview_matrix name.
		Matrix.invertM(inverseModelViewMatrix, 0, modelViewMatrix, 0);
		Matrix.transposeM(normalMatrix, 0, inverseModelViewMatrix, 0);
		
		// Transpose is false because android.opengl.Matrix stores matrices column-major, the
		// layout GL expects.
		GLES20.glUniformMatrix4fv(u_mvp_matrix_loc, 1, false, mvpMatrix, 0);
		GLES20.glUniformMatrix4fv(u_mv_matrix_loc, 1, false, modelViewMatrix, 0);
		GLES20.glUniformMatrix4fv(u_v_matrix_loc, 1, false, viewMatrix, 0);
		GLES20.glUniformMatrix4fv(u_m_matrix_loc, 1, false, modelMatrix, 0);
		GLES20.glUniformMatrix4fv(u_imv_matrix_loc, 1, false, normalMatrix, 0);
		
		// With a count of 1, glUniform4fv reads four floats from each toArray result, and
		// glUniform3fv reads three for the light direction.
		GLES20.glUniform4fv(u_mat_ambient_loc, 1, material.getAmbient().toArray(), 0);
		GLES20.glUniform4fv(u_mat_diffuse_loc, 1, material.getDiffuse().toArray(), 0);
		GLES20.glUniform4fv(u_mat_specular_loc, 1, material.getSpecular().toArray(), 0);
		GLES20.glUniform4fv(u_mat_emissive_loc, 1, material.getEmissive().toArray(), 0);
		GLES20.glUniform1f(u_mat_sh_loc, material.getShininess());

		GLES20.glUniform3fv(u_lt_direction_loc, 1, light.getDirection().toArray(), 0);
		GLES20.glUniform4fv(u_lt_ambient_loc, 1, light.getAmbientColor().toArray(), 0);
		GLES20.glUniform4fv(u_lt_diffuse_loc, 1, light.getDiffuseColor().toArray(), 0);
		GLES20.glUniform4fv(u_lt_specular_loc, 1, light.getSpecularColor().toArray(), 0);
		
		// The flag is written on every draw, 1 or 0, because uniform values persist in the
		// program; a null texture therefore clears a 1 left by an earlier draw.
		GLES20.glUniform1i(u_enable_tex0_loc, texture0 != null ? 1 : 0);
		if(texture0 != null) {
			// Texture 0 uses unit 0, and the sampler uniform receives the unit index, not the
			// texture id.
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture0.getTextureId());
			GLES20.glUniform1i(s_tex0_loc, 0);
		}
		
		GLES20.glUniform1i(u_enable_tex1_loc, texture1 != null ? 1 : 0);
		if(texture1 != null) {
			// Texture 1 uses unit 1; when it is set, unit 1 stays the active texture unit after
			// this draw.
			GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture1.getTextureId());
			GLES20.glUniform1i(s_tex1_loc, 1);
		}
		
		// primitiveCount is passed as the index count, so it must count 16-bit indices, three per
		// triangle, for example 12 for four triangles; offset 0 starts at the beginning of the
		// bound element buffer.
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, primitiveCount, GLES20.GL_UNSIGNED_SHORT, 0);
		
		// Disabling the arrays keeps these attribute locations from staying enabled into later
		// draws by other programs.
		GLES20.glDisableVertexAttribArray(a_position_loc);
		GLES20.glDisableVertexAttribArray(a_tex0_loc);
		GLES20.glDisableVertexAttribArray(a_color_loc);
		GLES20.glDisableVertexAttribArray(a_normal_loc);
	}

}
