package com.calvelix.chess.game;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Static utility for converting moves to and from human-readable notation.
 * <p>
 * Provides conversion between board square indices (0–63) and chess
 * coordinate strings ("a1"–"h8"), parsing algebraic notation moves, and
 * formatting move lists for display.
 * <p>
 * All methods are static. There is no instance state.
 */
public abstract class MoveNotation {

    // -------------------------------------------------------------------------
    // Square coordinate conversion
    // -------------------------------------------------------------------------

    /**
     * Converts a square index (0–63) to an algebraic coordinate string.
     * Rank 1 corresponds to indices 0–7; rank 8 to indices 56–63.
     * File a = 0, file h = 7.
     *
     * @param square square index, 0 to 63
     * @return two-character string such as "e4" or "a1"
     */
    public static String formatSquare( int square ) {

        char[] chars = new char[2];
        int rank = square >> 3;
        int file = square & 7;

        switch( file ) {
            case 0:
                chars[0] = 'a';
                break;
            case 1:
                chars[0] = 'b';
                break;
            case 2:
                chars[0] = 'c';
                break;
            case 3:
                chars[0] = 'd';
                break;
            case 4:
                chars[0] = 'e';
                break;
            case 5:
                chars[0] = 'f';
                break;
            case 6:
                chars[0] = 'g';
                break;
            case 7:
                chars[0] = 'h';
                break;
        }
        switch( rank ) {
            case 0:
                chars[1] = '1';
                break;
            case 1:
                chars[1] = '2';
                break;
            case 2:
                chars[1] = '3';
                break;
            case 3:
                chars[1] = '4';
                break;
            case 4:
                chars[1] = '5';
                break;
            case 5:
                chars[1] = '6';
                break;
            case 6:
                chars[1] = '7';
                break;
            case 7:
                chars[1] = '8';
                break;
        }

        return new String( chars, 0, 2 );
    }

    /**
     * Converts an algebraic coordinate string to a square index (0–63).
     *
     * @param name two-character coordinate such as "e4" (case-sensitive,
     *             file letter must be lowercase, rank must be '1'–'8')
     * @return the corresponding square index, or -1 if the name is not two
     *         characters long; an unknown file or rank character counts as -1
     *         in the computation
     */
    public static int squareIndex( String name ) {

        // A null name throws NullPointerException here. Length is the only up-front check; an
        // unknown character is folded into the arithmetic below as -1.
        if( name.length() != 2 )
            return -1;

        int rank = 0;
        int file = 0;

        switch( name.charAt( 0 ) ) {
            case 'a':
                file = 0;
                break;
            case 'b':
                file = 1;
                break;
            case 'c':
                file = 2;
                break;
            case 'd':
                file = 3;
                break;
            case 'e':
                file = 4;
                break;
            case 'f':
                file = 5;
                break;
            case 'g':
                file = 6;
                break;
            case 'h':
                file = 7;
                break;
            default:
                file = -1;
                break;
        }
        switch( name.charAt( 1 ) ) {
            case '1':
                rank = 0;
                break;
            case '2':
                rank = 1;
                break;
            case '3':
                rank = 2;
                break;
            case '4':
                rank = 3;
                break;
            case '5':
                rank = 4;
                break;
            case '6':
                rank = 5;
                break;
            case '7':
                rank = 6;
                break;
            case '8':
                rank = 7;
                break;
            default:
                rank = -1;
                break;
        }

        // This is the inverse of formatSquare: "e4" gives 3 * 8 + 4 = 28. A -1 file or rank is
        // used as is, so "a9" yields -8 + 0 = -8; results are not limited to -1.
        return rank * 8 + file;
    }

    // -------------------------------------------------------------------------
    // Move parsing
    // -------------------------------------------------------------------------

