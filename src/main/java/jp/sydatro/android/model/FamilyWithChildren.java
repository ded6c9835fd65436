/*
 * Builds a Family from JSON that also has a "children" array, turning each entry into a NewsChild
 * tied to this family's id. A child is marked selected when its user id, parsed as an int, is in
 * selectedUserIds.
 */
package jp.sydatro.android.model;

import java.util.ArrayList;
import java.util.List;

import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.struct.NewsChild;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyWithChildren extends Family {

    private List<NewsChild> children = new ArrayList<>();

    public FamilyWithChildren(JSONObject data, List<Integer> selectedUserIds) {
        super(data);
        // A JSONException stops the loop and is only logged, so the children added before it stay
        // in the list.
        try {
            JSONArray childrenArray = data.getJSONArray("children");
            int count = childrenArray.length();
            for (int i = 0 ; i < count; i++) {
                NewsChild thisChild = new NewsChild(childrenArray.getJSONObject(i), getFamilyId());
                thisChild.setSelected(selectedUserIds.contains(Integer.parseInt(thisChild.getUserId())));
                children.add(thisChild);
            }
        } catch (JSONException e) {
            ExceptionReport.log(e);
        }

    }

    public List<NewsChild> getChildren() {
        return children;
    }
}
