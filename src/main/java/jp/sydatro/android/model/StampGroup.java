/*
 * Stores stamp groups in the stamp_group table, keyed by stamp_group_name, and keeps their rows,
 * display order and shortcut icons in step with lists the caller supplies. Reads go through find,
 * which returns live or deleted groups whose limit_date has not passed, highest sort_order first.
 * insertStampGroup, resetStampGroups and updateStampOrder replace rows by deleting and
 * re-inserting inside one transaction. refresh instead merges an incoming list: groups missing
 * from it lose their history and downloaded files, existing ones get their descriptive columns
 * overwritten, and new ones are inserted. Each method that opens a DBHelper closes it in finally
 * and logs SQL errors instead of throwing them.
 */
package jp.sydatro.android.model;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.RawResultsImpl;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import jp.sydatro.android.database.DBHelper;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.WNImageButton;
import jp.sydatro.android.util.Moment;
import jp.sydatro.android.util.RunOnAnotherThread;
import jp.sydatro.android.util.stamp.StampImageDownloader;
import jp.sydatro.android.util.stamp.StampUtils;

import org.json.JSONObject;

@DatabaseTable(tableName = "stamp_group")
public class StampGroup extends ModelBase
{
	private static final long serialVersionUID = 1L;
	private static final String TAG = StampGroup.class.getSimpleName();

	/**
	 * Primary key; insertStampGroup, updateDefaultColumn and the stamp history rows all match on
	 * this name.
	 */
	@DatabaseField(id = true)
	public String stamp_group_name;

	@DatabaseField
	public String display_name;

	@DatabaseField
	public String creator;

	@DatabaseField
	public String description;

	/**
	 * Stored as text but parsed as an integer by getNewSortOrder; updateStampOrder writes values
	 * counting down from the list size, and find sorts on this column descending.
	 */
	@DatabaseField
	public String sort_order;

	@DatabaseField
	public String stamp_size;

	@DatabaseField
	public String stamp_type;

	/**
	 * find selects status 1 for live groups and status 0 for deleted ones.
	 */
	@DatabaseField
	public String status;

	/**
	 * find compares this as text with a yyyy-MM-dd string, so it follows date order only when
	 * stored in that zero-padded form; hasExpiredStampGroups parses it with Moment instead.
	 */
	@DatabaseField
	public String limit_date;

	/**
	 * Written by updateOriginalStampPath and not among the columns updateDefaultColumn sets, so a
	 * refresh leaves it as it was; StampHistory.findLatestStamps reads it for underscore values.
	 */
	@DatabaseField
	public String original_stamp_directory;

	@DatabaseField
	public String is_new;

	public StampGroup() {}

	public StampGroup(JSONObject jobj)
	{
		super(jobj);
	}

	final static public List<StampGroup> find()
	{
		return find(false);
	}

	final static public List<StampGroup> findDeleted()
	{
		return find(true);
	}

