/*
 * Base for the ORMLite-backed models: subclasses declare public fields, and this class fills them
 * from JSON or from another model by reflection and supplies generic load, query, save and delete
 * helpers keyed by String ids. Every database call goes through createDBHelper, which needs init
 * to have stored a Context first; the DAO is then looked up per class from that helper. Most
 * helpers catch SQLException, report it through ExceptionReport.log and return null, an empty
 * list, zero or false instead of throwing, and callInTransaction lets several calls run as one
 * unit.
 */
package jp.sydatro.android.model;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import jp.sydatro.android.database.DBHelper;
import jp.sydatro.android.lib.ExceptionReport;

import kotlin.Pair;

import org.json.JSONObject;

public class ModelBase implements Serializable, Cloneable
{
    private static final long serialVersionUID = 1L;
    private final String TAG = getClass().getSimpleName();
    /**
     * Shared by all models; null until init is called, and createDBHelper passes it to
     * DBHelper.getInstance.
     */
    protected static Context mContext;

    public ModelBase()
    { }

    /**
     * Copies each non-final public field of this class from the field of the same name on obj; the
     * first name obj lacks throws, which is logged and ends the copy, leaving later fields at
     * their defaults.
     */
    public ModelBase(ModelBase obj)
    {
        Field[] fields = getClass().getFields();
        try
        {
            for (int i = 0; i < fields.length; i++)
            {
                if (!Modifier.isFinal(fields[i].getModifiers()))
                {
                    fields[i].set(this, obj.getClass().getField(fields[i].getName()).get(obj));
                }
            }
        } catch (Exception e)
        { ExceptionReport.log(e); }
    }

    public ModelBase(JSONObject obj)
    {
        // getFields returns only public fields, inherited ones included, so private or protected
        // members are never filled from JSON.
        Field[] fields = getClass().getFields();
        try
        {
            for (int i = 0; i < fields.length; i++)
            {
                Field field = fields[i];
                if (obj.has(field.getName()))
                {
                    // 型が合えばそのまま設定し、Integer は String の field に文字列で設定する
                    Object obj_value = obj.get(field.getName());
                    // The test asks whether the field type can be assigned to the value's class,
                    // so a String value fills a String field, while JSONObject.NULL, or a Boolean
                    // against a primitive boolean field, fails it.
                    if (obj_value.getClass().isAssignableFrom(field.getType()))
                    {
                        field.set(this, obj_value);
                    } else
                    {
                        // Any other mismatch is skipped: {"partner_id": 12} sets partner_id to
                        // "12", but a Double for a String field leaves it unset; because the try
                        // wraps the loop, an exception from set stops the remaining fields.
                        if ((obj_value instanceof Integer) && (field.getType() == String.class))
                        {
                            field.set(this, String.valueOf(obj_value));
                        }
                    }
                }
            }
        } catch (Exception e)
        { ExceptionReport.log(e); }
    }

    public static void init(Context context)
    {
        mContext = context;
    }

    public static DBHelper createDBHelper()
    {
        DaoManager.clearDaoCache();
        return DBHelper.getInstance(mContext);
    }

    public <T extends ModelBase> Dao<T, String> getDao()
    {
        DBHelper helper = ModelBase.createDBHelper();
        return getDao(helper);
    }

    public <T extends ModelBase> Dao<T, String> getDao(DBHelper helper)
    {
        Dao<T, String> dao = null;
        try
        {
            // getClass() is the runtime subclass, so the DAO is for that subclass's table.
            dao = (Dao<T, String>) helper.getDao(getClass());
        } catch (SQLException e)
        { ExceptionReport.log(e); }
        return dao;
    }

    public static <T extends ModelBase> Dao<T, String> getDao(Class<T> c, DBHelper helper)
    {
        Dao<T, String> dao = null;
        try
        {
            dao = (Dao<T, String>) helper.getDao(c);
        } catch (SQLException e)
        { ExceptionReport.log(e); }
        return dao;
    }

