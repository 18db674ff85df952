/*
 * Describes one measurement and stores counted items and categories split by list type, with each
 * type mapped to its own map. The add methods keep the passed map itself under its type. The
 * getters either merge all types into a fresh map or return one type's stored map, and
 * getMeasuredItemCount totals one type's values.
 */
package nl.sydabex.coastwatch.model;

import java.util.HashMap;
import java.util.Map;

public class MeasurementModel {

    public int id, locationId;
    public boolean anonymous;
    public String name, email;
    public long date;
    public long time;
    public int groupSize = 1;
    public boolean sent;
    /**
     * The outer key is the list type; the values are the maps handed to addMeasuredItemList.
     */
    private HashMap<Integer, HashMap<Integer, Integer>> mMeasuredItemList;
    private HashMap<Integer, HashMap<Integer, Boolean>> mMeasuredCategoryList;

    public void addMeasuredItemList(HashMap<Integer, Integer> itemList, int type) {
        if (mMeasuredItemList == null) {
            mMeasuredItemList = new HashMap<Integer, HashMap<Integer, Integer>>();
        }
        // Adding again for the same type replaces the earlier map.
        mMeasuredItemList.put(type, itemList);
    }

    public void addMeasuredCategoryList(HashMap<Integer, Boolean> categoryList, int type) {
        if (mMeasuredCategoryList == null) {
            mMeasuredCategoryList = new HashMap<Integer, HashMap<Integer, Boolean>>();
        }
        mMeasuredCategoryList.put(type, categoryList);
    }

    /**
     * Needs addMeasuredItemList first, because the outer map is null until then. When a key
     * appears under two types, the one that wins depends on HashMap order.
     */
    public HashMap<Integer, Integer> getMeasuredItemList() {
        HashMap<Integer, Integer> itemList = new HashMap<Integer, Integer>();
        for (Map.Entry<Integer, HashMap<Integer, Integer>> entry : mMeasuredItemList
                .entrySet()) {
            itemList.putAll(entry.getValue());
        }
        return itemList;
    }

    public HashMap<Integer, Boolean> getMeasuredCategoryList() {
        HashMap<Integer, Boolean> categoryList = new HashMap<Integer, Boolean>();
        for (Map.Entry<Integer, HashMap<Integer, Boolean>> entry : mMeasuredCategoryList
                .entrySet()) {
            categoryList.putAll(entry.getValue());
        }
        return categoryList;
    }

    /**
     * The stored map is returned live; a missing type gives a new empty map that is not kept.
     */
    public HashMap<Integer, Integer> getMeasuredItemList(int type) {
        return mMeasuredItemList.containsKey(type) ?
                mMeasuredItemList.get(type) : new HashMap<Integer, Integer>();
    }

    public HashMap<Integer, Boolean> getMeasuredCategoryList(int type) {
        return mMeasuredCategoryList != null && mMeasuredCategoryList.containsKey(type) ?
                mMeasuredCategoryList.get(type) : new HashMap<Integer, Boolean>();
    }

    /**
     * Example: {3=4, 9=1} gives 5; a type with no stored map gives 0.
     */
    public int getMeasuredItemCount(int type) {
        HashMap<Integer, Integer> itemList = getMeasuredItemList(type);
        int count = 0;
        for (Map.Entry<Integer, Integer> entry : itemList.entrySet()) {
            count += entry.getValue();
        }
        return count;
    }
}
