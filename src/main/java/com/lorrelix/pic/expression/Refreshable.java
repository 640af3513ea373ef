/*
 * Single callback by which a view is told to reload its contents.
 */
package com.lorrelix.pic.expression;

public interface Refreshable {
    void refresh();
}
