/*
 * Stand-in for libfst, the native library that Engine and EmojiSearchEngine load before their
 * own (the real one can't be had). The word lists of this stand-in are plain text (lexicon.h),
 * so there is nothing for it to hold: it only has to exist under its name.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) { return JNI_VERSION_1_6; }