    public static <T extends ModelBase> T loadById(Class<T> c, String id)
    {
        T obj = null;
        DBHelper helper = ModelBase.createDBHelper();
        Dao<T, String> dao = ModelBase.getDao(c, helper);
        try
        {
            // queryForId returns null when no row has this id, so callers see the same null for a
            // missing row as for a logged error.
            obj = dao.queryForId(id);
        } catch (SQLException e)
        { ExceptionReport.log(e); } finally
        { helper.close(); }
        return obj;
    }

    public static <T extends ModelBase> List<T> loadAll(Class<T> c)
    {
        List<T> objs = null;
        DBHelper helper = ModelBase.createDBHelper();
        Dao<T, String> dao = ModelBase.getDao(c, helper);

        try
        {
            objs = dao.queryForAll();
        } catch (SQLException e)
        { ExceptionReport.log(e); } finally
        { helper.close(); }
        return objs;
    }

    public static <T extends ModelBase> long countAll(Class<T> c)
    {
        Dao<T, String> dao = null;
        long count = 0;
        DBHelper helper = ModelBase.createDBHelper();
        try
        {
            dao = helper.getDao(c);
            count = dao.countOf();
        } catch (SQLException e)
        { ExceptionReport.log(e); }
        return count;
    }

    public List<ModelBase> find(PreparedQuery<ModelBase> preparedQuery)
    {
        List<ModelBase> objs = null;
        DBHelper helper = ModelBase.createDBHelper();
        Dao<ModelBase, String> dao = getDao(helper);
        try
        {
            objs = dao.query(preparedQuery);
        } catch (SQLException e)
        { ExceptionReport.log(e); } finally
        { helper.close(); }
        return objs;
    }

    /**
     * Builds an AND of column = value tests, one per Pair whose first item is the column name; for
     * example [("read","0"),("from_user_id","7")] gives read = '0' AND from_user_id = '7'. An
     * error is logged and an empty list returned.
     */
    public static <T extends ModelBase> List<T> find(Class<T> c, List<Pair> params)
    {
        List<T> objs = new ArrayList<T>();

        try
        {
            DBHelper helper = ModelBase.createDBHelper();
            Dao<T, String> dao = helper.getDao(c);
            QueryBuilder<T, String> qb = dao.queryBuilder();
            Where<T, String> where = qb.where();
            int cnt = params.size();

            for (int i = 0; i < cnt; i++)
            {
                // ORMLite's bare and() joins the previous clause to the next eq, so it goes
                // between conditions and never before the first.
                if (i > 0)
                {
                    where.and();
                }
                where = where.eq((String) params.get(i).getFirst(), params.get(i).getSecond());

            }
            objs = dao.query(where.prepare());

        } catch (SQLException e)
        { ExceptionReport.log(e); }
        return objs;
    }

    /**
     * Sets the column named by sets.getFirst() to sets.getSecond() on every row whose column
     * keys.getFirst() equals keys.getSecond(); keys ("notice_id","5") with sets ("read","1") marks
     * notice 5 read.
     */
    public static <T extends ModelBase> void update(Class<T> c, Pair keys, Pair sets)
    {
        try
        {
            DBHelper helper = ModelBase.createDBHelper();
            Dao<T, String> dao = helper.getDao(c);
            UpdateBuilder<T, String> b = dao.updateBuilder();
            b.where().eq(String.valueOf(keys.getFirst()), keys.getSecond());
            b.updateColumnValue(String.valueOf(sets.getFirst()), sets.getSecond());
            dao.update(b.prepare());

        } catch (SQLException e)
        { ExceptionReport.log(e); }
    }

    /**
     * createOrUpdate inserts the row when its id is new and updates it otherwise; the result is
     * false on any failure.
     */
    public boolean save()
    {
        DBHelper helper = ModelBase.createDBHelper();
        Dao<ModelBase, String> dao = getDao(helper);
        boolean saved = save(dao);
        helper.close();
        return saved;
    }

    public void create()
    {
        try
        {
            DBHelper helper = ModelBase.createDBHelper();
            Dao<ModelBase, String> dao = getDao(helper);
            // create only inserts, so a row whose id already exists fails and is logged.
            dao.create(this);
        } catch (SQLException e)
        { ExceptionReport.log(e); }
    }

