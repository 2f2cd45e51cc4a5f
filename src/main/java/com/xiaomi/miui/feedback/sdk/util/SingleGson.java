/*
 * Provides one shared Gson instance with NonNullFieldFactory registered as a type adapter factory.
 */
package com.xiaomi.miui.feedback.sdk.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.xiaomi.miui.feedback.sdk.gson.NonNullFieldFactory;

public class SingleGson {
    private SingleGson() {
    }
    /**
     * The holder idiom creates the Gson only when getGson first loads this nested class, and class
     * initialization makes that creation happen once even across threads.
     */
    private static class SingleHolder{
        static Gson gson = new GsonBuilder().registerTypeAdapterFactory(new NonNullFieldFactory()).create();
    }

    public static Gson getGson(){
        return SingleHolder.gson;
    }
}
