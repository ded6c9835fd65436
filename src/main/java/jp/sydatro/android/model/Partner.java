/*
 * Caches the list of partners in the partner table and marks which ones the user has chosen.
 * loadPartner answers from the table when it has rows and otherwise fetches the list from the
 * server, where loadPartnersFromWeb replaces the whole table with the response before signalling
 * success. findPartnersWithSelected combines the stored partners with Genre.findPartners to set
 * the in-memory selected flag.
 */
package jp.sydatro.android.model;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.database.DBHelper;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.network.SydatroNetworkRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "partner")
public class Partner extends ModelBase
{
    private static final long serialVersionUID = 1L;
    private static final String TAG = Partner.class.getSimpleName();

    @DatabaseField(id = true)
    public String partner_id;

    @DatabaseField
    public String partner_name;

    @DatabaseField
    public String screen_name;

    @DatabaseField
    public String sort_order;

    @DatabaseField
    public String description;

    /**
     * Not a DatabaseField, so it is never stored and only holds a meaningful value after
     * findPartnersWithSelected has set it.
     */
    public boolean selected;

    public Partner()
    { }

    public Partner(JSONObject json)
    {
        super(json);
    }

    public static void loadPartner(Context context, WNEventListener listener)
    {
        List<Partner> partners = findAll();
        if (partners.size() != 0)
        {
            // Success is reported under the name "loadPartner" with no network call; any stored
            // row counts as loaded.
            listener.success("loadPartner", null);
        } else
        {
            loadPartnersFromWeb(context, listener);
        }
    }

    public static void loadPartnersFromWeb(Context context, final WNEventListener listener)
    {
        Map<String, String> parameters = new HashMap<String, String>();
        SydatroNetworkRequest net = SydatroNetworkRequest.getInstance();
        net.get(context, "partners", parameters, new WNEventListener(context, new WNEventListenerInterface()
        {
            @Override
            public void onSuccess(Object obj)
            {
                try
                {
                    JSONObject json = (JSONObject) obj;
                    // The response is expected as {"data": {"partners": [...]}}; a missing key
                    // throws JSONException and reaches the error branch.
                    JSONObject data = json.getJSONObject("data");
                    JSONArray partners_json = data.getJSONArray("partners");

                    // Existing rows are removed before saving, so partners absent from the
                    // response disappear from the table.
                    Partner.deleteAll(Partner.class);

                    for (int i = 0; i < partners_json.length(); i++)
                    {
                        JSONObject partner_json = partners_json.getJSONObject(i);
                        Partner partner = new Partner(partner_json);
                        partner.save();
                    }

                    listener.success("loadPartnersFromWeb", null);

                } catch (JSONException e)
                {
                    // Parse failures are reported with a null message and object, while network
                    // errors pass their message and object straight through.
                    listener.error(null, null);
                    ExceptionReport.log(e);
                }
            }

            @Override
            public void onError(String message, Object obj)
            {
                listener.error(message, obj);
            }
        }));
    }

    public static List<Partner> findAll()
    {
        List<Partner> partners = new ArrayList<Partner>();
        DBHelper helper = Partner.createDBHelper();
        Dao<Partner, String> dao = Partner.getDao(Partner.class, helper);

        try
        {
            QueryBuilder<Partner, String> qb = dao.queryBuilder();
            // Ascending by sort_order, compared as stored text.
            qb.orderBy("sort_order", true);
            partners = dao.query(qb.prepare());
        } catch (SQLException e)
        { ExceptionReport.log(e); } finally
        { helper.close(); }
        return partners;
    }

    public String getImageUri()
    {
        // Builds the image address from GlobalVars.protocol and host; partner_id 3 gives a path
        // ending in partner3.png.
        return String.format("%s://%s/common/images/app/common/partner%s.png",
                GlobalVars.protocol, GlobalVars.host, this.partner_id);
    }

    public static List<Partner> findPartnersWithSelected()
    {
        List<Partner> partners = Partner.findAll();
        List<Genre> genres = Genre.findPartners();

        for (Partner partner : partners)
        {
            partner.selected = false;
            for (Genre genre : genres)
            {
                // A partner is selected when any genre from Genre.findPartners has the same
                // partner_id; the flag is reset to false first so an earlier value never lingers.
                if (partner.partner_id.equals(genre.partner_id))
                {
                    partner.selected = true;
                    break;
                }
            }
        }
        return partners;
    }
}
