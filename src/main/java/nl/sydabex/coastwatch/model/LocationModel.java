/*
 * Plain data for one location: id, name, coordinate bounds, bio and trash counts, and a string
 * list.
 */
package nl.sydabex.coastwatch.model;

import java.util.ArrayList;
import java.util.List;

public class LocationModel {

	public int id;
	public double latStart, latEnd, lonStart, lonEnd;
	public String name;
	public List<String> myBeach = new ArrayList<String>();
	public int bioCount, trashCount;
	
}
