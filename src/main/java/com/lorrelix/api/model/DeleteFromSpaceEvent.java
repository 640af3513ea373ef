package com.lorrelix.api.model;

/** Skins were deleted in the storage manager. */
public class DeleteFromSpaceEvent {
}
