package com.lorrelix.api.model;

/** The user's custom emoji changed (made or deleted): the custom emoji page reloads. */
public class RefreshCustomEmojiEvent {
}
