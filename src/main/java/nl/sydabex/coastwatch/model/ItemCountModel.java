/*
 * Keeps counts for the bio and trash lists in two maps. getMap creates each map on first use and
 * hands it out directly, so callers fill it in place. getCount sums one list, getItemMap merges
 * both, and clearItemCount discards them.
 */
package nl.sydabex.coastwatch.model;

import static nl.sydabex.coastwatch.util.Constant.LIST_BIO;
import static nl.sydabex.coastwatch.util.Constant.LIST_TRASH;

import java.util.HashMap;
import java.util.Map;

public final class ItemCountModel {

    private HashMap<Integer, Integer> mBioCount, mTrashCount;

    /**
     * Returns a new map, so changes to it do not reach the model; bio entries are put last and win
     * when a key is in both lists.
     */
    public HashMap<Integer, Integer> getItemMap() {
        HashMap<Integer, Integer> itemCount = new HashMap<Integer, Integer>();
        if (mTrashCount != null) {
            itemCount.putAll(mTrashCount);
        }
        if (mBioCount != null) {
            itemCount.putAll(mBioCount);
        }
        return itemCount;
    }

    public HashMap<Integer, Integer> getMap(int type) {
        HashMap<Integer, Integer> map = null;
        switch (type) {
            case LIST_BIO:
                if (mBioCount == null) {
                    mBioCount = new HashMap<Integer, Integer>();
                }
                map = mBioCount;
                break;
            case LIST_TRASH:
                if (mTrashCount == null) {
                    mTrashCount = new HashMap<Integer, Integer>();
                }
                map = mTrashCount;
                break;
            default:
                break;
        }
        return map;
    }

    /**
     * The next getMap call recreates each map empty.
     */
    public void clearItemCount() {
        mBioCount = null;
        mTrashCount = null;
    }

    /**
     * type must be LIST_BIO or LIST_TRASH, because getMap returns null for any other value.
     * Example: values 2 and 3 give 5.
     */
    public int getCount(int type) {
        HashMap<Integer, Integer> map = getMap(type);
        int count = 0;
        for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
            count += entry.getValue();
        }
        return count;
    }

}
