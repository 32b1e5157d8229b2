/*
 * Reads a path step from JSON by looking up its "type" number in a registry (0 move, 1 quad, 2
 * line) and having Gson fill in that concrete class. init must be given a Gson before deserialize
 * runs, because gson starts out null.
 */
package com.galleza.android.graphics;

import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class PathActionDeserializer implements JsonDeserializer<PathAction> {

    private static final String TYPE_PATH_ACTION = "type";

    private final SparseArray<Class<? extends PathAction>> pathActionRegistry = new SparseArray<Class<? extends PathAction>>();

    private Gson gson;

    public PathActionDeserializer() {
        pathActionRegistry.put(0, ActionMoveTo.class);
        pathActionRegistry.put(1, ActionQuadTo.class);
        pathActionRegistry.put(2, ActionLineTo.class);
    }

    public void init(Gson gson) {
        this.gson = gson;
    }

    /**
     * A missing "type" key gives null from get, so getAsInt fails; an unregistered number makes
     * the SparseArray return a null class.
     */
    @Override
    public PathAction deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject joPathAction = json.getAsJsonObject();
        JsonElement jePathActionType = joPathAction.get(TYPE_PATH_ACTION);
        final int intPathActionType = jePathActionType.getAsInt();
        Class<? extends PathAction> clsPathActionType = pathActionRegistry.get(intPathActionType);
        return gson.fromJson(joPathAction, clsPathActionType);
    }
}
