/*
 * Plain data for one item: id, owning category id, name, description.
 */
package nl.sydabex.coastwatch.model;

public class ItemModel {

    public int id, categoryId;
    public String name, description;

}
