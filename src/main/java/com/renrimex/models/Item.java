package com.renrimex.models;

/**
 * One grid cell: itemType 1 puzzle, 2 native ad, 3 ad placeholder, 4 master-app ad;
 * indexInOriginList points into listOfPuzzles (type 1) or the native ads (type 2).
 */
public class Item {

    public int itemType, indexInOriginList;

    public Item(int itemType, int indexInOriginList) {
        this.itemType = itemType;
        this.indexInOriginList = indexInOriginList;
    }
}
