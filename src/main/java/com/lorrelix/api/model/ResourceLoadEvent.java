package com.lorrelix.api.model;

/**
 * Posted on the EventBus once the engine's dictionaries are loaded.
 */
public class ResourceLoadEvent {
}
