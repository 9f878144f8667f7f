/*
 * Plain holder for a category's icon, identifier and display name.
 */
package com.renrimex.models;

public class Category {

    public String icon, categoryID, categoryName;
}
