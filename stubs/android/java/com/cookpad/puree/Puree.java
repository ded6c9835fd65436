// Stand-in for Puree (com.cookpad.puree.Puree): turns each log into JSON and passes it to the outputs
// registered for its class (buffered outputs keep it until their next flush).
package com.cookpad.puree;

import com.cookpad.puree.outputs.PureeOutput;
import com.google.gson.JsonObject;

public class Puree {
    private static PureeConfiguration configuration;

    public static synchronized void initialize(PureeConfiguration conf) {
        configuration = conf;
    }

    public static void send(PureeLog log) {
        PureeConfiguration conf;
        synchronized (Puree.class) {
            conf = configuration;
        }
        if (conf == null) {
            throw new IllegalStateException("Puree is not initialized");
        }
        JsonObject json = conf.getGson().toJsonTree(log).getAsJsonObject();
        for (PureeOutput output : conf.getOutputs(log.getClass())) {
            output.emit(json.deepCopy());
        }
    }
}
