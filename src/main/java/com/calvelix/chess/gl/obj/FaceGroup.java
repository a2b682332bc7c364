/*
 * Holds one polygon's zero-based vertex, texture-coordinate and normal indices as arrays, plus
 * flags telling whether the optional index lists were present and the material in effect when it
 * was parsed.
 */
package com.calvelix.chess.gl.obj;

import java.util.List;

public class FaceGroup {
	public Integer[] vertexIndices;
	public Integer[] texCoordIndices;
	public Integer[] normalIndices;
	public boolean hasTexCoords;
	public boolean hasNormals;
	public int vertexCount;

	public Material material;

	/**
	 * The lists are copied because ObjParser clears and reuses the same lists for the next face.
	 */
	public FaceGroup(List<Integer> vertexIndices,
			List<Integer> texCoordIndices, List<Integer> normalIndices,
			Material material) {
		this.vertexIndices = new Integer[vertexIndices.size()];
		this.texCoordIndices = new Integer[texCoordIndices.size()];
		this.normalIndices = new Integer[normalIndices.size()];
		vertexIndices.toArray(this.vertexIndices);
		texCoordIndices.toArray(this.texCoordIndices);
		normalIndices.toArray(this.normalIndices);

		hasTexCoords = this.texCoordIndices.length > 0;
		hasNormals = this.normalIndices.length > 0;

		vertexCount = this.vertexIndices.length;

		this.material = material;
	}

}
