/*
 * A named set of faces that looks up vertex data through its owning Model. It keeps a running
 * triangle count alongside the face list.
 */
package com.calvelix.chess.gl.obj;

import com.calvelix.chess.math.Point2f;
import com.calvelix.chess.math.Vector3;

import java.util.ArrayList;

public class ModelGroup {
	private Model model;

	private ArrayList<FaceGroup> faces;
	private int faceCount = 0;

	private String name;

	/**
	 * The name stays empty until Model.addGroup or an "o" statement sets it.
	 */
	public ModelGroup(Model model) {
		this.model = model;
		this.name = "";
		this.faces = new ArrayList<FaceGroup>();
	}

	public Iterable<FaceGroup> getFaces() {
		return faces;
	}

	public Vector3 getVertex(int index) {
		return model.getVertex(index);
	}

	public Point2f getTexCoord(int index) {
		return model.getTexCoord(index);
	}

	public Vector3 getNormal(int index) {
		return model.getNormal(index);
	}

	/**
	 * Faces with any other vertex count are silently dropped. For example, one triangle and one
	 * quad give two stored faces and a faceCount of 3.
	 */
	public void addFace(FaceGroup face) {
		// Triangles count as one face, quads as two
		switch (face.vertexCount) {
		case 3:
			faces.add(face);
			faceCount++;
			break;

		case 4:
			faces.add(face);
			faceCount += 2;
			break;
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getFaceCount() {
		return faceCount;
	}

}
