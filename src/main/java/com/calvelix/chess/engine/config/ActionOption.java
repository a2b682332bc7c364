/*
 * Models a UCI option that carries no value, such as a button, so copying, resetting and asking
 * for its value string do nothing or return null. It round-trips through JSON with only its type
 * tag and name.
 */
package com.calvelix.chess.engine.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an action option (without a value) to be sent to a UCI engine
 *
 */
public class ActionOption extends Option
{
	public ActionOption(String name)
	{
		this.name = name;
		this.specified = false;
	}


	public ActionOption(ActionOption other)
	{
		this.name = other.name;
		this.specified = other.specified;
	}


	public ActionOption(JSONObject json) throws JSONException
	{
		// The JSON form holds no specified flag, so a loaded action always stays unspecified.
		this.name = json.getString("name");
	}


	@Override
	public JSONObject toJson() throws JSONException
	{
		JSONObject json = new JSONObject();
		json.put("type", "ACTION");
		json.put("name", this.name);
		return json;
	}


	@Override
	public Option clone()
	{
		return new ActionOption(this);
	}


	@Override
	public void copyFrom(Option other)
	{
	}


	@Override
	public void reset()
	{
	}


	@Override
	public String getValueString()
	{
		return null;
	}
}
