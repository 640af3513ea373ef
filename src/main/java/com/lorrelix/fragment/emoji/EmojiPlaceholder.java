/*
 * Declares an empty public class with no fields or methods.
 */
package com.lorrelix.fragment.emoji;

public class EmojiPlaceholder {
}
