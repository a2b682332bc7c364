/*
 * Builds a hidden cross of two thin bars that marks a point on the 8x8 board. Both bars use one
 * shared mesh and sit 0.05 above the board plane. The horizontal bar is scaled to span 8 units
 * along x and the vertical bar 8 units along z. setOffsets slides the vertical bar along x and the
 * horizontal bar along z, so the bars cross at the given point. GlChessBoard moves the cross while
 * dragging and toggles its visibility.
 */
package com.calvelix.chess.gl;

import com.calvelix.chess.Action;
import com.calvelix.chess.gl.scene.GlScene;
import com.calvelix.chess.gl.scene.Material;
import com.calvelix.chess.gl.scene.Mesh;
import com.calvelix.chess.gl.scene.SceneNode;
import com.calvelix.chess.math.Color2;

public class BoardFrame extends SceneNode {

    private SceneNode horizontalBar, verticalBar;

    private void applyMaterial(Material mat){
        mat.setAmbient(new Color2(0.5f, 0.5f, 0.5f, 1.0f));
        mat.setDiffuse(new Color2(0.8f, 0.8f, 0.8f, 1.0f));
        mat.setSpecular(new Color2(1.0f, 1.0f, 1.0f, 1.0f));
        mat.setShininess(77.0f);
    }

    public BoardFrame(GlScene scene, Action action, Mesh mesh) {
        super(scene, action, null);
        visible = false;
        horizontalBar = new SceneNode(scene, action, mesh);
        verticalBar = new SceneNode(scene, action, mesh);
        horizontalBar.setScale(8, 1, 0.25f);
        verticalBar.setScale(0.25f, 1, 8);
        horizontalBar.getPosition().y = 0.05f;
        verticalBar.getPosition().y = 0.05f;
        applyMaterial(horizontalBar.getMaterial());
        applyMaterial(verticalBar.getMaterial());

        addChild(horizontalBar);
        addChild(verticalBar);
    }

    /**
     * x and y are coordinates on the board plane; y becomes the horizontal bar's z, because the
     * board lies in the x-z plane.
     */
    public void setOffsets(float x, float y){
        verticalBar.getPosition().x = x;
        horizontalBar.getPosition().z = y;
    }
}