	/**
	 * Returns groups with status 1, or status 0 when isDelete is true, whose limit_date is today
	 * or later, ordered by sort_order descending; on a SQLException the error is logged and an
	 * empty list is returned.
	 */
	public static List<StampGroup> find(boolean isDelete)
	{
		final DBHelper helper = createDBHelper();
		QueryBuilder<StampGroup, String> builder = null;
		@SuppressWarnings("deprecation")
		Where<StampGroup, String> where = null;

		List<StampGroup> results = new ArrayList<StampGroup>();
		try
		{
			Dao<StampGroup, String> dao = helper.getDao(StampGroup.class);
			builder = dao.queryBuilder();
			where = builder.orderBy("sort_order", false).where();
			// The date bound is inclusive, so a group whose limit_date equals today's date is
			// still returned.
			PreparedQuery<StampGroup> query = where.eq("status", isDelete ? 0:1).and().ge("limit_date", getCurrentDate()).prepare();
			results = dao.query(query);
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
	 * Uses the device's default time zone and the same yyyy-MM-dd form that limit_date is compared
	 * against.
	 */
	private static String getCurrentDate()
	{
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date(System.currentTimeMillis());
		return df.format(date);
	}


	@SuppressWarnings("unchecked")
	public static String getStampGroupName(String sgn)
	{
		// Returns the primary key of the loaded row, so for a stored group this equals sgn.
		return StampGroup.loadById(StampGroup.class, sgn).stamp_group_name;
	}

	public static void setStampShortcutImage(Context context, String groupName, WNImageButton sButton)
	{
		setStampShortcutImage(context, groupName, sButton, false);
	}


	/**
	 * Returns at once; the file checks, any downloads and the drawable assignment all run in the
	 * RunOnAnotherThread execute override.
	 */
	public static void setStampShortcutImage(final Context context, final String groupName, final WNImageButton sButton, final boolean isOriginal)
	{
		new RunOnAnotherThread()
		{
			@Override
			public void execute()
			{
				StampGroup.setStampShortcutImageInsideThread(context, groupName, sButton, isOriginal);
			}
		};
	}


	private static void setStampShortcutImageInsideThread(final Context context, final String groupName, final WNImageButton sButton, final boolean isOriginal)
	{
		final String onPath = StampUtils.getStampImagePath(context, groupName, "icon_on");
		final String offPath = StampUtils.getStampImagePath(context, groupName, "icon_off");

		final boolean onExist = new File(onPath).exists();
		final boolean offExist = new File(offPath).exists();

		// Both icons are already on disk, so the drawable is built without downloading.
		if (onExist && offExist)
		{
			setStampImageDrawable(context, sButton, onPath, offPath);
			return;
		}

		// Otherwise icon_on is downloaded first and icon_off only from its finishDownload
		// callback, so the drawable is built after both downloads finish; both are fetched even if
		// one file already exists.
		new StampImageDownloader()
		{
			@Override
			protected void finishDownload()
			{
				new StampImageDownloader()
				{
					@Override
					protected void finishDownload()
					{
						setStampImageDrawable(context, sButton, onPath, offPath);
					}
				}.execute(context, groupName, "icon_off", isOriginal);
			}
		}.execute(context, groupName, "icon_on", isOriginal);
	}


	/**
	 * Builds a selector that shows the icon_on bitmap when pressed, focused or selected and
	 * icon_off in any other state.
	 */
	private static void setStampImageDrawable(final Context context, WNImageButton sButton, String onPath, String offPath)
	{
		StateListDrawable states = new StateListDrawable();
		Drawable backDrawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeFile(onPath));
		states.addState(new int[] { android.R.attr.state_pressed }, backDrawable);
		states.addState(new int[] { android.R.attr.state_focused }, backDrawable);
		states.addState(new int[] { android.R.attr.state_selected }, backDrawable);
		// StateListDrawable uses the first matching entry and an empty state set matches every
		// state, so this default must come after the specific states or it would hide them.
		states.addState(new int[] {}, new BitmapDrawable(context.getResources(), BitmapFactory.decodeFile(offPath)));
		sButton.setImageDrawable(states);
	}


	/**
	 * Replaces this group's row: the delete by stamp_group_name and the save run in one
	 * transaction, so a failure leaves the earlier row in place.
	 */
	public void insertStampGroup()
	{
		final DBHelper helper = createDBHelper();

		try
		{
			TransactionManager.callInTransaction(helper.getConnectionSource(),
				new Callable<Void>()
				{
					@Override
					public Void call()
							throws Exception
					{
						Dao<StampGroup, String> dao = helper.getDao(StampGroup.class);

						DeleteBuilder<StampGroup, String> sbuilder = dao.deleteBuilder();
						sbuilder.where().eq("stamp_group_name", stamp_group_name);
						sbuilder.delete();

						save(dao);
						return null;
					};
				});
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
	 * Empties the whole table and writes each listed group in one transaction; an empty list
	 * leaves the table empty, and when two entries share a name the later one wins through
	 * createOrUpdate.
	 */
	public static void resetStampGroups(final List<StampGroup> stampGroupList)
	{
		final DBHelper helper = createDBHelper();

		try
		{
			TransactionManager.callInTransaction(helper.getConnectionSource(),
				new Callable<Void>()
				{
					@Override
					public Void call()
							throws Exception
					{
						Dao<StampGroup, String> dao = helper.getDao(StampGroup.class);

						DeleteBuilder<StampGroup, String> sbuilder = dao.deleteBuilder();
						sbuilder.delete();

						for (StampGroup s:stampGroupList)
							dao.createOrUpdate(s);

						return null;
					};
				});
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
	 * Replaces all rows in one transaction and sets sort_order from list position, changing the
	 * objects in the caller's list.
	 */
	public static void updateStampOrder(final List<StampGroup> stampGroupList)
	{
		final DBHelper helper = createDBHelper();

		try
		{
			TransactionManager.callInTransaction(helper.getConnectionSource(),
				new Callable<Void>()
				{
					@Override
					public Void call()
							throws Exception
					{
						Dao<StampGroup, String> dao = helper.getDao(StampGroup.class);

						DeleteBuilder<StampGroup, String> sbuilder = dao.deleteBuilder();
						sbuilder.delete();

						int cnt = stampGroupList.size();
						for (int i = 0; i < cnt; i++)
						{
							StampGroup s = stampGroupList.get(i);
							// The first item gets the largest value: for three groups the orders
							// are 3, 2, 1, so find, which sorts descending, returns them in list
							// order.
							s.sort_order = String.valueOf(cnt - i);
							dao.createOrUpdate(s);
						}
						return null;
					};
				});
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
	 * Returns one more than the largest stored sort_order, e.g. "7" when the maximum is 6, or null
	 * on failure.
	 */
	public String getNewSortOrder()
	{
		final DBHelper helper = createDBHelper();

		try
		{
			Dao<StampGroup, String> dao = helper.getDao(StampGroup.class);
			QueryBuilder<StampGroup, String> builder = dao.queryBuilder();
			builder.selectRaw("MAX(sort_order)");

			RawResultsImpl<String[]> result = (RawResultsImpl<String[]>)dao.queryRaw(builder.prepareStatementString());
			String[] resultArray = result.getFirstResult();
			String maxOrder = resultArray[0];
			// On an empty table MAX yields null and Integer.parseInt(null) throws
			// NumberFormatException, so the method logs it and returns null; a non-numeric maximum
			// ends the same way.
			int num = Integer.parseInt(maxOrder);
			num++;

			return String.valueOf(num);
		}
		catch (SQLException e)
		{
			ExceptionReport.log(e);
		}
		catch (NumberFormatException e)
		{
			ExceptionReport.log(e);
		}
		finally
		{
			helper.close();
		}

		return null;
	}


	/**
	 * Changes only original_stamp_directory on the named row; an unknown name updates nothing.
	 */
	public static void updateOriginalStampPath(String stampGroupName, String directoryName)
	{
		final DBHelper helper = createDBHelper();

		try
		{
			final Dao<StampGroup, String> dao = helper.getDao(StampGroup.class);
			final UpdateBuilder<StampGroup, String> builder = dao.updateBuilder();
			builder.where().eq("stamp_group_name", stampGroupName);
			builder.updateColumnValue("original_stamp_directory", directoryName);
			builder.update();
		}
		catch (SQLException e)
		{
			ExceptionReport.log(e);
		}
		catch (NumberFormatException e)
		{
			ExceptionReport.log(e);
		}
		finally
		{
			helper.close();
		}
	}


	public boolean isOriginal()
	{
		// stamp_type "3" is also the value whose rows deleteExpiredStampGroup keeps.
		return "3".equals(stamp_type);
	}


	/**
	 * True if any group returned by find has a parsed limit_date earlier than now; find has
	 * already dropped rows whose limit_date text is before today, so only groups that passed that
	 * filter are tested.
	 */
	public static boolean hasExpiredStampGroups()
	{
		List<StampGroup> currentStampList = find();

		boolean isExpired = false;
		Date now = new Date();
		for (StampGroup stampGroup:currentStampList)
		{
			Date limitDate = Moment.dateFromString(stampGroup.limit_date);
			if (now.after(limitDate))
				isExpired = true;
		}

		return isExpired;
	}


	/**
	 * Merges the incoming list outside any transaction: absent groups are removed first, then each
	 * incoming group is updated if its name is already stored and inserted otherwise.
	 */
	public static void refresh(Context context, List<StampGroup> currentStampGroup)
	{
		List<String> currentStampGroupName = new ArrayList<String>();
		for (StampGroup stampGroup:currentStampGroup)
			currentStampGroupName.add(stampGroup.stamp_group_name);

		final DBHelper helper = createDBHelper();
		try
		{
			Dao<StampGroup, String> dao = helper.getDao(StampGroup.class);

			deleteExpiredStampGroup(context, currentStampGroupName, dao);

			QueryBuilder<StampGroup, String> builder = dao.queryBuilder();
			builder.where().in("stamp_group_name", currentStampGroupName);
			// This lookup of already stored names decides between update and insert for each
			// incoming group.
			List<StampGroup> existStampGroup = builder.query();

			List<String> existStampGroupName = new ArrayList<String>();
			for (StampGroup stampGroup:existStampGroup)
				existStampGroupName.add(stampGroup.stamp_group_name);

			for (StampGroup sGroup:currentStampGroup)
			{
				if (existStampGroupName.contains(sGroup.stamp_group_name))	updateDefaultColumn(dao, sGroup);
				else																																dao.create(sGroup);
			}
		}
		catch (SQLException e)
		{
			ExceptionReport.log(e);
		}
		catch (NumberFormatException e)
		{
			ExceptionReport.log(e);
		}
		finally
		{
			helper.close();
		}
	}


	/**
	 * Overwrites the descriptive columns from the incoming group but not original_stamp_directory
	 * or is_new, so those local values survive a refresh.
	 */
	private static void updateDefaultColumn(Dao<StampGroup, String> dao, StampGroup sGroup)
			throws SQLException
	{
		UpdateBuilder<StampGroup, String> updateBuilder = dao.updateBuilder();
		updateBuilder.updateColumnValue("display_name", sGroup.display_name);
		updateBuilder.updateColumnValue("creator", sGroup.creator);
		updateBuilder.updateColumnValue("description", sGroup.description);
		updateBuilder.updateColumnValue("sort_order", sGroup.sort_order);
		updateBuilder.updateColumnValue("stamp_size", sGroup.stamp_size);
		updateBuilder.updateColumnValue("stamp_type", sGroup.stamp_type);
		updateBuilder.updateColumnValue("status", sGroup.status);
		updateBuilder.updateColumnValue("limit_date", sGroup.limit_date);
		updateBuilder.where().eq("stamp_group_name", sGroup.stamp_group_name);
		updateBuilder.update();
	}


	/**
	 * Treats every stored row whose name is not in existStampGroupName as expired.
	 */
	private static void deleteExpiredStampGroup(Context context, List<String> existStampGroupName, Dao<StampGroup, String> dao)
			throws SQLException
	{
		QueryBuilder<StampGroup, String> builder = dao.queryBuilder();

		DeleteBuilder<StampGroup, String> sBuilder = dao.deleteBuilder();

		// find expired stamp group
		List<StampGroup> deleteStampGroup = builder.where().notIn("stamp_group_name", existStampGroupName).query();
		List<String> deleteStampGroupName = new ArrayList<String>();
		// History and downloaded files are removed for every such group, including those with
		// stamp_type "3"; only the row deletion below excludes them.
		for (StampGroup stampGroup:deleteStampGroup)
		{
			// collect name
			deleteStampGroupName.add(stampGroup.stamp_group_name);

			// delete history
			StampHistory.deleteStampGroupHistory(stampGroup.stamp_group_name);

			// delete files
			StampUtils.deleteDownloadedStampFile(context, stampGroup.stamp_group_name);
		}

		// delete expired stamp group, except for original stamp group
		sBuilder.where()
		.in("stamp_group_name", deleteStampGroupName)
		.and()
		.not()
		.eq("stamp_type", "3");
		sBuilder.delete();
	}
}
