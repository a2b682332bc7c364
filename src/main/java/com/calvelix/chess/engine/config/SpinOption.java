/*
 * Holds an integer UCI option with its bounds and the default captured at construction. setValue,
 * reset and copyFrom keep the specified flag true only while the value differs from the default.
 * toJson and the JSON constructor round-trip every field under the type tag SPIN.
 */
package com.calvelix.chess.engine.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a SPIN option to be sent to a UCI engine
 *
 */
public class SpinOption extends Option
{
	private int	value;
	/**
	 * The bounds are reported to callers and written to JSON; setValue does not consult them.
	 */
	private int	minValue;
	private int	maxValue;
	private int	defaultValue;


	public SpinOption(String name, int minValue, int maxValue, int value)
	{
		this.name = name;
		this.value = value;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.defaultValue = value;
		this.specified = false;
	}


	public SpinOption(SpinOption other)
	{
		this.name = other.name;
		this.specified = other.specified;
		this.value = other.value;
		this.minValue = other.minValue;
		this.maxValue = other.maxValue;
		this.defaultValue = other.defaultValue;
	}


	public SpinOption(JSONObject json) throws JSONException
	{
		this.name = json.getString("name");
		this.value = json.getInt("value");
		this.minValue = json.getInt("minValue");
		this.maxValue = json.getInt("maxValue");
		this.defaultValue = json.getInt("defaultValue");
		this.specified = json.getBoolean("specified");
	}


	public int getValue()
	{
		return this.value;
	}


	public void setValue(int value)
	{
		// With default 20, setValue(5) stores 5 and marks the option specified, a second
		// setValue(5) changes nothing, and setValue(20) calls reset, which clears the flag.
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


	public int getMinValue()
	{
		return this.minValue;
	}


	public int getMaxValue()
	{
		return this.maxValue;
	}


	public int getDefaultValue()
	{
		return this.defaultValue;
	}


	@Override
	public JSONObject toJson() throws JSONException
	{
		JSONObject json = new JSONObject();
		json.put("type", "SPIN");
		json.put("name", this.name);
		json.put("specified", this.specified);
		json.put("value", this.value);
		json.put("minValue", this.minValue);
		json.put("maxValue", this.maxValue);
		json.put("defaultValue", this.defaultValue);
		return json;
	}


	@Override
	public void copyFrom(Option other)
	{
		// Only the value and flag are taken from another SpinOption; the bounds and default stay
		// as they were, and other option types are ignored.
		if (other instanceof SpinOption)
		{
			SpinOption otherOption = (SpinOption) other;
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
		return Integer.toString(this.value);
	}

	@Override
	public Option clone()
	{
		return new SpinOption(this);
	}
}