    /**
     * Parses a move from real chess algebraic notation (SAN).
     * Supports standard notation including piece moves, captures, castling,
     * promotions, and check/checkmate indicators.
     *
     * @param board    the current board state (used to resolve the move)
     * @param sanInput the SAN string, e.g. "Nf3", "exd5", "O-O", "e8=Q"
     * @return the matching Move, or null if the notation cannot be
     *         unambiguously resolved to a legal move
     */
    public static Move parseSan( Board board, String sanInput ) {

        // With no leading piece letter, the move is read as a pawn move of the side to move.
        Side side = board.getSideToMove();
        Piece piece = side == Side.WHITE ? Piece.WHITE_PAWN : Piece.BLACK_PAWN;

        char c;
        int fc = 0;
        int rc = 0;
        boolean capture = false;
        boolean check = false;

        boolean castleKinside = false;
        boolean castleQueenside = false;

        boolean promoKnight = false;
        boolean promoBishop = false;
        boolean promoRook = false;
        boolean promoQueen = false;

        // Up to two files and two ranks are kept in input order. One of each names the
        // destination; two name the origin and then the destination, as in "Ng1f3". A third file
        // or rank character falls through to the final else and is skipped.
        int[] files = new int[] { 0, 0 };
        int[] ranks = new int[] { 0, 0 };

        int pos = 0;
        sanInput = sanInput.replaceAll( "[+#!?]+$", "" );
        int sanLength = sanInput.length();

        // first look for piece identifier, either KQRNB
        while( pos < sanLength ) {
            // Castling is recognized when the input, without its check, mate or annotation marks,
            // is exactly "O-O" or "O-O-O". Any other text is read character by character like any
            // other move.
            if( pos == 0 && sanLength == 3 && sanInput.charAt( 0 ) == 'O'
                && sanInput.charAt( 1 ) == '-' && sanInput.charAt( 2 ) == 'O' ) {

                piece = side == Side.WHITE ? Piece.WHITE_KING : Piece.BLACK_KING;
                castleKinside = true;
                pos += 3;

            } else if( pos == 0 && sanLength == 5 && sanInput.charAt( 0 ) == 'O'
                       && sanInput.charAt( 1 ) == '-' && sanInput.charAt( 2 ) == 'O'
                       && sanInput.charAt( 3 ) == '-' && sanInput.charAt( 4 ) == 'O' ) {

                piece = side == Side.WHITE ? Piece.WHITE_KING : Piece.BLACK_KING;
                castleQueenside = true;
                pos += 5;

            } else if( pos == 0 ) {

                // Piece letters count only at position 0. The same capitals later in the string
                // are read as promotion pieces below.
                c = sanInput.charAt( pos );
                switch( c ) {
                    case 'K':
                        piece = side == Side.WHITE ? Piece.WHITE_KING : Piece.BLACK_KING;
                        pos++;
                        break;
                    case 'Q':
                        piece = side == Side.WHITE ? Piece.WHITE_QUEEN : Piece.BLACK_QUEEN;
                        pos++;
                        break;
                    case 'N':
                        piece = side == Side.WHITE ? Piece.WHITE_KNIGHT : Piece.BLACK_KNIGHT;
                        pos++;
                        break;
                    case 'R':
                        piece = side == Side.WHITE ? Piece.WHITE_ROOK : Piece.BLACK_ROOK;
                        pos++;
                        break;
                    case 'B':
                        piece = side == Side.WHITE ? Piece.WHITE_BISHOP : Piece.BLACK_BISHOP;
                        pos++;
                        break;
                    default:
                        break;
                }
            }

            if( pos < sanLength ) {

                c = sanInput.charAt( pos );
                if( c == 'a' && fc < 2 ) {
                    files[fc++] = 0;
                    pos++;
                } else if( c == 'b' && fc < 2 ) {
                    files[fc++] = 1;
                    pos++;
                } else if( c == 'c' && fc < 2 ) {
                    files[fc++] = 2;
                    pos++;
                } else if( c == 'd' && fc < 2 ) {
                    files[fc++] = 3;
                    pos++;
                } else if( c == 'e' && fc < 2 ) {
                    files[fc++] = 4;
                    pos++;
                } else if( c == 'f' && fc < 2 ) {
                    files[fc++] = 5;
                    pos++;
                } else if( c == 'g' && fc < 2 ) {
                    files[fc++] = 6;
                    pos++;
                } else if( c == 'h' && fc < 2 ) {
                    files[fc++] = 7;
                    pos++;
                } else if( c == 'x' ) {
                    capture = true;
                    pos++;
                    continue;
                } else if( c == '1' && rc < 2 ) {
                    ranks[rc++] = 0;
                    pos++;
                    continue;
                } else if( c == '2' && rc < 2 ) {
                    ranks[rc++] = 1;
                    pos++;
                    continue;
                } else if( c == '3' && rc < 2 ) {
                    ranks[rc++] = 2;
                    pos++;
                    continue;
                } else if( c == '4' && rc < 2 ) {
                    ranks[rc++] = 3;
                    pos++;
                    continue;
                } else if( c == '5' && rc < 2 ) {
                    ranks[rc++] = 4;
                    pos++;
                    continue;
                } else if( c == '6' && rc < 2 ) {
                    ranks[rc++] = 5;
                    pos++;
                    continue;
                } else if( c == '7' && rc < 2 ) {
                    ranks[rc++] = 6;
                    pos++;
                    continue;
                } else if( c == '8' && rc < 2 ) {
                    ranks[rc++] = 7;
                    pos++;
                    continue;
                } else if( c == '+' ) {
                    // Check and mate marks are consumed and take no part in choosing the move.
                    if( !check )
                        check = true;
                    pos++;
                } else if( c == '#' ) {
                    pos++;
                } else if( c == 'N' ) {
                    promoKnight = true;
                    pos++;
                } else if( c == 'B' ) {
                    promoBishop = true;
                    pos++;
                } else if( c == 'R' ) {
                    promoRook = true;
                    pos++;
                } else if( c == 'Q' ) {
                    promoQueen = true;
                    pos++;
                } else {
                    // Any other character, such as '=' in "e8=Q", is skipped.
                    pos++;
                }
            }
        }

        // now find moves based on piece type and special moves
        LegalMoveGenerator generator = new LegalMoveGenerator( board );
        Set<Move> validMoves = generator.getMovesFor( piece, false );

        // Filtering works on a copy, so validMoves stays whole for the narrowTo call below.
        ArrayList<Move> moves = new ArrayList<Move>( validMoves );
        boolean changed = false;
        // After each removal the scan restarts at index 0, so the element shifted into slot i is
        // not skipped. The loop ends on a pass that removes nothing.
        do {
            changed = false;
            // filter out moves based on modifiers
            for( int i = 0; i < moves.size(); ++i ) {
                Move m = moves.get( i );
                int fs = m.getFromSquare();
                int ts = m.getToSquare();
                int f = fileOf( fs );
                int r = rankOf( fs );
                int toF = fileOf( ts );
                int toR = rankOf( ts );
                Piece mvPiece = m.getPiece();
                Piece cPiece = m.getCapturedPiece();
                MoveType mvType = m.getMoveType();

                // A candidate survives only if it agrees with every parsed constraint. With two
                // files and one rank, as in "exd5" or "Nbd2", the first file is the origin file,
                // and the second file plus the rank give the destination. Without a promotion
                // letter no promotion filter applies, so "e8" keeps all four promotion moves and
                // the result is null.
                if( mvPiece != piece || castleKinside && mvType != MoveType.KING_SIDE_CASTLE
                    || castleQueenside && mvType != MoveType.QUEEN_SIDE_CASTLE
                    || promoKnight && mvType != MoveType.PROMOTE_KNIGHT
                    || promoBishop && mvType != MoveType.PROMOTE_BISHOP
                    || promoRook && mvType != MoveType.PROMOTE_ROOK
                    || promoQueen && mvType != MoveType.PROMOTE_QUEEN
                    || capture && cPiece == Piece.NONE || rc == 1 && toR != ranks[0]
                    || fc == 1 && toF != files[0] || rc == 2 && ( r != ranks[0] || toR != ranks[1] )
                    || fc == 2 && ( f != files[0] || toF != files[1] ) ) {

                    moves.remove( i );
                    changed = true;
                    break;
                }
            }
        } while( changed );

        // Zero survivors and several survivors both give null; only a unique match is returned.
        if( moves.size() == 1 ) {
            Move move = moves.get( 0 );
            MoveHistory.narrowTo( validMoves, move );
            return move;
        }

        return null;
    }

