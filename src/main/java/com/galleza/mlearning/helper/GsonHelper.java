/*
 * Lazily creates one shared default Gson on the first request and returns that same instance
 * afterwards.
 */
package com.galleza.mlearning.helper;

import com.google.gson.Gson;

public final class GsonHelper {
    private static Gson gson;

    public static final Gson getGsonInstance(){
        if(gson == null) {
            gson = new Gson();
        }
        return gson;
    }
}
