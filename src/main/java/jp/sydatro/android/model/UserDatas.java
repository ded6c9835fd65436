/*
 * Groups UserData records by their data_date string in a TreeMap, so dates iterate in ascending
 * string order, and each date maps data_type_id to one record. create builds the map from a query
 * result. getFirstData and getLastData read one record from the earliest and latest dates, while
 * putFirst and putLast add a whole day keyed by the date of any record in it.
 */
package jp.sydatro.android.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class UserDatas extends TreeMap<String, HashMap<String, UserData>>
{
    private static final long serialVersionUID = 1L;
    private static final String TAG = UserDatas.class.getSimpleName();

    /**
     * A later record with the same date and type replaces the earlier one.
     */
    public static UserDatas create(List<UserData> data){
    	UserDatas dataByDate = new UserDatas();
    	
    	for(UserData d : data){
    		HashMap<String,UserData> m;
    		// 日付に対応するHashMapが無ければ作り出す
    		if ((dataByDate.size() == 0) || (dataByDate.get(d.data_date) == null)) {
    			dataByDate.put(d.data_date, new HashMap<String, UserData>());
    		}
    		m = dataByDate.get(d.data_date);
    		m.put(d.data_type_id, d);
    		dataByDate.put(d.data_date, m);
    	}
    	
    	return dataByDate;
    }

    /**
     * Returns any one record of the earliest date; TreeMap.firstKey throws NoSuchElementException
     * on an empty map.
     */
    public UserData getFirstData(){
    	HashMap<String,UserData> datasByDay = this.get(this.firstKey());
    	return datasByDay.get(datasByDay.keySet().iterator().next()); // 任意の項目の日付なので一致している
    }
    
    public UserData getLastData(){
    	HashMap<String,UserData> datasByDay = this.get(this.lastKey());
    	return datasByDay.get(datasByDay.keySet().iterator().next()); // 任意の項目の日付なので一致している
    }
      
    /**
     * An empty day map is ignored; otherwise the day is stored under its records' date, replacing
     * any day already there. putLast does the same.
     */
    public void putFirst(HashMap<String,UserData> datasByDay){
    	UserData data;
    	Iterator<UserData> ite = datasByDay.values().iterator(); // どれか1つ
    	if(ite.hasNext()){
    		data = ite.next();
    	} else {
    		return;
    	}
    	
    	this.put(data.data_date, datasByDay);
    }
    
    public void putLast(HashMap<String,UserData> datasByDay){
    	UserData data;
    	Iterator<UserData> ite = datasByDay.values().iterator(); // どれか1つ
    	if(ite.hasNext()){
    		data = ite.next();
    	} else {
    		return;
    	}
    	
    	this.put(data.data_date, datasByDay);
    }
}
