/*
 * Holds a boolean UCI option and the default captured at construction. The specified flag records
 * whether the current value differs from that default, and setValue, reset and copyFrom keep the
 * flag in step. toJson and the JSON constructor round-trip every field under the type tag CHECK.
 */
package com.calvelix.chess.engine.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a CHECK option to be sent to a UCI engine
 *
 */
public class CheckOption extends Option
{
	private boolean value;
	private boolean defaultValue;


	public CheckOption(String name, boolean value)
	{
		this.name = name;
		this.value = value;
		this.defaultValue = value;
		this.specified = false;
	}


	public CheckOption(CheckOption other)
	{
		this.name = other.name;
		this.specified = other.specified;
		this.value = other.value;
		this.defaultValue = other.defaultValue;
	}


	public CheckOption(JSONObject json) throws JSONException
	{
		this.name = json.getString("name");
		this.value = json.getBoolean("value");
		this.defaultValue = json.getBoolean("defaultValue");
		this.specified = json.getBoolean("specified");
	}


	public boolean getValue()
	{
		return this.value;
	}


	public void setValue(boolean value)
	{
		// A value equal to the current one is ignored, and a return to the default goes through
		// reset so specified drops back to false. For example, with default true, setValue(false)
		// marks the option specified and a later setValue(true) clears the flag.
		if (this.value != value)
			if (value != this.defaultValue)
			{
				this.value = value;
				this.specified = true;
			}
			else
			{
				reset();
			}
	}


	public boolean getDefaultValue()
	{
		return this.defaultValue;
	}


	@Override
	public JSONObject toJson() throws JSONException
	{
		JSONObject json = new JSONObject();
		json.put("type", "CHECK");
		json.put("name", this.name);
		json.put("specified", this.specified);
		json.put("value", this.value);
		json.put("defaultValue", this.defaultValue);
		return json;
	}


	@Override
	public void copyFrom(Option other)
	{
		// Options of another type are ignored, and the default is kept, so only the value and flag
		// are taken over.
		if (other instanceof CheckOption)
		{
			CheckOption otherOption = (CheckOption) other;
			this.value = otherOption.value;
			this.specified = otherOption.specified;
		}
	}


	@Override
	public void reset()
	{
		this.value = this.defaultValue;
		this.specified = false;
	}


	@Override
	public String getValueString()
	{
		return this.value ? "true" : "false";
	}

   @Override
   public Option clone()
   {
      return new CheckOption(this);
   }
}
