/*
 * Stand-in for libime_emoji_search, the native emoji search behind com.lantarex.ime.
 * EmojiSearchEngine (the real library can't be had). It implements exactly that class's external
 * functions over plain lists (see lexicon.h): emoji_1gram lists emoji with their frequency,
 * emoji_23gram phrases of two or three words with an emoji, emoji.w2e words with an emoji. The
 * typed text (process appends each key) finds the emoji of the words and phrases it matches, exact
 * matches first, then those it begins, each group by the emoji's frequency.
 */
#include "lexicon.h"

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_lantarex_ime_EmojiSearchEngine_##name
#define MAX_QUERY 64
#define MAX_RESULTS 32

typedef struct { jchar *word; int wn; jchar *emoji; int en; } Link;
typedef struct { Link *l; int n, cap; } Links;

static Lex freqs;
static Links words, phrases;
static jchar query[MAX_QUERY]; static int queryLen;
static jchar *results[MAX_RESULTS]; static int resultLen[MAX_RESULTS]; static long resultScore[MAX_RESULTS];
static int resultCount;
static int correctFlag;

static void add_link_line(void *ctx, jchar **f, int *lens, int count) {
    Links *ls = ctx;
    if (count < 2) return;
    if (ls->n == ls->cap) { ls->cap = ls->cap ? ls->cap * 2 : 32; ls->l = realloc(ls->l, sizeof(Link) * ls->cap); }
    Link *k = &ls->l[ls->n++];
    k->word = dup_chars(f[0], lens[0]); k->wn = lens[0];
    k->emoji = dup_chars(f[1], lens[1]); k->en = lens[1];
}

static void links_clear(Links *ls) {
    for (int i = 0; i < ls->n; i++) { free(ls->l[i].word); free(ls->l[i].emoji); }
    free(ls->l); ls->l = NULL; ls->n = ls->cap = 0;
}

static void clear_results(void) {
    for (int i = 0; i < resultCount; i++) free(results[i]);
    resultCount = 0;
}

static void add_result(const jchar *e, int n, long score) {
    for (int i = 0; i < resultCount; i++)
        if (resultLen[i] == n && memcmp(results[i], e, sizeof(jchar) * n) == 0) {
            if (score > resultScore[i]) resultScore[i] = score;
            return;
        }
    if (resultCount >= MAX_RESULTS) return;
    results[resultCount] = dup_chars(e, n); resultLen[resultCount] = n; resultScore[resultCount] = score;
    resultCount++;
}

static void match(const Links *ls) {
    for (int i = 0; i < ls->n; i++) {
        const Link *k = &ls->l[i];
        int f = lex_find(&freqs, k->emoji, k->en);
        long freq = f >= 0 ? freqs.e[f].freq : 0;
        if (eq_ci(k->word, k->wn, query, queryLen)) add_result(k->emoji, k->en, 1000000000L + freq);
        else if (queryLen >= 2 && prefix_ci(k->word, k->wn, query, queryLen)) add_result(k->emoji, k->en, freq);
    }
}

static int load(int kind, const char *text, long n) {
    if (!text) return 0;
    if (kind == 0) lex_load_text(&freqs, text, n);
    else parse_lines(text, n, add_link_line, kind == 1 ? &phrases : &words);
    return 1;
}

static jboolean load_fd(int kind, jint fd, jlong off, jlong size) {
    char *text = read_fd(fd, off, size);
    int ok = load(kind, text, size);
    free(text);
    return ok;
}

static jboolean load_path(int kind, JNIEnv *env, jstring path) {
    char *p = get_utf(env, path); long n = 0;
    char *text = read_path(p, &n);
    int ok = load(kind, text, n);
    free(text); free(p);
    return ok;
}

FN(jboolean, nativeLoadWord2EmojiFd)(JNIEnv *env, jobject o, jint fd, jlong off, jlong size) { return load_fd(2, fd, off, size); }

FN(jboolean, nativePrepareResults)(JNIEnv *env, jobject o) {
    clear_results();
    if (queryLen == 0) return JNI_FALSE;
    match(&words);
    match(&phrases);
    for (int i = 1; i < resultCount; i++) {
        jchar *r = results[i]; int n = resultLen[i]; long s = resultScore[i]; int j = i;
        while (j > 0 && resultScore[j - 1] < s) {
            results[j] = results[j - 1]; resultLen[j] = resultLen[j - 1]; resultScore[j] = resultScore[j - 1]; j--;
        }
        results[j] = r; resultLen[j] = n; resultScore[j] = s;
    }
    return resultCount > 0;
}

FN(jboolean, nativeProcess)(JNIEnv *env, jobject o, jstring key, jobjectArray nbs, jintArray penalty) {
    int n; jchar *k = get_chars(env, key, &n);
    for (int i = 0; i < n && queryLen < MAX_QUERY; i++) query[queryLen++] = k[i];
    free(k);
    return n > 0;
}

FN(jboolean, nativeReset)(JNIEnv *env, jobject o) {
    lex_clear(&freqs); links_clear(&words); links_clear(&phrases);
    queryLen = 0; clear_results();
    return JNI_TRUE;
}

FN(jboolean, nativeBack)(JNIEnv *env, jobject o) {
    if (queryLen == 0) return JNI_FALSE;
    queryLen--;
    return JNI_TRUE;
}

FN(jboolean, nativeClear)(JNIEnv *env, jobject o) { queryLen = 0; clear_results(); return JNI_TRUE; }

FN(jboolean, nativeLoadDict)(JNIEnv *env, jobject o, jstring path) { return load_path(0, env, path); }

FN(jboolean, nativeLoadDictFd)(JNIEnv *env, jobject o, jint fd, jlong off, jlong size) { return load_fd(0, fd, off, size); }

FN(jboolean, nativeLoadNgramDictFd)(JNIEnv *env, jobject o, jint fd, jlong off, jlong size) { return load_fd(1, fd, off, size); }

FN(jboolean, nativeLoadNgramDict)(JNIEnv *env, jobject o, jstring path) { return load_path(1, env, path); }

/* Emoji search keeps no user words: any name loads an empty list. */
FN(jboolean, nativeLoadUserDict)(JNIEnv *env, jobject o, jstring path) { return JNI_TRUE; }

FN(jstring, nativeGetResult)(JNIEnv *env, jobject o, jint i) {
    return i >= 0 && i < resultCount ? (*env)->NewString(env, results[i], resultLen[i]) : NULL;
}

FN(jint, nativeInitEngine)(JNIEnv *env, jobject o) { return 0; }

FN(jint, nativeGetResultsCount)(JNIEnv *env, jobject o) { return resultCount; }

FN(jint, nativeGetState)(JNIEnv *env, jobject o) { return queryLen > 0 ? 0 : -1; }

FN(jint, nativeSetCorrectFlag)(JNIEnv *env, jobject o, jint a, jint b) { correctFlag = a; return 0; }
