/*
 * Reads one template cell from JSON: the required numbers x, y, w and h, narrowed to float through
 * BigDecimal, and the required string type.
 */
package com.calridor.template;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateCell {
	public float x = 0.0f, y = 0.0f, width = 0.0f, height = 0.0f;
	public String type = "rect";

	public TemplateCell( JSONObject jsonObject ) throws JSONException {
		x = BigDecimal.valueOf( jsonObject.getDouble( "x" )).floatValue();
		y = BigDecimal.valueOf( jsonObject.getDouble( "y" )).floatValue();
		width = BigDecimal.valueOf( jsonObject.getDouble( "w" )).floatValue();
		height = BigDecimal.valueOf( jsonObject.getDouble( "h" )).floatValue();
		type = jsonObject.getString( "type" );
	}
}
