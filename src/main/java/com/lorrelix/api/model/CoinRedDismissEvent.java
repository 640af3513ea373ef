package com.lorrelix.api.model;

/** The coin red dot was clicked away on one screen: the other screens hide theirs. */
public class CoinRedDismissEvent {
}
