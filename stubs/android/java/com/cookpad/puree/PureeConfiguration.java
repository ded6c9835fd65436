// Stand-in for Puree (com.cookpad.puree.PureeConfiguration): which outputs each log class goes to.
package com.cookpad.puree;

import android.content.Context;
import android.util.Log;

import com.cookpad.puree.outputs.PureeOutput;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PureeConfiguration {
    private final Gson gson = new Gson();
    private final Map<Class<?>, List<PureeOutput>> outputs;

    private PureeConfiguration(Map<Class<?>, List<PureeOutput>> outputs) {
        this.outputs = outputs;
    }

    Gson getGson() {
        return gson;
    }

    List<PureeOutput> getOutputs(Class<?> logClass) {
        List<PureeOutput> list = outputs.get(logClass);
        return list != null ? list : Collections.<PureeOutput>emptyList();
    }

    public void printMapping() {
        for (Map.Entry<Class<?>, List<PureeOutput>> entry : outputs.entrySet()) {
            for (PureeOutput output : entry.getValue()) {
                Log.i("Puree", entry.getKey().getName() + " -> " + output.type());
            }
        }
    }

    public static class Builder {
        private final Context context;
        private final Map<Class<?>, List<PureeOutput>> outputs = new LinkedHashMap<>();

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder register(Class<?> logClass, PureeOutput output) {
            List<PureeOutput> list = outputs.get(logClass);
            if (list == null) {
                list = new ArrayList<>();
                outputs.put(logClass, list);
            }
            list.add(output);
            return this;
        }

        public PureeConfiguration build() {
            for (List<PureeOutput> list : outputs.values()) {
                for (PureeOutput output : list) {
                    output.initialize(context);
                }
            }
            return new PureeConfiguration(outputs);
        }
    }
}
