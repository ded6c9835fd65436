/*
 * Stores string settings in the status table as key and value pairs. Reads never return null: a
 * missing row, a null value or a SQL error all come back as an empty string, and load with a
 * default treats that empty string as absent.
 */
package jp.sydatro.android.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;

import jp.sydatro.android.database.DBHelper;
import jp.sydatro.android.lib.ExceptionReport;

@DatabaseTable(tableName = "status")
public class Status extends ModelBase
{
	private static final long serialVersionUID = 1L;
	private static final String TAG = Status.class.getSimpleName();

	@DatabaseField(id = true)
	public String key;

	@DatabaseField
	public String val;

	public static Status load(String k)
	{
		Status ret = new Status();
		ret.key = k;
		ret.val = getVal(k);
		return ret;
	}

	/**
	 * A stored empty string cannot be told apart from a missing key here, so it is also replaced
	 * by defaultValue.
	 */
	public static Status load(String k, String defaultValue)
	{
		Status ret = Status.load(k);
		if (ret.val.equals(""))
			ret.val = defaultValue;
		return ret;
	}

	public static String getVal(String key)
	{
		final DBHelper helper = createDBHelper();
		try
		{
			Dao<Status, String> dao = helper.getDao(Status.class);
			Where<Status, String> where = dao.queryBuilder().where();
			PreparedQuery<Status> query = where.eq("key", key).prepare();
			List<Status> result = dao.query(query);
			if (result.size() == 0  ||  result.get(0).val == null)
				return "";
			return result.get(0).val;
		}
		catch (SQLException e)
		{
			ExceptionReport.log(e);
		}
		finally {
				helper.close();
		}

		return "";
	}

	/**
	 * The value read through load is overwritten at once; the call only yields a Status carrying
	 * the key, which createOrUpdate then inserts or overwrites.
	 */
	public static void setVal(String key, String val)
	{
		Status model = Status.load(key);
		model.val = val;
		final DBHelper helper = createDBHelper();
		try
		{
			Dao<Status, String> dao = helper.getDao(Status.class);
			dao.createOrUpdate(model);
		}
		catch (SQLException e)
		{
			ExceptionReport.log(e);
		}
		finally
		{
			helper.close();
		}
	}


	/**
	 * Writes through a dao the caller supplies and opens or closes no helper, so the caller owns
	 * that connection; errors are logged, not thrown.
	 */
	public static void setValWithDao(Dao<Status, String> dao, String key, String val)
	{
		Status model = new Status();
		model.key = key;
		model.val = val;
		try
		{
			dao.createOrUpdate(model);
		}
		catch (SQLException e)
		{
			ExceptionReport.log(e);
		}
	}


	public static void deleteLatestDataId()
	{
		final DBHelper helper = createDBHelper();
		try
		{
			final Dao<Status, String> dao = helper.getDao(Status.class);
			final DeleteBuilder<Status, String> builder = dao.deleteBuilder();

			// Removes every key that begins with latestDataId, whatever follows it.
			builder.where().like("key", "latestDataId%");
			builder.delete();
		}
		catch (SQLException e)
		{
			ExceptionReport.log(e);
		}
		finally
		{
			helper.close();
		}
	}
}
