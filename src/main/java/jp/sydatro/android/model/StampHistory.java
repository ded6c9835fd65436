/*
 * Keeps a per-mode list of recently used stamps in the stamp_history table and turns it back into
 * Stamp objects. save removes any earlier row with the same mode, group and value before
 * inserting, so reusing a stamp gives it a fresh post_date instead of a second row.
 * countHistoryStamps and findLatestStamps read at most the 32 newest rows for a mode. Values
 * containing an underscore are resolved through their StampGroup's original_stamp_directory, and
 * the delete helpers clear history by group, by directory pattern or for every underscore value.
 */
package jp.sydatro.android.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import jp.sydatro.android.database.DBHelper;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.util.Moment;

import org.json.JSONObject;

@DatabaseTable(tableName = "stamp_history")
public class StampHistory extends ModelBase
{
	private static final long serialVersionUID = 1L;
	private static final String TAG = StampHistory.class.getSimpleName();

	@DatabaseField(id = true)
	public String increment_id;

	@DatabaseField
	public String mode;

	@DatabaseField
	public String post_date;

	@DatabaseField
	public String stamp_group_name;

	@DatabaseField
	public String stamp_value;

	public StampHistory() {}

	public StampHistory(JSONObject jobj)
	{
		super(jobj);
	}

	/**
	 * Stamps post_date with the current time, which the newest-first queries sort on.
	 */
	public StampHistory(String m, String gname, String sval)
	{
		mode = m;
		post_date = Moment.getFormattedCurrentTimestamp();
		stamp_group_name = gname;
		stamp_value = sval;
	}

	/**
	 * Counts the newest rows for the mode, capped at 32 by the query limit; returns 0 if the query
	 * fails.
	 */
	final static public int countHistoryStamps(String mode)
	{
		final Class<StampHistory> c = StampHistory.class;
		final DBHelper helper = createDBHelper();
		@SuppressWarnings("deprecation")
		Where<StampHistory, String> where = null;
		Dao<StampHistory, String> dao = getDao(c, helper);

		int count = 0;

		try
		{
			QueryBuilder<StampHistory, String> builder = dao.queryBuilder();
			where = builder.orderBy("post_date", false)
					.limit(32L)
					.where();
			PreparedQuery<StampHistory> query = where.eq("mode", mode).prepare();
			List<StampHistory> histories = dao.query(query);
			count = histories.size();
		}
		catch (SQLException e)
		{
			ExceptionReport.log(e);
		}
		finally
		{
			helper.close();
		}

		return count;
	}

	final static public List<Stamp> findLatestStamps(String mode)
	{
		final Class<StampHistory> c = StampHistory.class;
		final DBHelper helper = createDBHelper();
		@SuppressWarnings("deprecation")
		Where<StampHistory, String> where = null;
		Dao<StampHistory, String> dao = getDao(c, helper);

		List<Stamp> results = new ArrayList<Stamp>();
		try
		{
			QueryBuilder<StampHistory, String> builder = dao.queryBuilder();
			where = builder.orderBy("post_date", false)
					.limit(32L)
					.where();
			PreparedQuery<StampHistory> query = where.eq("mode", mode).prepare();
			List<StampHistory> histories = dao.query(query);
			for (StampHistory history:histories)
			{
				// For a value such as "12_a" the text before the first underscore, "12", is passed
				// with the group's original_stamp_directory; values without an underscore go to
				// Stamp.getInstance unchanged.
				if (history.stamp_value.contains("_"))
				{
					String number = history.stamp_value.split("_")[0];

					@SuppressWarnings("unchecked")
					StampGroup stampGroup = StampGroup.loadById(StampGroup.class, history.stamp_group_name);
					results.add(Stamp.getInstance(history.stamp_group_name, number, stampGroup.original_stamp_directory));
				}
				else
				{
					results.add(Stamp.getInstance(history.stamp_group_name, history.stamp_value));
				}
			}
		}
		catch (SQLException e)
		{
			ExceptionReport.log(e);
		}
		finally
		{
			helper.close();
		}

		return results;
	}

	/**
	 * Returns false if the delete throws or the base save reports failure; the delete and the
	 * insert do not share a transaction.
	 */
	@Override
	public boolean save()
	{
		final Class<StampHistory> c = StampHistory.class;
		final DBHelper helper = createDBHelper();
		Dao<StampHistory, String> dao = getDao(c, helper);

		try
		{
			try
			{
				DeleteBuilder<StampHistory, String> sbuilder = dao.deleteBuilder();
				sbuilder.where()
				.eq("mode", mode)
				.and()
				.eq("stamp_group_name", stamp_group_name)
				.and()
				.eq("stamp_value", stamp_value);
				sbuilder.delete();
				if (!super.save())
				{
					return false;
				}
			}
			catch (SQLException e)
			{
				ExceptionReport.log(e);
				return false;
			}
		}
		finally
		{
			helper.close();
		}

		return true;
	}


	public static void deleteStampGroupHistoryAll()
	{
		final Class<StampHistory> c = StampHistory.class;
		final DBHelper helper = createDBHelper();
		Dao<StampHistory, String> dao = getDao(c, helper);
		DeleteBuilder<StampHistory, String> builder = dao.deleteBuilder();

		try
		{
			try
			{
				// LIKE treats a bare underscore as any single character, so the '@' escape makes
				// this match only values with a literal underscore, the kind findLatestStamps
				// resolves through a group directory.
				final String where = "stamp_value like '%@_%' escape '@'";
				builder.where().raw(where);
				builder.delete();
			}
			catch (SQLException e)
			{
				ExceptionReport.log(e);
			}
		}
		finally
		{
			helper.close();
		}
	}


	/**
	 * Removes every history row of the group; StampGroup calls this for groups dropped during
	 * refresh.
	 */
	public static void deleteStampGroupHistory(final String stampGroupName)
	{
		final Class<StampHistory> c = StampHistory.class;
		final DBHelper helper = createDBHelper();
		Dao<StampHistory, String> dao = getDao(c, helper);
		DeleteBuilder<StampHistory, String> builder = dao.deleteBuilder();

		try
		{
			try
			{
				builder.where().eq("stamp_group_name", stampGroupName);
				builder.delete();
			}
			catch (SQLException e)
			{
				ExceptionReport.log(e);
			}
		}
		finally
		{
			helper.close();
		}
	}


	/**
	 * Deletes the group's rows whose stamp_value matches the LIKE pattern made of directory
	 * followed by "_%".
	 */
	public static void deleteOriginalStampHistory(final String stampGroupName, String directory)
	{
		final Class<StampHistory> c = StampHistory.class;
		final DBHelper helper = createDBHelper();
		Dao<StampHistory, String> dao = getDao(c, helper);
		DeleteBuilder<StampHistory, String> builder = dao.deleteBuilder();

		try
		{
			try
			{
				builder.where().eq("stamp_group_name", stampGroupName)
				.and()
				.like("stamp_value", directory + "_%");
				builder.delete();
			}
			catch (SQLException e)
			{
				ExceptionReport.log(e);
			}
		}
		finally
		{
			helper.close();
		}
	}

}
