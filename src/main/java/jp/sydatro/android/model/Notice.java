/*
 * Keeps server notices in the notice table and tracks unread counts per family in the shared
 * GlobalVars.familyNotices map. Notices are built from a JSON array with createNoticesByJson and
 * stored by a save that never overwrites an existing row; queries then list the newest ones that
 * still have a tweet, count unread ones, or mark all read. The family counts are replaced
 * wholesale by setFamilyNotices, then read, summed or zeroed one family at a time.
 */
package jp.sydatro.android.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.database.DBHelper;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.model.post.Tweet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "notice")
public class Notice extends ModelBase
{
    private static final long serialVersionUID = 1L;
    private static final String TAG = Notice.class.getSimpleName();

    @DatabaseField(id = true)
    public String notice_id;

    @DatabaseField
    public String from_user_id;

    @DatabaseField
    public String message;

    @DatabaseField
    public String read;

    @DatabaseField
    public String created_at;

    @DatabaseField
    public String tweet_id;

    @DatabaseField
    public String object_id;

    public Notice()
    { }

    public Notice(JSONObject json)
    {
        super(json);
    }

    /**
     * Uses the ModelBase copy constructor, so each public Notice field is filled from the Photo
     * field of the same name.
     */
    public Notice(Photo photo)
    {
        super(photo);
    }

    /**
     * Each array element must be a JSON object; notices parsed before a JSONException are still
     * returned, and an empty array gives an empty list.
     */
    public static List<Notice> createNoticesByJson(JSONArray json)
    {
        List<Notice> notices = new ArrayList<Notice>();
        if (json.length() != 0)
        {
            try
            {
                for (int i = 0; i < json.length(); i++)
                {
                    Notice notice = new Notice((JSONObject) json.get(i));
                    notices.add(notice);
                }
            } catch (JSONException e)
            { ExceptionReport.log(e); }
        }

        return notices;
    }

    @Override
    public boolean save()
    {
        DBHelper helper = Notice.createDBHelper();
        Dao<Notice, String> dao = Notice.getDao(Notice.class, helper);
        try
        {
            // Inserts only when notice_id is not stored yet; an existing row is left as it was,
            // and true is returned in both cases.
            Notice notice = dao.queryForId(notice_id);
            if (notice == null)
            {
                dao.create(this);
            }

        } catch (Exception e)
        { return false; }
        return true;
    }

    public static void allReadFlagOn()
    {
        DBHelper helper = Notice.createDBHelper();
        Dao<Notice, String> dao = Notice.getDao(Notice.class, helper);
        try
        {
            UpdateBuilder<Notice, String> updateBuilder = dao.updateBuilder();
            // With no where clause the update sets read to "1" on every notice row.
            updateBuilder.updateColumnValue("read", "1");
            updateBuilder.update();
        } catch (Exception e)
        { }
    }

    public static List<Notice> getLatestNotices(int limit)
    {
        List<Notice> return_notices = new ArrayList<Notice>();
        DBHelper helper = Notice.createDBHelper();
        Dao<Notice, String> dao = Notice.getDao(Notice.class, helper);
        Dao<Tweet, String> tweet_dao = Notice.getDao(Tweet.class, helper);

        try
        {
            QueryBuilder<Notice, String> qb = dao.queryBuilder();
            // Sorted by notice_id as stored text, descending.
            qb.orderBy("notice_id", false);
            List<Notice> notices = dao.query(qb.prepare());
            int cnt = 0;
            for (Notice notice : notices)
            {
                // Notices without a tweet_id, or whose tweet is no longer in the Tweet table, are
                // skipped and do not count toward limit.
                if (notice.tweet_id == null)
                {
                    continue;
                }
                Tweet tweet = tweet_dao.queryForId(notice.tweet_id);
                if (tweet != null)
                {
                    return_notices.add(notice);
                    cnt++;
                    // The check runs after a notice is added, so a limit of 0 or below still
                    // returns at most one notice.
                    if (cnt >= limit)
                    {
                        break;
                    }
                }
            }
        } catch (SQLException e)
        { ExceptionReport.log(e); } finally
        { helper.close(); }

        return return_notices;
    }

    public static int getNewNoticeCount()
    {
        int cnt = 0;
        DBHelper helper = Notice.createDBHelper();
        Dao<Notice, String> dao = Notice.getDao(Notice.class, helper);
        try
        {
            QueryBuilder<Notice, String> qb = dao.queryBuilder();
            // SQL's <> never matches NULL, so rows whose read is null are not counted as new.
            qb.where().ne("read", "1");
            List<Notice> notices = dao.query(qb.prepare());
            cnt = notices.size();
        } catch (SQLException e)
        { ExceptionReport.log(e); } finally
        { helper.close(); }

        return cnt;
    }

    public static int getFamilyNoticeSum()
    {
        int sum = 0;
        // Adds up every family's count in the shared map; an empty map gives 0.
        for (String family_id : GlobalVars.familyNotices.keySet())
        {
            sum += GlobalVars.familyNotices.get(family_id);
        }
        return sum;
    }

    public static void deleteByUserId(String user_id)
    {
        DBHelper helper = Notice.createDBHelper();
        Dao<Notice, String> dao = Notice.getDao(Notice.class, helper);
        try
        {
            DeleteBuilder<Notice, String> db = dao.deleteBuilder();
            Where<Notice, String> where = db.where();
            where.eq("from_user_id", user_id);
            db.delete();
        } catch (SQLException e)
        { ExceptionReport.log(e); }
    }

    public static void setFamilyNotices(JSONObject family_notices_json)
    {
        // Cleared first, so a null argument leaves no counts at all.
        GlobalVars.familyNotices.clear();

        if (family_notices_json == null)
        {
            return;
        }
        List<Family> families = Family.getFamilies();
        for (Family family : families)
        {
            String family_id = family.getFamilyId();

            try
            {
                // Only families from Family.getFamilies get an entry; one absent from the JSON
                // gets 0 and JSON keys for other ids are ignored, so families A and B with {"A":
                // 3} give A=3, B=0.
                GlobalVars.familyNotices.put(family_id,
                        family_notices_json.has(family_id) ? family_notices_json.getInt(family_id) : 0);
            } catch (JSONException e)
            { ExceptionReport.log(e); }

        }
    }

    public static String getFamilyNotice(String family_id)
    {
        String return_str = "";

        // Unknown families and counts of zero or less yield the empty string; a count of 5 yields
        // "5".
        if (!GlobalVars.familyNotices.containsKey(family_id))
        {
            return return_str;
        }
        int cnt = GlobalVars.familyNotices.get(family_id);
        if (cnt > 0)
        {
            return String.valueOf(cnt);
        }
        return return_str;
    }

    public static void setFamilyNoticeRead(String family_id)
    {
        if (family_id != null)
        {
            // Stores 0 even for an id not yet in the map, so getFamilyNotice then returns the
            // empty string for it.
            GlobalVars.familyNotices.put(family_id, 0);
        }
    }

}
