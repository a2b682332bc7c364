package com.calvelix.chess.engine.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents metadata about a UCI option to be sent to a UCI engine
 */
public abstract class Option
{
	/**
	 * The name is the key in EngineConfig's map. specified marks a value that differs from the
	 * default.
	 */
	protected String       name;
	protected boolean      specified;


	public String getName()
	{
		return this.name;
	}


	public boolean isSpecified()
	{
		return this.specified;
	}


	public abstract JSONObject toJson() throws JSONException;


	public abstract void copyFrom(Option other);


	public abstract void reset();


	public abstract String getValueString();

	@Override
	public abstract Option clone();
}
