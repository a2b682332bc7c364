/*
 * Holds the properties of one material, which ObjParser fills from material statements. These
 * cover the ambient, diffuse and specular colours, Ns shininess, Ni refraction, d opacity, the
 * illum model number, and texture map names. Each setter only assigns its field.
 */
package com.calvelix.chess.gl.obj;

import com.calvelix.chess.math.Color2;

public class Material {
	public String name;
	public Color2 ambient;
	public Color2 diffuse;
	public Color2 specular;
	public float shininess;
	public float refraction;
	public float opacity;
	public int illumination;

	/**
	 * Map names are kept as the text from the statement; no image is loaded here.
	 */
	public String ambientMap;
	public String diffuseMap;
	public String specularMap;

	public void setName(String name) {
		this.name = name;
	}

	public void setAmbient(Color2 ambient) {
		this.ambient = ambient;
	}

	public void setDiffuse(Color2 diffuse) {
		this.diffuse = diffuse;
	}

	public void setSpecular(Color2 specular) {
		this.specular = specular;
	}

	public void setShininess(float shininess) {
		this.shininess = shininess;
	}

	public void setRefraction(float refraction) {
		this.refraction = refraction;
	}

	public void setOpacity(float opacity) {
		this.opacity = opacity;
	}

	public void setIllumination(int illumination) {
		this.illumination = illumination;
	}

	public void setAmbientMap(String ambientMap) {
		this.ambientMap = ambientMap;
	}

	public void setDiffuseMap(String diffuseMap) {
		this.diffuseMap = diffuseMap;
	}

	public void setSpecularMap(String specularMap) {
		this.specularMap = specularMap;
	}
}
