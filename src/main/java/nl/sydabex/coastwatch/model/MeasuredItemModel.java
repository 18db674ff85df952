package nl.sydabex.coastwatch.model;

/**
 * Plain data for one counted item: name, category id and count.
 */
public class MeasuredItemModel {

    public String name;
    public int categoryId;
    public int count;

}
