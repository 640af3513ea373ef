package com.lorrelix.api.model;

/** Posted when the custom emoji on disk changed (a restore put them back, the maker saved one) or the maker's editor closed: their lists reload. */
public class RefreshCustomEmojiEvent {
}
