/*
 * Plain data for one category: id, name, list type and count.
 */
package nl.sydabex.coastwatch.model;

public class CategoryModel {

    public int id;
    public String name;
    public int listType;
    public int count;

}
