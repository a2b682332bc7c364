/*
 * Renders the 3D chessboard and keeps one animated ChessPiece child per piece of a Game. It also
 * paints selection, marks, square values and move highlights into a bitmap used as the board's
 * checker texture. Game events drive the pieces: reset and invalidation rebuild them from the 64
 * squares, and board changes become queued drop, slide and lift-off animations. updateDrag
 * intersects pointer rays with the board plane, turns the hit into a square index for the
 * BoardListener and shows it with a BoardFrame cross. Events that arrive before onLoad are
 * ignored. piecesLock guards the piece list and is taken after the scene lock; drawLock guards the
 * drawing state.
 */
package com.calvelix.chess.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.Log;

import com.calvelix.chess.Action;
import com.calvelix.chess.PrefsHelper;
import com.calvelix.chess.R;
import com.calvelix.chess.canvas.SquareAnnotation;
import com.calvelix.chess.canvas.highlight.HintHighlight;
import com.calvelix.chess.canvas.highlight.Highlight;
import com.calvelix.chess.canvas.highlight.HighlightStyle;
import com.calvelix.chess.canvas.highlight.MoveHighlight;
import com.calvelix.chess.canvas.highlight.PreviewHighlight;
import com.calvelix.chess.engine.MatchMode;
import com.calvelix.chess.game.BoardChange;
import com.calvelix.chess.game.Game;
import com.calvelix.chess.game.GameEvent;
import com.calvelix.chess.game.GameListener;
import com.calvelix.chess.game.Piece;
import com.calvelix.chess.gl.obj.Model;
import com.calvelix.chess.gl.scene.GlScene;
import com.calvelix.chess.gl.scene.Mesh;
import com.calvelix.chess.gl.scene.MeshPart;
import com.calvelix.chess.gl.scene.NodeDrawer;
import com.calvelix.chess.gl.scene.SceneNode;
import com.calvelix.chess.gl.scene.Texture;
import com.calvelix.chess.math.Vector3;
import com.calvelix.chess.views.BoardListener;
import com.calvelix.chess.views.FromToPair;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class GlChessBoard extends SceneNode implements GameListener {

    private final static String TAG = "GLChessBoard";
    
    /**
     * Overlay bitmap and its canvas: refreshOverlay draws into them, and drawMesh uploads the
     * result to overlay.
     */
    private Canvas boardCanvas;
    private Bitmap boardBitmap;
    private Texture overlay;
    private Model boardMesh, planeMesh, piecesMesh;
    private Mesh planeNode;
    private Mesh pawnNode, bishopNode, knightNode, rookNode, queenNode, kingNode;
    private Game boardModel;
    private BoardListener selectionListener;
    private BoardFrame frame;
    /**
     * initialized becomes true at the end of onLoad and gates all piece building; overlayDirty
     * means the bitmap has changed since the last upload.
     */
    private boolean initialized = false, flipped = false, overlayDirty = false;
    /**
     * -1 selects nothing, since board indices run from 0 to 63.
     */
    private int selectedSquare = -1;
    private List<SquareAnnotation> markedSquares = new ArrayList<>();
    /**
     * Optional score per square, null for no mark; drawBoard picks the colour from its sign.
     */
    private Integer [] squareValues = new Integer[64];
    private final Paint selectionPaint = new Paint(), moveDotPaint = new Paint(),
                        positivePaint = new Paint(), neutralPaint = new Paint(), negativePaint = new Paint();
    /**
     * Held while the overlay is uploaded, while state is disposed, and while onEvent changes
     * pieces.
     */
    private final Lock drawLock = new ReentrantLock();
    private List<ChessPiece> pieces = new ArrayList<>();
    /**
     * piecesLock guards pieces; meshLock pairs the piece-mesh builds in onLoad with onDispose
     * clearing piecesMesh.
     */
    private final Object piecesLock = new Object(), meshLock = new Object();
    /**
     * Highlight layers, painted in the order last move, next move, hint; null means no layer.
     */
    private Highlight hoverLayer, moveLayer, engineLayer;
    /**
     * Last square reported as a hover; starting at -1 ensures the first hover is always reported.
     */
    private int lastHoverSquare = -1;
    /**
     * Set by setDragEnabled; updateDrag and updateFrame do nothing while it is false.
     */
    private boolean dragging = false;

    public GlChessBoard(GlScene scene, Action checkChangeAction){
        super(scene, checkChangeAction, null);

        // All five paints are half transparent (alpha 0x80): positive values are red, negative
        // values green and zero yellow.
        selectionPaint.setColor(Color.argb(0x80, 0, 0xff, 0));
        moveDotPaint.setColor(Color.argb(0x80, 0xff, 0xff, 0xff));
        positivePaint.setColor(Color.argb(0x80, 0xff, 0, 0));
        neutralPaint.setColor(Color.argb(0x80, 0xff, 0xff, 0));
        negativePaint.setColor(Color.argb(0x80, 0, 0xff, 0));
    }

    /**
     * Overlay edge length in pixels, taken from the quality preference: ULTRA 1024, HIGH and
     * MEDIUM 512, LOW 256. valueOf throws IllegalArgumentException if the stored string names no
     * constant.
     */
    private int textureSize(){
        switch(RenderQuality.valueOf(PrefsHelper.getString2(scene.getContext(), R.string.pref_board_3d_quality, RenderQuality.HIGH.name()))){
            case ULTRA: return 1024;
            case HIGH:
            case MEDIUM: return 512;
            default: return 256;
        }
    }

    /**
     * Creates the bitmap lazily at the current texture size and keeps it until releaseCanvas, so a
     * quality change shows only after the next onLoad or releaseCanvas.
     */
    private void ensureCanvas(){
        if(boardBitmap == null)
            boardBitmap = Bitmap.createBitmap(textureSize(), textureSize(), Bitmap.Config.ARGB_8888);
        if(boardCanvas == null)
            boardCanvas = new Canvas(boardBitmap);
    }
	
	/**
	 * Clears both the scene children and the list at once, without animation.
	 */
	private void removeAllPieces(){
		Log.i(TAG, "Removing all pieces");
        // The scene lock is taken before piecesLock, in the order the GL thread's update takes
        // them when a lift-off ends (removeCallback), so the two threads cannot deadlock.
        lock.lock();
        try {
        synchronized(piecesLock) {
            for (ChessPiece piece : pieces)
                removeChild(piece);
            pieces.clear();
        }
        }
        finally {
            lock.unlock();
        }
	}

    /**
     * Matches by exact type and by either the landed or the target square, so a piece still moving
     * onto index is found too; if several match, the last one wins. moveOffBoard runs after
     * piecesLock is released. No match does nothing.
     */
    protected void capturePiece(Piece piece, int index){
        ChessPiece toCapture = null;
        synchronized(piecesLock) {
            for (ChessPiece cPiece : pieces) {
                if (cPiece.getPieceType() == piece && (cPiece.getSquare() == index || cPiece.getTargetSquare() == index))
                    toCapture = cPiece;
            }
        }
        if(toCapture != null)
            toCapture.moveOffBoard();
    }

    /**
     * RemoveAnimationListener calls this when a lift-off ends, which drops the piece from both the
     * list and the scene; the log reads the child count after removal.
     */
    private PieceRemovalListener removeCallback = (piece) -> {
        synchronized (piecesLock) {
            pieces.remove(piece);
            removeChild(piece);
        }
        Log.i(TAG, String.format("Remove piece. Count = %d", children.length));
    };
		
	protected void addPiece(ChessPiece piece){
        // The scene lock comes first, as in removeAllPieces.
        lock.lock();
        try {
        synchronized(piecesLock) {
            pieces.add(piece);
            addChild(piece);
        }
        }
        finally {
            lock.unlock();
        }
		Log.i(TAG, String.format("Added piece. Count = %d", children.length));
	}

    /**
     * Uses the same match rule as capturePiece but returns the first hit, or null.
     */
    protected ChessPiece findPiece(Piece piece, int index) {
        synchronized(piecesLock) {
            for (ChessPiece cPiece : pieces) {
                if (cPiece.getPieceType() == piece && (cPiece.getSquare() == index || cPiece.getTargetSquare() == index))
                    return cPiece;
            }
            return null;
        }
    }

	/**
	 * A release reports onMoved and forgets the hover, so the next hover on that square is
	 * reported again. Otherwise onReleased fires only when the square changes, so repeated events
	 * over one square report once. Without a listener nothing changes.
	 */
	protected void handleSquareTouch(boolean released, int index){
		BoardListener listener = selectionListener;
		if(listener != null){
            if(released) {
                listener.onMoved(this, index);
                lastHoverSquare = -1;
            }
            else if(index != lastHoverSquare) {
                listener.onReleased(this, index);
                lastHoverSquare = index;
            }
		}
	}

	@Override
	protected void onLoad(Context context) {
		// Drops the old bitmap so that refreshOverlay below recreates it at the current texture
		// size.
		releaseCanvas();

        // Models are loaded once and kept across loads until onDispose clears them; the meshes are
        // rebuilt from them on every load.
        if(boardMesh == null)
            boardMesh = scene.loadModel(R.raw.chessboard_mesh, R.raw.chessboard_mat, true);
        mesh = Mesh.build(scene, boardMesh.findGroup("ChessBoard"));
		if(planeMesh == null)
			planeMesh = scene.loadModel(R.raw.plane_mesh, R.raw.plane_mat, true);
		planeNode = Mesh.build(scene, planeMesh.findGroup("Plane"));
        if(piecesMesh == null)
            piecesMesh = scene.loadModel(R.raw.chesspieces_mesh, R.raw.chesspieces_mat, true);
        // Each piece mesh is built under meshLock and only while piecesMesh is set, because
        // onDispose clears piecesMesh under the same lock.
        synchronized(meshLock) {
            if (piecesMesh != null)
                pawnNode = Mesh.build(scene, piecesMesh.findGroup("Piece1_PawnMesh"));
        }
        synchronized(meshLock) {
            if (piecesMesh != null)
                bishopNode = Mesh.build(scene, piecesMesh.findGroup("Piece2_BishopMesh"));
        }
        synchronized(meshLock) {
            if (piecesMesh != null)
                rookNode = Mesh.build(scene, piecesMesh.findGroup("Piece3_CastleMesh"));
        }
        synchronized(meshLock) {
            if (piecesMesh != null)
                queenNode = Mesh.build(scene, piecesMesh.findGroup("Piece4_QueenMesh"));
        }
        synchronized(meshLock) {
            if (piecesMesh != null)
                kingNode = Mesh.build(scene, piecesMesh.findGroup("Piece5_KingMesh"));
        }
        synchronized(meshLock) {
            if (piecesMesh != null)
                knightNode = Mesh.build(scene, piecesMesh.findGroup("Piece6_KnightMesh"));
        }
        overlay = scene.getTexture("chessboard_overlay");
		refreshOverlay();

		// Swaps the old frame for one built from the freshly built plane mesh.
		removeChild(frame);
		frame = new BoardFrame(scene, settings, planeNode);
		addChild(frame);

        // Set last, so game events that arrive during loading are skipped and pieces are built
        // only once the meshes exist.
        initialized = true;
		flush();
	}

	@Override
	protected void onDispose() {
        boardMesh = null;
        synchronized(meshLock  ) {
            piecesMesh = null;
        }
        // Draw state is cleared under drawLock so that drawMesh never runs partway through the
        // clearing.
        drawLock.lock();
        try {
            mesh = null;
            planeNode = null;
            pawnNode = null;
            bishopNode = null;
            rookNode = null;
            queenNode = null;
            kingNode = null;
            knightNode = null;
            frame = null;
            boardBitmap = null;
            boardCanvas = null;
            overlay = null;
        }
        finally{
            drawLock.unlock();
        }
	}

	/**
	 * Example at 512 pixels: each cell is 64 wide, value squares are inset by space = 4, and
	 * marked-square dots have radius 16. Highlights are painted when the last cell is reached, so
	 * they cover every mark made earlier; only the last cell's dot falls between the borders and
	 * the arrows.
	 */
	private void drawBoard(Canvas canvas){
        // Clears the whole bitmap to fully transparent before repainting.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        int w = canvas.getWidth() / 8, h = canvas.getHeight() / 8, space = w / 16;
        int currentX = 0, currentY = 0;
        // The bitmap's top row is the eighth rank, so square indices are flipped vertically
        for(int row = 0; row < 8; row++){
            currentX = 0;
            for(int col = 0; col < 8; col++){
                int index = (7 - row) * 8 + col;
                if(index == selectedSquare)
                    canvas.drawRect(new Rect(currentX, currentY, currentX + w, currentY + h), selectionPaint);
				Integer squareVal = squareValues[row * 8 + col];
				if(squareVal != null){
					Paint paint = neutralPaint;
					if(squareVal > 0)
						paint = positivePaint;
					else if(squareVal < 0)
						paint = negativePaint;
					canvas.drawRect(new Rect(currentX + space, currentY + space, currentX + w - space, currentY + h - space), paint);
				}
				// Highlights paint at absolute positions, so they are drawn once, with the last square.
				boolean lastSquare = row == 7 && col == 7;
				if(lastSquare && hoverLayer != null)
					hoverLayer.drawBorders(canvas);
                if(lastSquare && moveLayer != null)
                    moveLayer.drawBorders(canvas);
                if(lastSquare && engineLayer != null)
				    engineLayer.drawBorders(canvas);
                if(isMarked(index))
                    canvas.drawCircle(currentX + w / 2, currentY + h / 2, w / 4, moveDotPaint);
                if(lastSquare && hoverLayer != null)
                    hoverLayer.drawArrow(canvas);
				if(lastSquare && moveLayer != null)
					moveLayer.drawArrow(canvas);
                if(lastSquare && engineLayer != null)
				    engineLayer.drawArrow(canvas);
                currentX += w;
            }
            currentY += h;
        }
    }

    /**
     * Linear scan, so duplicate entries in the list do no harm.
     */
    private boolean isMarked(int square){
        for(SquareAnnotation sq: markedSquares){
            if(sq.getIndex() == square)
                return true;
        }
        return false;
    }
	
	/**
	 * Paints on the calling thread; the texture upload waits for the next drawMesh.
	 */
	private void refreshOverlay(){
		ensureCanvas();
        drawBoard(boardCanvas);
        overlayDirty = true;
	}

    /**
     * The next ensureCanvas builds a new bitmap at the size current at that time.
     */
    public void releaseCanvas(){
	    boardBitmap = null;
	    boardCanvas = null;
    }
	
	@Override
	protected void drawMesh(float[] modelMatrix, float[] viewMatrix, float[] projectionMatrix, NodeDrawer drawer) {
        drawLock.lock();
        try {
            // If overlay or the bitmap is missing, the flag stays set and the upload is retried on
            // a later frame.
            if (overlayDirty && overlay != null && boardBitmap != null) {
                overlay.uploadBitmap(boardBitmap, false);
                overlayDirty = false;
            }
            super.drawMesh(modelMatrix, viewMatrix, projectionMatrix, drawer);
        }
        finally{
            drawLock.unlock();
        }
	}

    /**
     * Both colours share one mesh per kind, and ChessPiece sets the colour through its material.
     * Returns null for NONE and while the meshes are not built.
     */
    protected Mesh getPieceNode(Piece piece){
        switch(piece){
            case WHITE_PAWN:
            case BLACK_PAWN:
                return pawnNode;
            case WHITE_KNIGHT:
            case BLACK_KNIGHT:
                return knightNode;
            case WHITE_BISHOP:
            case BLACK_BISHOP:
                return bishopNode;
            case WHITE_ROOK:
            case BLACK_ROOK:
                return rookNode;
            case WHITE_QUEEN:
            case BLACK_QUEEN:
                return queenNode;
            case WHITE_KING:
            case BLACK_KING:
                return kingNode;
        }
        return null;
    }

    /**
     * Returns true only while dragging and when the ray meets the board inside its 8x8 area. In
     * that case the square is reported as a release if forceUpdate is set, or as a hover
     * otherwise, and the frame is shown. Every other path hides the frame.
     */
    public boolean updateDrag(Vector3 near, Vector3 far, boolean forceUpdate){

        boolean visualDrag = PrefsHelper.getBoolean2(scene.getContext(), R.string.pref_board_drag_indicator, false);

        if(dragging && (forceUpdate || visualDrag)){
            // Intersect the pointer ray with the horizontal plane through the board's position
            Vector3 offset = new Vector3(position), near2 = new Vector3(near), far2 = new Vector3(far),
                    upVector = new Vector3(0, 1, 0), lineV = new Vector3(far2); lineV.subtract(near2); lineV.normalize();
            // d1 is the height of the board above near and d2 the vertical part of the unit ray,
            // so d1/d2 is the distance along the ray to the plane. Example: near at y=10, board at
            // y=0 and a ray dropping 0.5 per unit give d1=-10 and d2=-0.5, a distance of 20.
            float d1 = Vector3.dot(Vector3.difference(offset, near2), upVector), d2 = Vector3.dot(lineV, upVector);
            // A zero in either value skips the intersection and falls through to hiding the frame.
            if(d1 != 0 && d2 != 0) {
                Vector3 point = Vector3.sum(Vector3.scaled(lineV, d1 / d2), near2);
                if (point.x > -4 && point.x < 4 && point.z > -4 && point.z < 4) {
                    // When flipped, the board node is rotated 180 degrees about y, so the hit
                    // point is mirrored into the board's own coordinates.
                    if (flipped) {
                        point.x = -point.x;
                        point.z = -point.z;
                    }
                    if(frame != null)
                        frame.setOffsets(point.x, point.z);
                    // Uses the same layout as ChessPiece.squarePosition. Example: x=-3.9, z=3.2
                    // gives column 0 and row 7-7=0, so index 0; x=3.2, z=-3.9 gives column 7 and
                    // row 7, so index 63.
                    int index = (7 - (int) Math.floor(point.z + 4)) * 8 + (int) Math.floor(point.x + 4);
                    handleSquareTouch(forceUpdate, index);
                    updateFrame(true);
                    return true;
                }
            }
        }

        updateFrame(false);
        return false;
    }

    /**
     * Unhooks the old model so its events stop reaching this board. With clone the pieces are
     * rebuilt now; otherwise they follow the next reset or invalidation event. Passing null only
     * detaches.
     */
    public void setBoardModel(Game model, boolean flipped, boolean clone){
        setFlipped(flipped);
        if(boardModel != null)
            boardModel.removeListener(this);
        boardModel = model;
        if(boardModel != null){
            boardModel.addListener(this);
            if(clone)
                rebuildPieces();
        }
    }

	@Override
	public void onEvent(Game game, GameEvent event, Object arg1, Object arg2) {
		// Runs before the initialized check, so even early events request a redraw.
		flush();
		if(!initialized)
			return;
        // Piece changes run under drawLock, which keeps them apart from onDispose; other event
        // types only flush.
        drawLock.lock();
        try {
            switch (event) {
                case BOARD_INVALIDATED:
                case BOARD_RESET:
                    rebuildPieces();
                    break;
                case BOARD_CHANGED:
                    // For BOARD_CHANGED, arg1 is taken to be the list of changes.
                    applyChanges((List<BoardChange>)arg1);
                    break;
            }
        }
        finally{
            drawLock.unlock();
        }
	}

    /**
     * Replaces every piece with an unanimated one standing on its square, and does nothing before
     * onLoad. The game's monitor is held while all 64 squares are read.
     */
    protected void rebuildPieces() {
	    if(initialized) {
            removeAllPieces();
            Game game = boardModel;
            if (game != null) {
                synchronized (game) {
                    for (int i = 0; i < 64; i++) {
                        Piece piece = boardModel.getPiece(i);
                        if (piece != Piece.NONE)
                            addPiece(new ChessPiece(scene, settings, getPieceNode(piece), piece, i, false, removeCallback));
                    }
                }
            }
        }
    }
	
	/**
	 * ADD drops a new piece onto the to square; MOVE slides the piece of the to-type found at
	 * from; CHANGE lifts the old piece and then drops the new one; REMOVE only lifts. If a MOVE
	 * finds no piece, the whole board is rebuilt from the model and the rest of the list is
	 * skipped.
	 */
	protected void applyChanges(List<BoardChange> changes){
		ChessPiece piece;
		for(BoardChange change: changes){
			switch(change.getType()){
			case ADD_PIECE:
				addPiece(createPiece(change));
				break;
			case MOVE_PIECE:
				piece = findPiece(change.getToPiece(), change.getFrom());
				if(piece != null)
					piece.moveTo(change.getTo());
				else {
                    Log.e(TAG, "Unable to find piece " + change.getToPiece() + " at index " + change.getFrom());
                    rebuildPieces();
                    return;
                }
				break;
			case CHANGE_PIECE:
                capturePiece(change.getFromPiece(), change.getFrom());
				addPiece(createPiece(change));
				break;
			case REMOVE_PIECE:
                capturePiece(change.getFromPiece(), change.getFrom());
				break;
			}
		}
	}

	/**
	 * Always animated: the new piece drops in from above change.getTo().
	 */
	private ChessPiece createPiece(BoardChange change){
        return new ChessPiece(scene, settings, getPieceNode(change.getToPiece()), change.getToPiece(), change.getTo(), true, removeCallback);
    }

	public void setSelectionListener(BoardListener listener){
		if(selectionListener != listener)
			selectionListener = listener;
	}

    /**
     * Flipping turns the whole board 180 degrees about y, and updateDrag mirrors hits back to
     * match.
     */
    public void setFlipped(boolean flipped){
        this.flipped = flipped;
        if(this.flipped)
            setRotation(0, 180, 0);
        else
            setRotation(0, 0, 0);

    }

    /**
     * Copies the entries; null or an empty iterable clears all marks. The overlay is repainted in
     * every case.
     */
    public void setMarkedSquares(Iterable<SquareAnnotation> toSet){
        markedSquares.clear();
        if(toSet != null) {
            for(SquareAnnotation sq: toSet)
                markedSquares.add(sq);
        }
        refreshOverlay();
    }

	/**
	 * Each highlight is sized to one cell of the overlay texture, textureSize()/8, for example 64
	 * pixels at 512; null removes the layer. The last move goes into hoverLayer, which is drawn
	 * first.
	 */
	public void setLastMoveOverlay(FromToPair move, HighlightStyle style){
		hoverLayer = move != null ? new MoveHighlight(scene.getContext(), style, 0, 0, textureSize() / 8, textureSize() / 8, false, move) : null;
		refreshOverlay();
	}

    /**
     * The next-move preview goes into moveLayer, painted over the last-move layer.
     */
    public void setNextMoveOverlay(FromToPair move, HighlightStyle style){
        moveLayer = move != null ? new PreviewHighlight(scene.getContext(), style, 0, 0, textureSize() / 8, textureSize() / 8, false, move) : null;
        refreshOverlay();
    }

    /**
     * The engine hint goes into engineLayer, painted last and so on top.
     */
    public void setHintOverlay(FromToPair move, MatchMode mode, HighlightStyle style){
	    engineLayer = move != null ? new HintHighlight(scene.getContext(), style, 0, 0, textureSize() / 8, textureSize() / 8, false, move, mode) : null;
        refreshOverlay();
    }
	
	/**
	 * Copies element by element, so values needs at least 64 entries. null keeps the previous
	 * values but still repaints; to clear, pass an array of nulls.
	 */
	public void setSquareValues(Integer [] values){
		if(values != null){
			for(int i = 0; i < squareValues.length; i++)
				squareValues[i] = values[i];
		}
		refreshOverlay();
	}

    public void setDragEnabled(boolean enabled){
        dragging = enabled;
    }

    /**
     * Repaints only when the selection actually changes; -1 clears it.
     */
    public void setSelectedSquare(int index){
        if(selectedSquare != index){
            selectedSquare = index;
            refreshOverlay();
        }
    }

    /**
     * Acts only while dragging; with drag off, the frame keeps whatever visibility it last had.
     */
    public void updateFrame(boolean visible){
	    if(frame != null) {
            if (dragging)
                frame.setVisible(visible);
        }
    }

	/**
	 * Only the checker part of the board mesh takes the painted overlay; every other part keeps
	 * its normal texture.
	 */
	@Override
	public Texture getTextureOverride(MeshPart part){
		MeshPart checkerPart = mesh != null ? mesh.getPart("chessboard_checker_marble") : null;
		if(checkerPart != null && checkerPart.equals(part))
			return overlay;
		return super.getTextureOverride(part);
	}

}
