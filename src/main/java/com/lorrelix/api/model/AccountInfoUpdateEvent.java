package com.lorrelix.api.model;

/** The coin account (balance, VIP state) was reloaded from the server. */
public class AccountInfoUpdateEvent {
}
