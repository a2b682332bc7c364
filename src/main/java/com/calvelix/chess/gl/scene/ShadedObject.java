/*
 * Adds ambient, diffuse and specular colors and its own position to a scene node. Actor builds on
 * it, moving and aiming by that position.
 */
package com.calvelix.chess.gl.scene;

import com.calvelix.chess.Action;
import com.calvelix.chess.math.Color2;
import com.calvelix.chess.math.Vector3;

public abstract class ShadedObject extends SceneNode2
{
    protected Color2 ambientColor = new Color2(0, 0, 0, 1);
    protected Color2 diffuseColor = new Color2(0.8f, 0.8f, 0.8f, 1);
    protected Color2 specularColor = new Color2(1, 1, 1, 1);
    protected Vector3 position = new Vector3(0, 0, 0);
    protected boolean visible2 = true;

    public ShadedObject(GlScene scene, Action action, int id)
    {
        super(scene, action, id);
    }


    public Vector3 getPosition()        { return position;          }
    public Color2 getAmbientColor()     { return ambientColor;      }
    /**
     * The setters copy into the existing Color2 through set, so the caller's object is not kept,
     * and references returned by the getters see the change.
     */
    public void setAmbientColor(Color2 color)
    {
        ambientColor.set(color);
    }
    public Color2 getDiffuseColor()     { return diffuseColor;      }
    public void setDiffuseColor(Color2 color)
    {
        diffuseColor.set(color);
    }
    public Color2 getSpecularColor()    { return specularColor;     }
    public void setSpecularColor(Color2 color)
    {
        specularColor.set(color);
    }
}