    /**
     * Parses a move specified in coordinate notation ("e2e4", "e7e8q").
     * The move is validated against the current legal moves on the board.
     *
     * @param board the current board state
     * @param uci   coordinate string: four characters for a normal move,
     *              five for a promotion (last character is the promotion piece)
     * @return the matching Move, or null if it is not legal on the board
     */
    public static Move findByCoordinates( Board board, String uci ) {

        // Malformed input throws from parseMove instead of returning null.
        Move m = parseMove( uci );

        Set<Move> moves = board.getMovesFromTo( m.getFromSquare(), m.getToSquare() );

        if( moves.size() > 0 ) {

            // When several moves share the from/to pair, as promotions do, the first one with the
            // parsed type is returned. Four-character input parses as NORMAL, so it matches no
            // promotion and falls through to null.
            if( moves.size() > 1 ) {

                Iterator<Move> iter = moves.iterator();
                while( iter.hasNext() ) {

                    Move mv = iter.next();

                    if( mv.getMoveType() == m.getMoveType() )
                        return mv;
                }
            } else {
                // A single candidate is returned without comparing its move type.
                Iterator<Move> iter = moves.iterator();
                return iter.next();
            }
        }

        return null;
    }

    /**
     * Parses a move specified in coordinate notation without board context.
     * Piece type and captured piece are set to {@link Piece#NONE}.
     *
     * @param uci four-character ("e2e4") or five-character ("e7e8q") string
     * @return the parsed move
     * @throws RuntimeException if the notation is malformed
     */
    public static Move parseMove( String uci ) {

        MoveType type = MoveType.NORMAL;

        int len = uci.length();
        // Only a minimum length is enforced; characters after the fifth are ignored.
        if( len < 4 )
            throw new RuntimeException( "Unable to parse simple algebraic: '" + uci + "'" );

        int fromSquare = squareIndex( uci.substring( 0, 2 ) );
        int toSquare = squareIndex( uci.substring( 2, 4 ) );

        // Rejects any squareIndex result outside 0–63, such as -8 for "a9", and any square whose
        // name differs from the input text, such as "A2" read as h1.
        if( fromSquare < 0 || fromSquare > 63 || toSquare < 0 || toSquare > 63
            || !formatSquare( fromSquare ).equals( uci.substring( 0, 2 ) )
            || !formatSquare( toSquare ).equals( uci.substring( 2, 4 ) ) )
            throw new RuntimeException( "Unable to parse simple algebraic: '" + uci + "'" );

        // Promotion letters must be lowercase. An unrecognized fifth character leaves the type
        // NORMAL.
        if( len == 5 ) {

            char c = uci.charAt( 4 );
            switch( c ) {
                case 'n':
                    type = MoveType.PROMOTE_KNIGHT;
                    break;
                case 'b':
                    type = MoveType.PROMOTE_BISHOP;
                    break;
                case 'r':
                    type = MoveType.PROMOTE_ROOK;
                    break;
                case 'q':
                    type = MoveType.PROMOTE_QUEEN;
                    break;
            }
        }

        // Piece fields are NONE because no board is consulted; findByCoordinates resolves the real
        // move.
        return new Move( fromSquare, toSquare, Piece.NONE, Piece.NONE, type );
    }

