/*
 * Holds an official account's id, name, description and logo URL in table official_account. It can
 * be rebuilt from Intent extras so account details can travel between screens.
 */
package jp.sydatro.android.model.news;

import android.content.Intent;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import jp.sydatro.android.model.ModelBase;

@DatabaseTable(tableName = "official_account")
public class OfficialAccount extends ModelBase {
    private final static String TAG = OfficialAccount.class.getSimpleName();
    private static final long serialVersionUID = 1L;
    @DatabaseField(id = true)
    public Integer id;
    @DatabaseField
    public String name;
    @DatabaseField
    public String description;
    @DatabaseField
    public String logo;

    public OfficialAccount() {
    }

    public OfficialAccount(Intent intent) {
        // id comes from the "tabId" extra and is 0 when that extra is absent; the string fields
        // are null when their extras are missing.
        id = intent.getIntExtra("tabId", 0);
        name = intent.getStringExtra("name");
        description = intent.getStringExtra("description");
        logo = intent.getStringExtra("logoUrl");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getLogoUrl() {
        return logo;
    }
}
