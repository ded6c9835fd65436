/*
 * Abstract base for people, holding status constants with their label and color resources plus
 * generic String field access by name. Subclasses supply the name, ids, face URL and birth date,
 * and the birthDate helper turns year, month and day strings into a Date.
 */
package jp.sydatro.android.model;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.Locale;

import jp.sydatro.android.R;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.util.Moment;

import org.json.JSONObject;

abstract public class Person extends ModelBase
{
    private static final long serialVersionUID = 1L;
    private static final String TAG = Person.class.getSimpleName();

    public static final int STATUS_ME = 1;

    public static final int STATUS_ACTIVE = 2;

    public static final int STATUS_INVITED = 3;

    public static final int STATUS_NONE = 4;

    /**
     * Both arrays are indexed by the STATUS constants, so STATUS_STRING_IDS[STATUS_INVITED] is the
     * label for status 3; index 0 is a placeholder since statuses start at 1.
     */
    public static final int[] STATUS_STRING_IDS =
            { 0, R.string.family_status_me, R.string.family_status_joined, R.string.family_status_invited,
                    R.string.text_unregistered };

    public static final int[] STATUS_COLOR =
            { android.R.color.white, R.color.family_status_me, R.color.family_status_joined,
                    R.color.family_status_invited, R.color.note_text_color };

    public Person()
    { }

    public Person(JSONObject json)
    {
        super(json);
    }

    public Date birthDate(String y, String m, String d)
    {
        Date birthDate = null;

        // Returns null when any part is null or empty; a non-numeric part makes Integer.valueOf
        // throw NumberFormatException, which is not caught here.
        if (y == null || m == null || d == null)
            return birthDate;

        if (!y.equals("") && !m.equals("") && !d.equals(""))
        {
            // Zero-pads each part, so ("1985", "3", "7") becomes "1985-03-07 00:00:00" before
            // Moment.dateFromString parses it.
            birthDate = Moment.dateFromString(String.format(Locale.JAPAN, "%02d-%02d-%02d 00:00:00",
                    Integer.valueOf(y), Integer.valueOf(m), Integer.valueOf(d)));
        }

        return birthDate;
    }

    public abstract Date birthDate();

    public abstract String getName();

    public abstract String getUserId();

    public abstract String getRelationshipId();
    
    public abstract String getFaceUrl();

    /**
     * Reads a public String field by name; a null value, a missing field or a non-String field all
     * give "", the last two after logging.
     */
    public String get(String key)
    {
        Field field;
        String val = "";
        try
        {
            field = getClass().getField(key);
            val = (String) field.get(this);
            if (val == null)
                val = "";
        } catch (Exception e)
        { ExceptionReport.log(e); }

        return val;
    }

    /**
     * Writes val into the public field named key; a missing or non-String field is logged and
     * nothing changes.
     */
    public void set(String key, String val)
    {
        Field field;
        try
        {
            field = getClass().getField(key);
            field.set(this, val);
        } catch (Exception e)
        { ExceptionReport.log(e); }
    }
}
