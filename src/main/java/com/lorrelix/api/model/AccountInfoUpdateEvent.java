package com.lorrelix.api.model;

/** The stored task account (coins, name, VIP time) changed. */
public class AccountInfoUpdateEvent {
}
