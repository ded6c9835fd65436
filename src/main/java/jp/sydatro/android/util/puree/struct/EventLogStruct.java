/*
 * Holds one event log entry, built through the Lombok-generated builder; its field names become
 * the JSON keys, and the three parameter maps are what KinesisStreamManager later copies up to the
 * top level.
 */
package jp.sydatro.android.util.puree.struct;

import com.cookpad.puree.PureeLog;

import java.util.Map;

import lombok.Builder;
import lombok.NonNull;
import lombok.Singular;

@Builder
public class EventLogStruct implements PureeLog {

    private int user_id;

    private int family_id;

    private String install_campaign;

    private String install_media_source;

    /**
     * Lombok adds a null check for this field, so building without it throws NullPointerException.
     */
    @NonNull
    private String device;

    @NonNull
    private String device_model;

    @NonNull
    private String os_version;

    @NonNull
    private String app_version;

    @NonNull
    private String event_name;

    @NonNull
    private String timestamp;

    @Singular("stringParams")
    private Map<String, String> stringParams;

    @Singular("integerParams")
    private Map<String, Integer> integerParams;

    @Singular("booleanParams")
    private Map<String, Boolean> booleanParams;
}
