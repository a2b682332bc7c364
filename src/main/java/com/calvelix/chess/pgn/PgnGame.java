/*
 * Header of one PGN game: tag values kept by name in a lazily created map, plus a final result and
 * plain ply and move-number counters. The named getters and setters all go through getTag and
 * setTag, so a missing tag reads as an empty string. toJson and the JSON constructor exchange the
 * ten named tags and FinalResult. SortField supplies the keys and display labels used to order
 * games.
 */
package com.calvelix.chess.pgn;

import android.annotation.SuppressLint;
import android.content.Context;

import com.calvelix.chess.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PgnGame {

    @SuppressLint("SimpleDateFormat")
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");

    /**
     * Stays null until the first setTag; getTag checks for null, so reading never allocates the
     * map.
     */
    private Map<String, String> tags;
    private String finalResult;

    /**
     * ply and moveNumber are only stored and read back; toJson does not write them, so they are
     * lost on a JSON round trip.
     */
    private int ply;
    private int moveNumber;

    public PgnGame() {
    }

    /**
     * Every listed tag key must be present, or getString throws JSONException; FinalResult may be absent.
     */
    public PgnGame(JSONObject json) throws JSONException {
        setTag("Event", json.getString("Event"));
        setTag("Site", json.getString("Site"));
        setTag("Date", json.getString("Date"));
        setTag("Round", json.getString("Round"));
        setTag("White", json.getString("White"));
        setTag("Black", json.getString("Black"));
        setTag("Result", json.getString("Result"));
        setTag("WhiteElo", json.getString("WhiteElo"));
        setTag("BlackElo", json.getString("BlackElo"));
        setTag("FEN", json.getString("FEN"));
        // isNull is true both for an absent key and for a JSON null, and either case leaves
        // finalResult null.
        finalResult = json.isNull("FinalResult") ? null : json.getString("FinalResult");
    }

    private Map<String, String> tagMap() {
        if (tags == null) {
            tags = new HashMap<>();
        }
        return tags;
    }

    public String getFinalResult() {
        return finalResult;
    }

    public void setFinalResult(String finalResult) {
        this.finalResult = finalResult;
    }

    public int getPly() {
        return ply;
    }

    public void setPly(int ply) {
        this.ply = ply;
    }

    public int getMoveNumber() {
        return moveNumber;
    }

    public void setMoveNumber(int moveNumber) {
        this.moveNumber = moveNumber;
    }

    /**
     * Returns an empty string only when the key is absent; a key set to a null value is present,
     * so null is returned for it.
     */
    public String getTag(String key) {
        if (tags != null && tags.containsKey(key)) {
            return tags.get(key);
        }
        return "";
    }

    public void setTag(String key, String value) {
        Map<String, String> theMap = tagMap();
        // Every case, named or default, stores the value under the given key, so any key is
        // accepted and a null value is kept as a present mapping.
        switch (key) {
            case "Event" :      theMap.put("Event", value);
                                break;
            case "Site":        theMap.put("Site", value);
                                break;
            case "Date":        theMap.put("Date", value);
                                break;
            case "Round":       theMap.put("Round", value);
                                break;
            case "White":       theMap.put("White", value);
                                break;
            case "Black":       theMap.put("Black", value);
                                break;
            case "Result":      theMap.put("Result", value);
                                break;
            case "WhiteElo":    theMap.put("WhiteElo", value);
                                break;
            case "BlackElo":    theMap.put("BlackElo", value);
                                break;
            case "FEN":         theMap.put("FEN", value);
                                break;
            default:            theMap.put(key, value);
        }
    }

    public String getEvent() {
        return getTag("Event");
    }

    public void setEvent(String event) {
        setTag("Event", event);
    }

    public String getSite() {
        return getTag("Site");
    }

    public void setSite(String site) {
        setTag("Site", site);
    }

    public Date getDateParsed() {
        try {
            // An unset Date tag reads as the empty string, which fails to parse, so null is
            // returned; the same happens for text such as "????.??.??". DateFormat.parse reads
            // from the start of the text and may ignore trailing characters.
            return dateFormat.parse(getTag("Date"));
        } catch (ParseException ex) {
            return null;
        }
    }

    public String getDate() {
        return getTag("Date");
    }

    /**
     * date must not be null; it is stored as text in the dateFormat pattern.
     */
    public void setDate(Date date) {
        setTag("Date", dateFormat.format(date));
    }

    public String getRound() {
        return getTag("Round");
    }

    public void setRound(String round) {
        setTag("Round", round);
    }

    public String getWhite() {
        return getTag("White");
    }

    public void setWhite(String white) {
        setTag("White", white);
    }

    public String getBlack() {
        return getTag("Black");
    }

    public void setBlack(String black) {
        setTag("Black", black);
    }

    public String getWhiteElo() {
        return getTag("WhiteElo");
    }

    public String getBlackElo() {
        return getTag("BlackElo");
    }

    public String getFen() {
        return getTag("FEN");
    }

    public void setFen(String fen) {
        setTag("FEN", fen);
    }

    public String getResult() {
        return getTag("Result");
    }

    public void setResult(String result) {
        setTag("Result", result);
    }

    /**
     * Unset tags are written as empty strings, so every key that the JSON constructor requires is
     * present. put removes the key when finalResult is null, and the constructor's isNull check
     * reads that back as null.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("Event", getTag("Event"));
        json.put("Site", getTag("Site"));
        json.put("Date", getTag("Date"));
        json.put("Round", getTag("Round"));
        json.put("White", getTag("White"));
        json.put("Black", getTag("Black"));
        json.put("Result", getTag("Result"));
        json.put("WhiteElo", getTag("WhiteElo"));
        json.put("BlackElo", getTag("BlackElo"));
        json.put("FEN", getTag("FEN"));
        json.put("FinalResult", finalResult);

        return json;
    }

    /**
     * Each constant carries a string resource id that getLabel resolves against a Context.
     */
    public enum SortField {
        EVENT_ASC(R.string.inline_sort_gamelibrary_event_asc),
        EVENT_DESC(R.string.inline_sort_gamelibrary_event_desc),
        SITE_ASC(R.string.inline_sort_gamelibrary_site_asc),
        SITE_DESC(R.string.inline_sort_gamelibrary_site_desc),
        DATE_ASC(R.string.inline_sort_gamelibrary_date_asc),
        DATE_DESC(R.string.inline_sort_gamelibrary_date_desc),
        WHITE_PLAYER_ASC(R.string.inline_sort_gamelibrary_white_asc),
        WHITE_PLAYER_DESC(R.string.inline_sort_gamelibrary_white_desc),
        BLACK_PLAYER_ASC(R.string.inline_sort_gamelibrary_black_asc),
        BLACK_PLAYER_DESC(R.string.inline_sort_gamelibrary_black_desc),
        ELO_ASC(R.string.inline_sort_gamelibrary_elo_asc),
        ELO_DESC(R.string.inline_sort_gamelibrary_elo_desc);

        private int labelResId;

        SortField(int labelResId) {
            this.labelResId = labelResId;
        }

        public String getLabel(Context context) {
            return context.getString(labelResId);
        }

        /**
         * Matches the constant name exactly, case included; unlike valueOf it returns null for an
         * unknown name instead of throwing.
         */
        public static SortField fromName(String name) {
            for (SortField sortField : values()) {
                if (sortField.name().equals(name)) {
                    return sortField;
                }
            }
            return null;
        }
    }
}
