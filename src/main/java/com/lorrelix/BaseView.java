package com.lorrelix;

/** A screen of the MVP pairs, typed by the presenter that drives it. */
public interface BaseView<T> {
}