    // -------------------------------------------------------------------------
    // Move list formatting
    // -------------------------------------------------------------------------

    /**
     * Returns the SAN string for each move in the list.
     *
     * @param moves ordered list of moves to convert
     * @return array of SAN strings in the same order as {@code moves}
     */
    public static String[] toSanStrings( List<Move> moves ) {

        // Entries follow the list's iteration order, one per move. An empty list gives an empty
        // array.
        String[] arr = new String[moves.size()];

        int i = 0;
        Iterator<Move> iter = moves.iterator();
        while( iter.hasNext() ) {
            Move m = iter.next();

            arr[i++] = m.getSan();
        }

        return arr;
    }

    /**
     * Returns the coordinate notation string for each move in the list.
     *
     * @param moves ordered list of moves to convert
     * @return array of coordinate strings in the same order as {@code moves}
     */
    public static String[] toCoordinateStrings( List<Move> moves ) {

        // Same ordering and empty-list behavior as toSanStrings.
        String[] arr = new String[moves.size()];

        int i = 0;
        Iterator<Move> iter = moves.iterator();
        while( iter.hasNext() ) {
            Move m = iter.next();

            arr[i++] = m.getCoordinates();
        }

        return arr;
    }

    private static String styleMove( String[] moves, int index, boolean last, boolean html ) {

        // Only the last main-line move is emphasized; variation moves are always passed with last
        // = false.
        if( last && html )
            return String.format( "<b><u>%s</u></b>", moves[index] );
        else
            return moves[index];
    }

