/*
 * Holds a surface's lighting colors, shininess and three textures. Mesh.build makes one for each
 * obj material through fromData, and SceneNode.getPartMaterial chooses between a part's material
 * and the node's own.
 */
package com.calvelix.chess.gl.scene;

import com.calvelix.chess.math.Color2;

/**
 * The Material class defines the appearance of a drawn object based on the amount of reflection
 * from the four lighting categories as well as the shininess of the object, which is the
 * concentration of specular highlights.
 *
 */
public class Material
{
    private String name;
    private Color2 ambient;
    private Color2 diffuse;
    private Color2 specular;
    private Color2 emissive;
    private float shininess;

    private Texture colorMap;
    private Texture normalMap;
    private Texture specularMap;

    /**
     * Defaults are white ambient, diffuse and specular, no emission, and shininess 96; fromData
     * keeps only the emissive default.
     */
    public Material()
    {
        setAmbient(new Color2(1, 1, 1, 1));
        setDiffuse(new Color2(1, 1, 1, 1));
        setSpecular(new Color2(1, 1, 1, 1));
        setEmissive(new Color2(0, 0, 0, 0));
        setShininess(96.0f);
    }

    public static Material fromData(GlScene scene, com.calvelix.chess.gl.obj.Material material)
    {
        Material mat = new Material();
        mat.setName(material.name);
        // Colors are stored by reference, so the obj material and this one share the same Color2
        // objects.
        mat.setAmbient(material.ambient);
        mat.setDiffuse(material.diffuse);
        mat.setSpecular(material.specular);
        mat.setShininess(material.shininess);

        mat.colorMap = scene.loadTexture(material.ambientMap);
        // getTexture returns this field, so a part's drawn texture comes from the obj material's
        // diffuse map.
        mat.normalMap = scene.loadTexture(material.diffuseMap);
        mat.specularMap = scene.loadTexture(material.specularMap);

        return mat;
    }


    public void setName(String name)    { this.name = name; }
    public void setAmbient(Color2 color)   { this.ambient = color;   }
    public void setDiffuse(Color2 color)   { this.diffuse = color;   }
    public void setSpecular(Color2 color)  { this.specular = color;  }
    public void setEmissive(Color2 color)  { this.emissive = color;  }
    public void setShininess(float shine) { this.shininess = shine; }

    public String getName()         { return name;      }
    public Color2 getAmbient() { return ambient;   }
    public Color2 getDiffuse() { return diffuse;   }
    public Color2 getSpecular(){ return specular;  }
    public Color2 getEmissive(){ return emissive;  }
    public float getShininess() { return shininess; }


    /**
     * SceneNode.getPartTexture fetches a part's texture through this.
     */
    public Texture getTexture()
    {
        return normalMap;
    }
}
