// Stand-in for Puree (com.cookpad.puree.outputs.PureeOutput): an output that gets each log as soon as it is sent.
package com.cookpad.puree.outputs;

import android.content.Context;

import com.google.gson.JsonObject;

public abstract class PureeOutput {
    protected OutputConfiguration conf;

    /** Called once by PureeConfiguration.Builder.build(); the subclass adjusts the defaults. */
    public void initialize(Context context) {
        conf = configure(new OutputConfiguration());
    }

    public abstract String type();

    public abstract OutputConfiguration configure(OutputConfiguration conf);

    public abstract void emit(JsonObject jsonLog);
}
