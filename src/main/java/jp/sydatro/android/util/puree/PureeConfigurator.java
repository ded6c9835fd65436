/*
 * Sets up Puree once from a context. Every service of both enums first initialises its manager,
 * then registers its log class against its output. The built configuration is then passed to
 * Puree.initialize.
 */
package jp.sydatro.android.util.puree;

import android.content.Context;

import com.cookpad.puree.Puree;
import com.cookpad.puree.PureeConfiguration;

public class PureeConfigurator {

    public static void configure(Context context) {
        Puree.initialize(buildConf(context));
    }

    private static PureeConfiguration buildConf(Context context) {
        PureeConfiguration.Builder builder = new PureeConfiguration.Builder(context);
        setServices(context, builder, LoggingService.values());
        setServices(context, builder, BufferedLoggingService.values());
        PureeConfiguration conf = builder.build();
        // printMapping logs the registered class-to-output mapping before Puree is initialised.
        conf.printMapping();
        return conf;
    }

    private static void setServices(Context context, PureeConfiguration.Builder builder, PureeLoggingService[] services) {
        for (PureeLoggingService service : services) {
            service.getManager().init(context);
            builder.register(service.getLogClass(), service.getOutPut());
        }
    }
}
