/*
 * Draws one indexed triangle mesh with a material, a single light given as an Actor, and up to two
 * optional textures, with no shadow map. drawMesh binds the program and buffers, points the
 * attributes at the interleaved layout, and derives the model-view, model-view-projection and
 * normal matrices into instance scratch arrays. It then uploads the uniforms, binds any given
 * textures to units 0 and 1, draws, and disables the attributes.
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

public class DefaultLowProgram extends ShaderProgram {

   /**
    * Scratch 4x4 matrices reused, and overwritten, by every drawMesh call.
    */
   private float[] mvpMatrix;
   private float[] modelViewMatrix;
   private float[] inverseModelViewMatrix;
   private float[] normalMatrix;

   public DefaultLowProgram(Context context) throws IOException {
      super(context, "default-low", R.raw.default_low_vs, R.raw.default_low_fs);
      mvpMatrix = new float[16];
      modelViewMatrix = new float[16];
      inverseModelViewMatrix = new float[16];
      normalMatrix = new float[16];
   }

   @SuppressLint("NewApi")
   public void drawMesh(int vertexBufferId, int indexBufferId, VertexBuffer vertices, int indice, Material material, Actor light, Texture texture1, Texture texture2,
                        float[] projectionMatrix, float[] viewMatrix, float[] modelMatrix) {
      // The program must be current before the glUniform calls below, which target the current
      // program.
      GLES20.glUseProgram(programId);

      // Attribute offsets below are byte offsets into the bound array buffer, and indices come
      // from the bound element buffer.
      GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferId);
      GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);

      int uModelViewProjectionMatrix = getUniformLocation("u_modelviewprojection_matrix");
      int uModelViewMatrix = getUniformLocation("u_modelview_matrix");
      int uViewMatrix = getUniformLocation("u_view_matrix");
      int uModelMatrix = getUniformLocation("u_model_matrix");
      int uNormalMatrix = getUniformLocation("u_inv_modelview_matrix");
      int uMaterialAmbient = getUniformLocation("u_mat_ambient");
      int uMaterialDiffuse = getUniformLocation("u_mat_diffuse");
      int uMaterialSpecular = getUniformLocation("u_mat_specular");
      int uMaterialEmissive = getUniformLocation("u_mat_emissive");
      int uMaterialSpecularComponent = getUniformLocation("u_mat_specular_component");
      int uLightDirection = getUniformLocation("u_light_direction");
      int uLightAmbient = getUniformLocation("u_light_ambient");
      int uLightDiffuse = getUniformLocation("u_light_diffuse");
      int uLightSpecular = getUniformLocation("u_light_specular");

      int uTexture0 = getUniformLocation("s_texture0");
      int uTexture1 = getUniformLocation("s_texture1");
      int uEnableTexture0 = getUniformLocation("u_enable_tex0");
      int uEnableTexture1 = getUniformLocation("u_enable_tex1");

      int aPosition = getAttribLocation("a_position");
      int aTexCoord0 = getAttribLocation("a_texcoord0");
      int aColor = getAttribLocation("a_color");
      int aNormal = getAttribLocation("a_normal");

      GLES20.glEnableVertexAttribArray(aPosition);
      GLES20.glEnableVertexAttribArray(aTexCoord0);
      GLES20.glEnableVertexAttribArray(aColor);
      GLES20.glEnableVertexAttribArray(aNormal);

      // Stride and offsets come in floats and become bytes at 4 each; a normal offset of 5 floats,
      // say, is 20 bytes.
      int stride = vertices.getStride() * 4;
      // Position is always read as 3 floats; the other three attributes get pointers only when the
      // layout contains them.
      GLES20.glVertexAttribPointer(aPosition, 3, GLES20.GL_FLOAT, false, stride, vertices.getStartOffset() * 4);
      if (vertices.hasTexCoords())
         GLES20.glVertexAttribPointer(aTexCoord0, 2, GLES20.GL_FLOAT, false, stride, vertices.getTexOffset() * 4);
      if (vertices.hasColors())
         GLES20.glVertexAttribPointer(aColor, 4, GLES20.GL_FLOAT, false, stride, vertices.getColorOffset() * 4);
      if (vertices.hasNormals())
         GLES20.glVertexAttribPointer(aNormal, 3, GLES20.GL_FLOAT, false, stride, vertices.getNormalOffset() * 4);

      // The model transform is applied first: modelView = view * model, then mvp = projection *
      // modelView.
      Matrix.multiplyMM(modelViewMatrix, 0, viewMatrix, 0, modelMatrix, 0);
      Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelViewMatrix, 0);
      Matrix.invertM(inverseModelViewMatrix, 0, modelViewMatrix, 0);
      // u_inv_modelview_matrix receives the transposed inverse, which keeps normals perpendicular
      // to surfaces under non-uniform scaling.
      Matrix.transposeM(normalMatrix, 0, inverseModelViewMatrix, 0);

      GLES20.glUniformMatrix4fv(uModelViewProjectionMatrix, 1, false, mvpMatrix, 0);
      GLES20.glUniformMatrix4fv(uModelViewMatrix, 1, false, modelViewMatrix, 0);
      GLES20.glUniformMatrix4fv(uViewMatrix, 1, false, viewMatrix, 0);
      GLES20.glUniformMatrix4fv(uModelMatrix, 1, false, modelMatrix, 0);
      GLES20.glUniformMatrix4fv(uNormalMatrix, 1, false, normalMatrix, 0);

      // Material
      GLES20.glUniform4fv(uMaterialAmbient, 1, material.getAmbient().toArray(), 0);
      GLES20.glUniform4fv(uMaterialDiffuse, 1, material.getDiffuse().toArray(), 0);
      GLES20.glUniform4fv(uMaterialSpecular, 1, material.getSpecular().toArray(), 0);
      GLES20.glUniform4fv(uMaterialEmissive, 1, material.getEmissive().toArray(), 0);
      GLES20.glUniform1f(uMaterialSpecularComponent, material.getShininess());

      // Light
      GLES20.glUniform3fv(uLightDirection, 1, light.getDirection().toArray(), 0);
      GLES20.glUniform4fv(uLightAmbient, 1, light.getAmbientColor().toArray(), 0);
      GLES20.glUniform4fv(uLightDiffuse, 1, light.getDiffuseColor().toArray(), 0);
      GLES20.glUniform4fv(uLightSpecular, 1, light.getSpecularColor().toArray(), 0);

      // texture 0
      GLES20.glUniform1i(uEnableTexture0, texture1 != null ? 1 : 0);
      if (texture1 != null) {
         GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
         GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture1.getTextureId());
         GLES20.glUniform1i(uTexture0, 0);
      }

      // texture 1
      GLES20.glUniform1i(uEnableTexture1, texture2 != null ? 1 : 0);
      if (texture2 != null) {
         GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
         GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture2.getTextureId());
         GLES20.glUniform1i(uTexture1, 1);
      }

      // Draw
      GLES20.glDrawElements(GLES20.GL_TRIANGLES, indice, GLES20.GL_UNSIGNED_SHORT, 0);

      // Attributes are disabled after the draw; buffer and texture bindings stay as they are.
      GLES20.glDisableVertexAttribArray(aPosition);
      GLES20.glDisableVertexAttribArray(aTexCoord0);
      GLES20.glDisableVertexAttribArray(aColor);
      GLES20.glDisableVertexAttribArray(aNormal);
   }
}
