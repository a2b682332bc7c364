/*
 * Draws one indexed triangle mesh with a material, a directional light whose shadow map is
 * sampled, and up to two optional textures. drawMesh makes the program current and binds the
 * buffers, then points the attributes at the interleaved layout. It derives the model-view,
 * model-view-projection, normal and light-space matrices into scratch arrays, uploads the
 * uniforms, binds the textures to units 0 to 2, draws, and disables the attributes. The scratch
 * arrays belong to the instance, so every call overwrites them.
 */
package com.calvelix.chess.gl.render;

import android.annotation.SuppressLint;
import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.calvelix.chess.R;
import com.calvelix.chess.gl.scene.Material;
import com.calvelix.chess.gl.scene.ShaderProgram;
import com.calvelix.chess.gl.scene.ShadowMapDirectionalLight;
import com.calvelix.chess.gl.scene.Texture;
import com.calvelix.chess.gl.scene.VertexBuffer;

import java.io.IOException;

public class DefaultHighProgram extends ShaderProgram {

   /**
    * Preallocated 4x4 column-major scratch matrices, filled anew on each drawMesh call so drawing
    * allocates no matrices.
    */
   private float[] mvpMatrix;
   private float[] modelViewMatrix;
   private float[] inverseModelViewMatrix;
   private float[] normalMatrix;
   private float[] lightModelViewMatrix;
   private float[] lightModelViewProjectionMatrix;

   public DefaultHighProgram(Context context) throws IOException {
      super(context, "default-high", R.raw.default_high_vs, R.raw.default_high_fs);
      mvpMatrix = new float[16];
      modelViewMatrix = new float[16];
      inverseModelViewMatrix = new float[16];
      normalMatrix = new float[16];
      lightModelViewMatrix = new float[16];
      lightModelViewProjectionMatrix = new float[16];
   }

   @SuppressLint("NewApi")
   public void drawMesh(int vertexBufferId, int indexBufferId, VertexBuffer vertices, int indice, Material material, ShadowMapDirectionalLight shadowMapDirectionalLight,
                        Texture texture1, Texture texture2, float[] projectionMatrix, float[] viewMatrix, float[] modelMatrix) {
      // glUniform calls affect the current program, so it must be made current before any upload
      // below.
      GLES20.glUseProgram(programId);

      // With GL_ARRAY_BUFFER bound, the last argument of each glVertexAttribPointer is a byte
      // offset into it; glDrawElements likewise reads indices from the bound element buffer.
      GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferId);
      GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);

      // Locations are looked up by name on every call; a name the shader lacks yields -1, and GL
      // ignores uploads to location -1.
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
      int uLightPosition = getUniformLocation("u_light_position");
      int uLightDirection = getUniformLocation("u_light_direction");
      int uShadowMVPMatrix = getUniformLocation("u_light_modelviewprojection_matrix");
      int uShadowDepthOffset = getUniformLocation("u_shadow_depth_offset");
      int uShadowDepthFactor = getUniformLocation("u_shadow_depth_factor");
      int uShadowDepthBias = getUniformLocation("u_shadow_depth_bias");
      int uLightAmbient = getUniformLocation("u_light_ambient");
      int uLightDiffuse = getUniformLocation("u_light_diffuse");
      int uLightSpecular = getUniformLocation("u_light_specular");

      int uTexture0 = getUniformLocation("s_texture0");
      int uTexture1 = getUniformLocation("s_texture1");
      int uShadowTexture = getUniformLocation("s_shadow_texture");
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

      // VertexBuffer reports stride and offsets in floats, so each is multiplied by 4 bytes, e.g.
      // a stride of 8 floats becomes 32 bytes.
      int stride = vertices.getStride() * 4;
      GLES20.glVertexAttribPointer(aPosition, 3, GLES20.GL_FLOAT, false, stride, vertices.getStartOffset() * 4);
      if (vertices.hasTexCoords())
         GLES20.glVertexAttribPointer(aTexCoord0, 2, GLES20.GL_FLOAT, false, stride, vertices.getTexOffset() * 4);
      if (vertices.hasColors())
         GLES20.glVertexAttribPointer(aColor, 4, GLES20.GL_FLOAT, false, stride, vertices.getColorOffset() * 4);
      if (vertices.hasNormals())
         GLES20.glVertexAttribPointer(aNormal, 3, GLES20.GL_FLOAT, false, stride, vertices.getNormalOffset() * 4);

      // multiplyMM stores lhs * rhs, so modelView = view * model applies the model transform
      // first, then mvp = projection * modelView.
      Matrix.multiplyMM(modelViewMatrix, 0, viewMatrix, 0, modelMatrix, 0);
      Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelViewMatrix, 0);
      // The transpose of the inverse model-view keeps normals perpendicular under non-uniform
      // scaling; that transposed matrix is what u_inv_modelview_matrix receives.
      Matrix.invertM(inverseModelViewMatrix, 0, modelViewMatrix, 0);
      Matrix.transposeM(normalMatrix, 0, inverseModelViewMatrix, 0);

      // Same product order in light space: light projection * light view * model maps a vertex
      // into the shadow map's clip space.
      Matrix.multiplyMM(lightModelViewMatrix, 0, shadowMapDirectionalLight.getViewMatrix(), 0, modelMatrix, 0);
      Matrix.multiplyMM(lightModelViewProjectionMatrix, 0, shadowMapDirectionalLight.getProjectionMatrix(), 0, lightModelViewMatrix, 0);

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
      GLES20.glUniform3fv(uLightPosition, 1, shadowMapDirectionalLight.getPosition().toArray(), 0);
      GLES20.glUniform3fv(uLightDirection, 1, shadowMapDirectionalLight.getDirection().toArray(), 0);
      GLES20.glUniformMatrix4fv(uShadowMVPMatrix, 1, false, lightModelViewProjectionMatrix, 0);
      // Offset is -near and factor is 1 / (far - near), so (d + offset) * factor takes near to 0
      // and far to 1; near 1 and far 11 give -1 and 0.1, and d = 6 gives 0.5. Equal planes give an
      // infinite factor.
      GLES20.glUniform1f(uShadowDepthOffset, -shadowMapDirectionalLight.getNearPlane());
      GLES20.glUniform1f(uShadowDepthFactor, 1.0f / (shadowMapDirectionalLight.getFarPlane() - shadowMapDirectionalLight.getNearPlane()));
      GLES20.glUniform1f(uShadowDepthBias, 0.97f);
      GLES20.glUniform4fv(uLightAmbient, 1, shadowMapDirectionalLight.getAmbientColor().toArray(), 0);
      GLES20.glUniform4fv(uLightDiffuse, 1, shadowMapDirectionalLight.getDiffuseColor().toArray(), 0);
      GLES20.glUniform4fv(uLightSpecular, 1, shadowMapDirectionalLight.getSpecularColor().toArray(), 0);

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

      // shadow texture
      GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, shadowMapDirectionalLight.getDepthTextureId());
      GLES20.glUniform1i(uShadowTexture, 2);

      // Draw
      GLES20.glDrawElements(GLES20.GL_TRIANGLES, indice, GLES20.GL_UNSIGNED_SHORT, 0);

      // The arrays are disabled after the draw, while buffer and texture bindings are left in
      // place.
      GLES20.glDisableVertexAttribArray(aPosition);
      GLES20.glDisableVertexAttribArray(aTexCoord0);
      GLES20.glDisableVertexAttribArray(aColor);
      GLES20.glDisableVertexAttribArray(aNormal);
   }
}
