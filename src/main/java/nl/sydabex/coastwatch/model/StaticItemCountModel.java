/*
 * Does the same bio and trash counting as ItemCountModel, but keeps it in static fields, so every
 * caller in the process shares one pair of maps until clearItemCount drops them. getMap creates a
 * list's map on first use and returns it live. getItemMap merges copies, with bio overriding trash
 * on shared keys.
 */
package nl.sydabex.coastwatch.model;

import static nl.sydabex.coastwatch.util.Constant.LIST_BIO;
import static nl.sydabex.coastwatch.util.Constant.LIST_TRASH;

import java.util.HashMap;
import java.util.Map;

public final class StaticItemCountModel {

    private static HashMap<Integer, Integer> sBioCount, sTrashCount;

    public static HashMap<Integer, Integer> getItemMap() {
        HashMap<Integer, Integer> itemCount = new HashMap<Integer, Integer>();
        if (sTrashCount != null) {
            itemCount.putAll(sTrashCount);
        }
        if (sBioCount != null) {
            itemCount.putAll(sBioCount);
        }
        return itemCount;
    }

    public static HashMap<Integer, Integer> getMap(int type) {
        HashMap<Integer, Integer> map = null;
        switch (type) {
            case LIST_BIO:
                if (sBioCount == null) {
                    sBioCount = new HashMap<Integer, Integer>();
                }
                map = sBioCount;
                break;
            case LIST_TRASH:
                if (sTrashCount == null) {
                    sTrashCount = new HashMap<Integer, Integer>();
                }
                map = sTrashCount;
                break;
            default:
                break;
        }
        return map;
    }

    public static void clearItemCount() {
        sBioCount = null;
        sTrashCount = null;
    }

    /**
     * Sums the chosen list, and an empty or new list gives 0. A type other than LIST_BIO or
     * LIST_TRASH gets null from getMap. Example: {4=1, 8=6} gives 7.
     */
    public static int getCount(int type) {
        HashMap<Integer, Integer> map = getMap(type);
        int count = 0;
        for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
            count += entry.getValue();
        }
        return count;
    }

}
