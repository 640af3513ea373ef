// Stand-in for BaseRecyclerViewAdapterHelper (com.chad.library, served by no registry here):
// a small working replacement with the members the project calls.
package com.chad.library.adapter.base.entity;

/** A row that names its own view type. */
public interface MultiItemEntity {
    int getItemType();
}
