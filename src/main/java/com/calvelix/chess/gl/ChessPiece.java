/*
 * Represents one piece on the 3D board and animates it through a queue of moves run by a
 * MoveAnimator. Each request (drop in, slide, lift off) appends a MoveParams with its own
 * listener. onUpdate starts the next queued move whenever the current one finishes. The listeners
 * then write the landing square back through setSquare or, after a lift-off, hand the piece to its
 * PieceRemovalListener. Two squares are tracked: square is where the piece has landed, and
 * targetSquare is where the queued moves will leave it, so new moves chain from the end of the
 * queue.
 */
package com.calvelix.chess.gl;

import com.calvelix.chess.Action;
import com.calvelix.chess.game.Piece;
import com.calvelix.chess.gl.scene.GlScene;
import com.calvelix.chess.gl.scene.Mesh;
import com.calvelix.chess.gl.scene.MoveAnimator;
import com.calvelix.chess.gl.scene.MoveParams;
import com.calvelix.chess.gl.scene.SceneNode;
import com.calvelix.chess.math.Color2;
import com.calvelix.chess.math.Vector3;

import java.util.ArrayList;
import java.util.List;

public class ChessPiece extends SceneNode {

    /**
     * Moves waiting to run, oldest first; onUpdate takes them one at a time.
     */
    private List<MoveParams> animations = new ArrayList<>();
    private MoveAnimator animator;
    /**
     * Square where the last queued move ends; -1 once a lift-off has been queued.
     */
    private int targetSquare;
    /**
     * Square the piece has landed on, or -1 while it is hidden: before its drop lands or after
     * removal.
     */
    private int square;
    /**
     * Read by RemoveAnimationListener when the lift-off finishes.
     */
    PieceRemovalListener removalListener;
    private Piece pieceType;

    public ChessPiece(GlScene scene, Action action, Mesh mesh, Piece pieceType, int square, boolean animate, PieceRemovalListener removalListener) {
        super(scene, action, mesh);
        this.removalListener = removalListener;
        visible = false;
        // The piece starts hidden with no square, and becomes visible only once it is placed or
        // once a drop starts.
        this.square = -1;
        this.pieceType = pieceType;
        if(pieceType.isWhite()){
            material.setAmbient(new Color2(0.5f, 0.5f, 0.5f, 1.0f));
            material.setDiffuse(new Color2(0.8f, 0.8f, 0.8f, 1.0f));
            // White and black pieces face opposite ways about the vertical axis.
            rotation.y = -90;
        }
        else{
            material.setAmbient(new Color2(0.1f, 0.1f, 0.1f, 1.0f));
            material.setDiffuse(new Color2(0.4f, 0.4f, 0.4f, 1.0f));
            rotation.y = 90;
        }
        material.setSpecular(new Color2(1.0f, 1.0f, 1.0f, 1.0f));
        material.setShininess(77.0f);
        overrideMaterial = true;
        animator = new MoveAnimator(new PiecePositionListener(this));
        // A square outside 0..63 leaves the piece hidden and unplaced.
        if(square >= 0 && square < 64){
            if(animate){
                this.square = -1;
                // Drop-in from 10 units above the square down to the board: the listener shows the
                // piece at the top when the drop starts and records the square when it lands.
                // targetSquare is set right away so that moves and captures queued meanwhile find
                // the piece.
                Vector3 v1 = squarePosition(square, 10f), v2 = squarePosition(square, 0);
                animations.add(new MoveParams(v1, v2, 20, 20, new MoveAnimationListener(this, v1, square)));
                targetSquare = square;
            }
            else {
                setSquare(square);
                targetSquare = square;
            }
        }
    }

    @Override
    protected void onUpdate(float counter) {
        // Advance the animator in slices of roughly 0.01 so queued moves start promptly
        int totalPasses = (int)(counter / 0.01f);
        if(totalPasses == 0)
            totalPasses = 1;
        // Example: counter 0.035 gives 3 passes of about 0.0117 each; counter 0.004 gives 0
        // passes, which is raised to 1 pass of 0.004.
        float animTime = counter / totalPasses;
        for(int i = 0; i < totalPasses; i++) {
            animator.update(animTime);
            // Checked after every slice, so the next queued move can start within the same update.
            if (animator.isFinished() && animations.size() > 0) {
                MoveParams params = animations.remove(0);
                animator.start(params);
            }
        }

        // flush is called only while a move is still running.
        if (animator.isRunning())
            flush();
    }

    /**
     * Maps a square index to a point centred on the origin, one unit per square, with x from the
     * file and z from the rank reversed. Example: square 0 gives x=0, y=7, so (-3.5, e, 3.5);
     * square 63 gives (3.5, e, -3.5).
     */
    private Vector3 squarePosition(int square, float elevation){
        int x = square % 8, y = 7 - square / 8;
        return new Vector3(-3.5f + x, elevation, -3.5f + y);
    }
	
	/**
	 * Queues a slide that starts from targetSquare, not from the landed square, so chained calls
	 * line up: a piece at 12 moved to 28 and then to 36 slides 12 to 28, then 28 to 36.
	 */
	public void moveTo(int square){
        Vector3 v1 = squarePosition(targetSquare, 0), v2 = squarePosition(square, 0);
		animations.add(new MoveParams(v1, v2, 10, 10, new PlaceAnimationListener(this, square)));
		targetSquare = square;
	}

	public void moveOffBoard(){
        // Ignored for a piece already removed. A piece still dropping in lifts off once it has
        // landed, because the lift-off is queued after the drop.
        if(targetSquare < 0 || targetSquare >= 64)
            return;
        // This is the drop-in reversed, from v2 on the board up to v1 ten units above;
        // RemoveAnimationListener then hides the piece and reports it removed.
        Vector3 v1 = squarePosition(targetSquare, 10f), v2 = squarePosition(targetSquare, 0);
        animations.add(new MoveParams(v2, v1, 20, 20, new RemoveAnimationListener(this)));
        // -1 matches no board index, so later lookups no longer find
        // the piece.
        targetSquare = -1;
	}
    
    /**
     * Shows the piece on an in-range square and hides it for any other value, such as -1; the
     * value is stored in both cases.
     */
    void setSquare(int square){
        if(square >= 0 && square < 64) {
            position.set(squarePosition(square, 0));
            visible = true;
            this.square = square;
        }
        else {
            visible = false;
            this.square = square;
        }
    }
    
    public int getSquare(){
        return square;
    }
    
    public int getTargetSquare(){
        return targetSquare;
    }

    public Piece getPieceType(){
        return pieceType;
    }
}
