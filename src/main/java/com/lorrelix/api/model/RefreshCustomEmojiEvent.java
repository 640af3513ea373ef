package com.lorrelix.api.model;

/** Posted when the custom emoji on disk changed (a restore put them back): their lists reload. */
public class RefreshCustomEmojiEvent {
}
