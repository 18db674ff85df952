/*
 * Collects locations with global bio and trash totals and a last location id. Both methods create
 * the list on demand, so it is never returned as null.
 */
package nl.sydabex.coastwatch.model;

import java.util.ArrayList;

public class LocationSetModel {

    public int lastLocationId;
    public int globalTrashCount, globalBioCount;

    private ArrayList<LocationModel> locationList;

    public void addLocation(LocationModel location) {
        if (locationList == null) {
            locationList = new ArrayList<LocationModel>();
        }
        locationList.add(location);
    }

    /**
     * Returns the live list, so items added through it stay in this set.
     */
    public ArrayList<LocationModel> getLocationList() {
        if (locationList == null) {
            locationList = new ArrayList<LocationModel>();
        }
        return locationList;
    }

}
