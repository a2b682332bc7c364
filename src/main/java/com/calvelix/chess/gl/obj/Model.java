/*
 * Collects everything parsed from the material and object files. Named materials go in a map;
 * groups, vertices, texture coordinates and normals go in lists. Groups only store faces, and
 * those faces hold zero-based indices into the shared vertex, texture-coordinate and normal lists,
 * which ModelGroup resolves through this model.
 */
package com.calvelix.chess.gl.obj;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;

import com.calvelix.chess.math.Point2f;
import com.calvelix.chess.math.Vector3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Model {
	private List<ModelGroup> groups;
	private Map<String, Material> materials;

	private ArrayList<Vector3> vertices;
	private ArrayList<Point2f> texCoords;
	private ArrayList<Vector3> normals;

	/**
	 * The context and resources arguments are not stored.
	 */
	public Model(Context context, Resources resources) {
		groups = new ArrayList<ModelGroup>();
		materials = new HashMap<String, Material>();

		vertices = new ArrayList<Vector3>();
		texCoords = new ArrayList<Point2f>();
		normals = new ArrayList<Vector3>();
	}

	public ModelGroup addGroup() {
		ModelGroup group = new ModelGroup(this);

		group.setName(nextGroupName());

		groups.add(group);

		return group;
	}

	public Material addMaterial(String name) {
		Material material = new Material();

		material.setName(name);

		// A duplicate name replaces the earlier material in the map.
		materials.put(name, material);

		return material;
	}

	@SuppressLint("DefaultLocale")
	public String nextGroupName() {
		// A new group is named after its index at creation, so the first is "0" and the second
		// "1".
		return String.format("%d", groups.size());
	}

	/**
	 * Linear, case-insensitive search; returns the first match, or null if none matches.
	 */
	public ModelGroup findGroup(String name) {
		for (ModelGroup group : groups) {
			if (group.getName().equalsIgnoreCase(name)) {
				return group;
			}
		}

		return null;
	}

	/**
	 * Exact, case-sensitive lookup, unlike findGroup; returns null for an unknown name.
	 */
	public Material findMaterial(String name) {
		return materials.get(name);
	}

	public Vector3 getVertex(int index) {
		return vertices.get(index);
	}

	public Point2f getTexCoord(int index) {
		return texCoords.get(index);
	}

	public Vector3 getNormal(int index) {
		return normals.get(index);
	}

	public void addVertex(Vector3 vertex) {
		vertices.add(vertex);
	}

	public void addTexCoord(Point2f texCoord) {
		texCoords.add(texCoord);
	}

	public void addNormal(Vector3 normal) {
		normals.add(normal);
	}
}