    private static MoveText buildMoveTextHtml( int plyIndex, String[] moves,
                                               String[] variation, boolean html, boolean newLines ) {

        MoveText text = new MoveText();
        StringBuilder sb = new StringBuilder();
        // Full-move number from a 0-based ply. plyIndex 4 (white's third move) gives 3, and
        // plyIndex 5 (black's third) also gives 3.
        int i = plyIndex / 2 + 1;
        int n = 0;
        boolean var = false;

        while( n < moves.length ) {

            if( n > 0 )
                sb.append( " " );

            sb.append( i );

            // A list that starts on black's move opens with "3..." and no white move. n is not
            // advanced, so the black move is written by the second half of this pass, giving "3...
            // Nf6".
            if( plyIndex % 2 != 0 && n == 0 ) {
                sb.append( "..." );
            } else {
                sb.append( ". " );
                // The position is taken before the last move is appended, so it is the start index
                // of that move, or of its <b><u> tag in HTML mode.
                if( n == moves.length - 1 )
                    text.setPosition( sb.length() );

                sb.append( styleMove( moves, n, n == moves.length - 1, html ) );
                ++n;
            }

            if( n < moves.length ) {
                sb.append( " " );
                if( n == moves.length - 1 )
                    text.setPosition( sb.length() );

                sb.append( styleMove( moves, n, n == moves.length - 1, html ) );
                if( newLines )
                    sb.append( "<br>" );
                ++n;
            } else {
                // The main line ended on white's move. The variation's first move then fills
                // black's slot in the same numbered move, while i still advances for the next
                // number.
                var = true;
            }

            ++i;
        }

        if( variation != null && variation.length > 0 ) {

            if( html )
                sb.append( "<font color=\"#777777\">" );

            int varCount = 0;

            // the main line ended on a white move: the variation's first move completes it
            if( var ) {
                sb.append( " " );
                sb.append( styleMove( variation, variation.length - 1, false, html ) );
                if( newLines )
                    sb.append( "<br>" );
                ++varCount;
            }

            // variation moves are stored in reverse order
            while( varCount < variation.length ) {
                sb.append( " " );
                sb.append( i );
                sb.append( ". " );
                // Index variation.length - 1 - varCount walks the array from its end. With three
                // entries it reads indices 2, 1 and 0.
                sb.append( styleMove( variation, variation.length - 1 - varCount++, false, html ) );

                if( varCount < variation.length ) {
                    sb.append( " " );
                    sb.append( styleMove( variation, variation.length - 1 - varCount++, false, html ) );

                    if( newLines )
                        sb.append( "<br>" );
                }
                ++i;
            }

            if( html )
                sb.append( "</font>" );
        }

        text.setText( sb.toString() );

        return text;
    }

    /**
     * Builds an HTML move list string from a move string array.
     *
     * @param plyIndex   0-based ply index of the first move in {@code moves}
     * @param moves      move strings for the main line
     * @param variation  move strings for a variation, in reverse order,
     *                   or null if there is none
     * @param newLines   true to insert a {@code <br>} after each full move
     * @return the formatted move list with cursor position
     */
    public static MoveText buildMoveList( int plyIndex, String[] moves, String[] variation,
                                          boolean newLines ) {
        // HTML mode is always on from this entry point.
        return buildMoveTextHtml( plyIndex, moves, variation, true, newLines );
    }

    // -------------------------------------------------------------------------
    // Square decomposition helpers
    // -------------------------------------------------------------------------

    /**
     * Returns the file (column) of a square index.
     * <ul>
     *   <li>0 = file a</li>
     *   <li>1 = file b</li>
     *   <li>2 = file c</li>
     *   <li>3 = file d</li>
     *   <li>4 = file e</li>
     *   <li>5 = file f</li>
     *   <li>6 = file g</li>
     *   <li>7 = file h</li>
     * </ul>
     *
     * @param square square index 0–63
     * @return file index 0–7
     */
    public static int fileOf( int square ) {
        // The low three bits give the file: 28 & 7 = 4, which is file e.
        return square & 7;
    }

    /**
     * Returns the rank (row) of a square index.
     *
     * @param square square index 0–63
     * @return rank index 0–7, where 0 represents rank 1 and 7 represents
     *         rank 8
     */
    public static int rankOf( int square ) {
        // 28 >> 3 = 3, which is rank 4. A negative square gives a negative rank because the shift
        // keeps the sign.
        return square >> 3;
    }

    /**
     * Returns the lowercase file letter for a file index.
     *
     * @param file file index 0–7 (0 = a, 7 = h)
     * @return the file letter "a"–"h", or empty string for out-of-range values
     */
    public static String fileName( int file ) {
        switch( file ) {
            case 0:
                return "a";
            case 1:
                return "b";
            case 2:
                return "c";
            case 3:
                return "d";
            case 4:
                return "e";
            case 5:
                return "f";
            case 6:
                return "g";
            case 7:
                return "h";
            default:
                return "";
        }
    }

    /**
     * Returns the rank digit string for a rank index.
     *
     * @param rank rank index 0–7, where 0 represents rank 1 and 7 represents
     *             rank 8
     * @return the rank digit "1"–"8", or empty string for out-of-range values
     */
    public static String rankName( int rank ) {
        switch( rank ) {
            case 0:
                return "1";
            case 1:
                return "2";
            case 2:
                return "3";
            case 3:
                return "4";
            case 4:
                return "5";
            case 5:
                return "6";
            case 6:
                return "7";
            case 7:
                return "8";
            default:
                return "";
        }
    }
}
