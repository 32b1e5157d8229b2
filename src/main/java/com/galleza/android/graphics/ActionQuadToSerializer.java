/*
 * Writes a quad step as a flat JSON object with its type code, control point and end point, using
 * the "type" key that PathActionDeserializer reads to choose ActionQuadTo again.
 */
package com.galleza.android.graphics;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class ActionQuadToSerializer implements JsonSerializer<ActionQuadTo> {

	@Override
	public JsonElement serialize(final ActionQuadTo src, final Type typeOfSrc, final JsonSerializationContext context) {
		final JsonObject json = new JsonObject();

		json.addProperty("type", src.getType());
		json.addProperty("x", src.getX());
		json.addProperty("y", src.getY());
		json.addProperty("x2", src.getX2());
		json.addProperty("y2", src.getY2());

		return json;
	}

}