    public static <T extends ModelBase> void saveList(List<T> list, Class<T> klass)
    {
        try
        {
            DBHelper helper = ModelBase.createDBHelper();
            Dao<T, String> dao = getDao(klass, helper);
            // Rows are created one by one outside a transaction; the first failure ends the loop
            // and the rows created before it stay.
            for (T model : list)
            {
                dao.create(model);
            }
        } catch (SQLException e)
        { ExceptionReport.log(e); }
    }

    public static <T extends ModelBase> void deleteInsertList(List<T> list, Class<T> klass)
    {
        try
        {
            DBHelper helper = ModelBase.createDBHelper();
            Dao<T, String> dao = getDao(klass, helper);
            for (T model : list)
            {
                // Deleting by id first lets create store the new values even when the row already
                // exists; a missing row makes delete a no-op.
                dao.delete(model);
                dao.create(model);
            }
        } catch (SQLException e)
        { ExceptionReport.log(e); }
    }

    protected <T extends ModelBase> boolean save(Dao<T, String> dao)
    {
        try
        {
            dao.createOrUpdate((T) this);
        } catch (Exception e)
        { return false; }
        return true;
    }

    public <T extends ModelBase> boolean saveWithDao(Dao<T, String> dao)
    {
        return save(dao);
    }

    public ModelBase findOne()
    {
        ModelBase obj = null;
        DBHelper helper = ModelBase.createDBHelper();
        Dao<ModelBase, String> dao = getDao(helper);
        try
        {
            // Reads the whole table and keeps only the first row in the order the database returns
            // it; an empty table or any error gives null.
            List<ModelBase> list = dao.queryForAll();
            if (list.size() != 0)
            {
                obj = list.get(0);
            }
        } catch (Exception e)
        { return null; } finally
        { helper.close(); }
        return obj;
    }

    public void delete()
    {
        DBHelper helper = ModelBase.createDBHelper();
        Dao<ModelBase, String> dao = getDao(helper);
        try
        {
            dao.delete(this);
        } catch (Exception e)
        {
            ExceptionReport.log(e);
        } finally
        { helper.close(); }
    }

    public <T extends ModelBase> void deleteWithDao(Dao<T, ?> dao)
    {
        try
        {
            dao.delete((T) this);
        } catch (Exception e)
        {
            ExceptionReport.log(e);
        }
    }

    public static <T extends ModelBase> void deleteAll(Class<T> klass)
    {
        DBHelper helper = ModelBase.createDBHelper();
        Dao<T, String> dao = getDao(klass, helper);
        try
        {
            DeleteBuilder<T, String> db = dao.deleteBuilder();
            // A DeleteBuilder with no where clause matches, and so removes, every row of the
            // table.
            dao.delete(db.prepare());
        } catch (Exception e)
        { ExceptionReport.log(e); } finally
        { helper.close(); }
    }

    public static <T extends ModelBase> void deleteById(String id, Class<T> klass)
    {
        // Loads the row first so delete() gets a full object; an unknown id leaves the table
        // untouched.
        T m = loadById(klass, id);
        if (m != null)
        {
            m.delete();
        }
    }

    @Override
    public Object clone()
    {
        try
        {
            // ModelBase implements Cloneable, so Object.clone returns a shallow copy that shares
            // field references with this object.
            return super.clone();
        } catch (CloneNotSupportedException e)
        { ExceptionReport.log(e); }
        return null;
    }

    public void set(JSONObject json)
    {
    }

    public static void callInTransaction(Callable<?> callable)
    {
        try
        {
            DBHelper helper = ModelBase.createDBHelper();
            ConnectionSource cs = helper.getConnectionSource();
            // ORMLite commits when the callable returns and rolls back when it throws; the failure
            // then surfaces as a SQLException, which is logged here.
            TransactionManager.callInTransaction(cs, callable);
        } catch (SQLException e)
        { ExceptionReport.log(e); }
    }
}
