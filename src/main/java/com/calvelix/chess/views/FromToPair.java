/*
 * A move as a pair of square indexes, from and to, read from JSON and written to a Bundle or JSON
 * under the keys "from" and "to". Equality and hashing use both fields, so pairs with the same
 * squares match as map or set keys.
 */
package com.calvelix.chess.views;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class FromToPair {
	private int from;
	private int to;
	
	public FromToPair(JSONObject json) throws JSONException {
		// getInt throws JSONException when a key is missing or its value is not a number.
		this.from = json.getInt("from");
		this.to = json.getInt("to");
	}

	public FromToPair(int from, int to) {
		this.from = from;
		this.to = to;
	}

	public int getFrom() {
		return from;
	}

	public int getTo() {
		return to;
	}
	
	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		bundle.putInt("from", from);
		bundle.putInt("to", to);
		
		return bundle;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("from", from);
		json.put("to", to);
		
		return json;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// For from 12 and to 28, this gives (31 + 12) * 31 + 28 = 1361.
		result = prime * result + from;
		result = prime * result + to;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so a subclass instance is never equal to this one.
		if (getClass() != obj.getClass())
			return false;
		FromToPair other = (FromToPair) obj;
		if (from != other.from)
			return false;
		if (to != other.to)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "FromToPair [from=" + from + ", to=" + to + "]";
	}
}
