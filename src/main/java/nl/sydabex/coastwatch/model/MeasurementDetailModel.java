/*
 * Holds one measurement's summary fields, its counted items in a list and its categories indexed
 * by category id. Both collections are created on first add.
 */
package nl.sydabex.coastwatch.model;

import android.util.SparseArray;

import java.util.ArrayList;

public class MeasurementDetailModel {

	public long time;
	public String location;
	public int trashCount, bioCount;
	public boolean sent;
	private ArrayList<MeasuredItemModel> measuredItemList;
	private SparseArray<CategoryModel> measuredCategoryList;
	
	public ArrayList<MeasuredItemModel> getMeasuredItemList() {
		if (measuredItemList == null) {
			measuredItemList = new ArrayList<MeasuredItemModel>();
		}
		return measuredItemList;
	}
	
	public void addMeasuredItem(MeasuredItemModel measuredItem) {
		if (measuredItemList == null) {
			measuredItemList = new ArrayList<MeasuredItemModel>();
		}
		measuredItemList.add(measuredItem);
	}
	
	public void addMeasuredCategory(CategoryModel category) {
		if (measuredCategoryList == null) {
			measuredCategoryList = new SparseArray<CategoryModel>();
		}
		// A category whose id is already present replaces the earlier one.
		measuredCategoryList.put(category.id, category);
	}
	
	/**
	 * Returns null for an unknown id. addMeasuredCategory must have run at least once, because the
	 * array is only created there.
	 */
	public CategoryModel getMeasuredCategory(int id) {
		return measuredCategoryList.get(id);
	}
	
}
