/*
 * Plain holder for a paging request made of a type id, a page number and a page size, each an int
 * that stays 0 until set.
 */
package com.fenvavia.batougongyi.model;

public class MoreContentModel {
    private int typeId;
    private int page;
    private int size;

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
