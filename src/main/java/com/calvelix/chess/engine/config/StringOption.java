/*
 * Holds a free-text UCI option with the default captured at construction. setValue, reset and
 * copyFrom keep the specified flag true only while the value differs from the default. toJson and
 * the JSON constructor round-trip every field under the type tag STRING.
 */
package com.calvelix.chess.engine.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a STRING option to be sent to a UCI engine
 *
 */
public class StringOption extends Option
{
	protected String 	value;
	protected String	defaultValue;


	public StringOption(String name, String value)
	{
		this.name = name;
		this.value = value;
		this.defaultValue = value;
		this.specified = false;
	}


	public StringOption(StringOption other)
	{
		this.name = other.name;
		this.specified = other.specified;
		this.value = other.value;
		this.defaultValue = other.defaultValue;
	}


	public StringOption(JSONObject json) throws JSONException
	{
		this.name = json.getString("name");
		this.value = json.getString("value");
		this.defaultValue = json.getString("defaultValue");
		this.specified = json.getBoolean("specified");
	}


	public String getValue()
	{
		return this.value;
	}


	public void setValue(String value)
	{
		// This compares with equals on the current value, so that value must not be null. A new
		// value equal to the default goes through reset instead of being stored, which clears
		// specified.
		if (!this.value.equals(value))
			if (!value.equals(this.defaultValue))
			{
				this.value = value;
				this.specified = true;
			}
			else
			{
				reset();
			}
	}


	public String getDefaultValue()
	{
		return this.defaultValue;
	}


	@Override
	public JSONObject toJson() throws JSONException
	{
		JSONObject json = new JSONObject();
		json.put("type", "STRING");
		json.put("name", this.name);
		json.put("specified", this.specified);
		json.put("value", this.value);
		json.put("defaultValue", this.defaultValue);
		return json;
	}


	@Override
	public void copyFrom(Option other)
	{
		// Other option types are ignored, and the default is kept, so a later reset returns to
		// this option's own default.
		if (other instanceof StringOption)
		{
			StringOption otherOption = (StringOption) other;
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
		return this.value;
	}

	@Override
	public Option clone()
	{
		return new StringOption(this);
	}
}
