/*
 * Stand-in for libime_common, the native word engine behind com.lantarex.ime.Engine (the real
 * library can't be had). It implements exactly Engine's native methods over plain word lists
 * (see lexicon.h): prefix completion, a correction one edit away (marked per character in the
 * pattern Engine.getSymbolFlags reads: '.' kept, '*' replaced, '-' added, '+' a typed letter
 * dropped here, '<' '>' swapped), the next word from word pairs after a committed word, the
 * word-to-emoji list, and a user dictionary that learns committed words and is saved to and read
 * from its file. Result 0 while typing is the typed text itself; suggestions follow.
 * "Right" 2 names the user dictionary; other rights name extra word lists loaded from files.
 */
#include "lexicon.h"

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_lantarex_ime_Engine_##name
#define MAX_INPUT 48
#define MAX_RESULTS 24
#define MAX_MORE 8
#define USER_HEADER "user dictionary: word<TAB>count"

typedef struct { jchar *a; int an; jchar *b; int bn; long freq; } Pair;
typedef struct { jchar *w; int len; char pattern[MAX_INPUT * 2 + 2]; int corrected, emoji; long score; } Result;

static Lex mainLex, userLex, moreLex[MAX_MORE];
static char *moreName[MAX_MORE];
static Pair *pairs; static int pairCount, pairCap;
static Pair *emojis; static int emojiCount, emojiCap;
static jchar input[MAX_INPUT]; static int inputLen;
static jchar neighbours[MAX_INPUT][16]; static int neighbourCount[MAX_INPUT];
static jchar history[MAX_INPUT]; static int historyLen;
static jchar slidePath[256]; static int slideLen;
static Result results[MAX_RESULTS]; static int resultCount;
static Lex *listing;
static int upperMode, forceOrigin, correctFlag = 119, languageCode, lstmOn;
static char *indexFileName;
static int keyCount;

static void add_pair_line(void *ctx, jchar **f, int *lens, int count) {
    Pair **list = ctx == &pairs ? &pairs : &emojis;
    int *n = ctx == &pairs ? &pairCount : &emojiCount, *cap = ctx == &pairs ? &pairCap : &emojiCap;
    if (count < 2) return;
    if (*n == *cap) { *cap = *cap ? *cap * 2 : 32; *list = realloc(*list, sizeof(Pair) * *cap); }
    Pair *p = &(*list)[(*n)++];
    p->a = dup_chars(f[0], lens[0]); p->an = lens[0];
    p->b = dup_chars(f[1], lens[1]); p->bn = lens[1];
    p->freq = count > 2 ? field_long(f[2], lens[2]) : 1;
}

static void pairs_clear(Pair **list, int *n) {
    for (int i = 0; i < *n; i++) { free((*list)[i].a); free((*list)[i].b); }
    *n = 0;
}

static void clear_results(void) {
    for (int i = 0; i < resultCount; i++) free(results[i].w);
    resultCount = 0;
}

static int find_result(const jchar *w, int n) {
    for (int i = 0; i < resultCount; i++) if (eq_ci(results[i].w, results[i].len, w, n)) return i;
    return -1;
}

static Result *add_result(const jchar *w, int n, long score) {
    if (resultCount >= MAX_RESULTS || n <= 0 || find_result(w, n) >= 0) return NULL;
    Result *r = &results[resultCount++];
    r->w = dup_chars(w, n); r->len = n; r->score = score;
    r->pattern[0] = 0; r->corrected = r->emoji = 0;
    return r;
}

static Lex *more_dict(const char *name, int create) {
    if (name && strcmp(name, "2") == 0) return &userLex;
    for (int i = 0; i < MAX_MORE; i++) if (moreName[i] && name && strcmp(moreName[i], name) == 0) return &moreLex[i];
    if (!create || !name) return NULL;
    for (int i = 0; i < MAX_MORE; i++) if (!moreName[i]) { moreName[i] = strdup(name); return &moreLex[i]; }
    return NULL;
}

/* A word's weight: learned words come first, then the dictionary's frequency. */
static long word_score(const jchar *w, int n, long freq) {
    int u = lex_find(&userLex, w, n);
    return freq + (u >= 0 ? userLex.e[u].freq * 100000L : 0);
}

static int is_known(const jchar *w, int n) {
    if (lex_find(&mainLex, w, n) >= 0 || lex_find(&userLex, w, n) >= 0) return 1;
    for (int i = 0; i < MAX_MORE; i++) if (moreName[i] && lex_find(&moreLex[i], w, n) >= 0) return 1;
    return 0;
}

static int is_neighbour(int pos, jchar c) {
    for (int i = 0; i < neighbourCount[pos]; i++) if (lower_ch(neighbours[pos][i]) == lower_ch(c)) return 1;
    return 0;
}

/* One edit from the typed text to word w; fills the pattern (one mark per character of w, '+'
 * before the character where a typed letter was dropped). Returns 0 when w is further away. */
static int one_edit(const jchar *w, int wn, char *pattern, long *bonus) {
    const jchar *t = input; int tn = inputLen;
    int i = 0;
    while (i < tn && i < wn && lower_ch(t[i]) == lower_ch(w[i])) i++;
    *bonus = 1;
    memset(pattern, '.', wn); pattern[wn] = 0;
    if (wn == tn) {
        if (i == tn) return 0;
        if (eq_ci(t + i + 1, tn - i - 1, w + i + 1, wn - i - 1)) {
            pattern[i] = '*';
            if (is_neighbour(i, w[i])) *bonus = 4;
            return 1;
        }
        if (i + 1 < tn && lower_ch(t[i]) == lower_ch(w[i + 1]) && lower_ch(t[i + 1]) == lower_ch(w[i])
                && eq_ci(t + i + 2, tn - i - 2, w + i + 2, wn - i - 2)) {
            pattern[i] = '<'; pattern[i + 1] = '>';
            return 1;
        }
        return 0;
    }
    if (wn == tn + 1 && eq_ci(t + i, tn - i, w + i + 1, wn - i - 1)) {
        pattern[i] = '-';
        return 1;
    }
    if (wn == tn - 1 && eq_ci(t + i + 1, tn - i - 1, w + i, wn - i)) {
        if (wn < 2) return 1;
        int at = i < 1 ? 1 : (i > wn - 1 ? wn - 1 : i);
        memmove(pattern + at + 1, pattern + at, wn - at + 1);
        pattern[at] = '+';
        return 1;
    }
    return 0;
}

static void apply_case(Result *r) {
    if (upperMode == 0) return;
    for (int i = 0; i < r->len; i++) if (upperMode == 2 || i == 0) r->w[i] = upper_ch(r->w[i]);
}

/* Sorts results[from..] by score, highest first. */
static void sort_results(int from) {
    for (int i = from + 1; i < resultCount; i++) {
        Result r = results[i]; int j = i;
        while (j > from && results[j - 1].score < r.score) { results[j] = results[j - 1]; j--; }
        results[j] = r;
    }
}

static void collect(const Lex *l, int completions, int known) {
    char pattern[MAX_INPUT * 2 + 2];
    for (int i = 0; i < l->n; i++) {
        const Entry *e = &l->e[i];
        if (completions) {
            if (e->len > inputLen && prefix_ci(e->w, e->len, input, inputLen))
                add_result(e->w, e->len, word_score(e->w, e->len, e->freq));
        } else if (!known && inputLen >= 2 && e->len < MAX_INPUT * 2 && abs(e->len - inputLen) <= 1
                && !prefix_ci(e->w, e->len, input, inputLen)) {
            long bonus;
            if (one_edit(e->w, e->len, pattern, &bonus)) {
                Result *r = add_result(e->w, e->len, word_score(e->w, e->len, e->freq) * bonus);
                if (r) { r->corrected = 1; strcpy(r->pattern, pattern); }
            }
        }
    }
}

static void add_emoji_for(const jchar *w, int n) {
    for (int i = 0; i < emojiCount; i++) {
        if (eq_ci(emojis[i].a, emojis[i].an, w, n)) {
            Result *r = add_result(emojis[i].b, emojis[i].bn, 0);
            if (r) r->emoji = 1;
        }
    }
}

static int prepare(void) {
    clear_results();
    if (inputLen == 0) {
        for (int i = 0; i < pairCount && historyLen > 0; i++)
            if (eq_ci(pairs[i].a, pairs[i].an, history, historyLen))
                add_result(pairs[i].b, pairs[i].bn, word_score(pairs[i].b, pairs[i].bn, pairs[i].freq));
        sort_results(0);
        for (int i = 0; i < resultCount; i++) apply_case(&results[i]);
        return 1;
    }
    add_result(input, inputLen, 0);
    int known = is_known(input, inputLen) || forceOrigin || correctFlag == 0;
    const Lex *lists[2 + MAX_MORE] = { &mainLex, &userLex };
    int lc = 2;
    for (int i = 0; i < MAX_MORE; i++) if (moreName[i]) lists[lc++] = &moreLex[i];
    for (int i = 0; i < lc; i++) collect(lists[i], 0, known);
    sort_results(1);
    int corrections = resultCount;
    for (int i = 0; i < lc; i++) collect(lists[i], 1, known);
    sort_results(corrections);
    /* words going on from the typed letters lead; corrections lead only when there are none */
    if (resultCount > corrections && corrections > 1) {
        Result moved[MAX_RESULTS]; int mn = corrections - 1;
        memcpy(moved, results + 1, sizeof(Result) * mn);
        memmove(results + 1, results + corrections, sizeof(Result) * (resultCount - corrections));
        memcpy(results + resultCount - mn, moved, sizeof(Result) * mn);
    }
    for (int i = 1; i < resultCount; i++) apply_case(&results[i]);
    add_emoji_for(input, inputLen);
    if (resultCount > 1) add_emoji_for(results[1].w, results[1].len);
    return 1;
}

static void learn(const jchar *w, int n) {
    int letters = 0;
    for (int i = 0; i < n; i++) if (w[i] > ' ' && !(w[i] >= '0' && w[i] <= '9')) letters++;
    if (letters == 0 || n >= MAX_INPUT) return;
    lex_add(&userLex, w, n, 1);
}

static void commit(const jchar *w, int n) {
    learn(w, n);
    historyLen = n < MAX_INPUT ? n : MAX_INPUT;
    memcpy(history, w, sizeof(jchar) * historyLen);
    inputLen = 0;
}

static jstring to_jstring(JNIEnv *env, const jchar *w, int n) {
    return (*env)->NewString(env, w, n);
}

/* A load replaces the list of its kind. */
static int load_text(int kind, const char *text, long length) {
    if (!text) return 0;
    if (kind == 0) { lex_clear(&mainLex); pairs_clear(&emojis, &emojiCount); } /* a new language */
    else if (kind == 1) pairs_clear(&pairs, &pairCount);
    else pairs_clear(&emojis, &emojiCount);
    if (kind == 0) lex_load_text(&mainLex, text, length);
    else if (kind == 1) parse_lines(text, length, add_pair_line, &pairs);
    else parse_lines(text, length, add_pair_line, &emojis);
    return 1;
}

static jboolean load_fd(int kind, jint fd, jlong offset, jlong size) {
    char *text = read_fd(fd, offset, size);
    int ok = load_text(kind, text, size);
    free(text);
    return ok && (kind != 0 || mainLex.n > 0);
}

static jboolean load_path(int kind, JNIEnv *env, jstring path) {
    char *p = get_utf(env, path); long n = 0;
    char *text = read_path(p, &n);
    int ok = load_text(kind, text, n);
    free(text); free(p);
    return ok && (kind != 0 || mainLex.n > 0);
}

/* Merges each old word list file into the new file at the same index; returns the words moved. */
static int convert(JNIEnv *env, jobjectArray olds, jobjectArray news) {
    int moved = 0, n = olds ? (*env)->GetArrayLength(env, olds) : 0;
    for (int i = 0; i < n && news && i < (*env)->GetArrayLength(env, news); i++) {
        char *op = get_utf(env, (*env)->GetObjectArrayElement(env, olds, i));
        char *np = get_utf(env, (*env)->GetObjectArrayElement(env, news, i));
        Lex merged = {0};
        long len = 0;
        char *text = read_path(np, &len);
        lex_load_text(&merged, text, len); free(text);
        text = read_path(op, &len);
        if (text) {
            int before = merged.n;
            lex_load_text(&merged, text, len);
            moved += merged.n - before;
            lex_save(&merged, np, USER_HEADER);
            free(text);
        }
        lex_clear(&merged); free(op); free(np);
    }
    return moved;
}

FN(jint, nativeInitEngine)(JNIEnv *env, jclass c) { return 0; }

FN(jboolean, nativeSetForceOrigin)(JNIEnv *env, jclass c, jboolean on) { forceOrigin = on; return JNI_TRUE; }

FN(jstring, nativeGetOriginWord)(JNIEnv *env, jclass c) { return to_jstring(env, input, inputLen); }

FN(jboolean, nativeIsOriginInputValid)(JNIEnv *env, jclass c) { return inputLen > 0 && is_known(input, inputLen); }

FN(void, nativeSetDictIndexFileName)(JNIEnv *env, jclass c, jstring name) {
    free(indexFileName); indexFileName = get_utf(env, name);
}

FN(jint, nativeConvertUserDict)(JNIEnv *env, jclass c, jstring dict, jobjectArray olds, jobjectArray news, jstring lang) {
    return convert(env, olds, news);
}

FN(jint, nativeConvertUserDictFd)(JNIEnv *env, jclass c, jint fd, jlong off, jlong len, jstring index,
        jobjectArray olds, jobjectArray news, jstring lang) {
    return convert(env, olds, news);
}

FN(jint, nativeSetLanguageCode)(JNIEnv *env, jclass c, jint code) { languageCode = code; return 0; }

FN(jint, nativeSetCorrectFlag)(JNIEnv *env, jclass c, jint a, jint b) { correctFlag = a; return 0; }

FN(jboolean, nativeLoadDict)(JNIEnv *env, jclass c, jstring path) { return load_path(0, env, path); }

FN(jboolean, nativeLoadDictFd)(JNIEnv *env, jclass c, jint fd, jlong off, jlong size) { return load_fd(0, fd, off, size); }

FN(jboolean, nativeLoadNgramDict)(JNIEnv *env, jclass c, jstring path) { return load_path(1, env, path); }

FN(jboolean, nativeLoadNgramDictFd)(JNIEnv *env, jclass c, jint fd, jlong off, jlong size) { return load_fd(1, fd, off, size); }

FN(jboolean, nativeLoadUserDict)(JNIEnv *env, jclass c, jstring path) {
    char *p = get_utf(env, path); long n = 0;
    char *text = read_path(p, &n);
    lex_clear(&userLex);
    int ok = lex_load_text(&userLex, text, n);
    free(text); free(p);
    return ok;
}

FN(jboolean, nativeLoadWord2EmojiFd)(JNIEnv *env, jclass c, jint fd, jlong off, jlong size) { return load_fd(2, fd, off, size); }

/* No language models ship with the stand-in. */
FN(jint, nativeLoadLSTMModel)(JNIEnv *env, jclass c, jstring a, jstring b) { return -1; }

FN(jboolean, nativeLoadLSTMCandidateResources)(JNIEnv *env, jclass c, jstring a, jstring b) { return JNI_FALSE; }

FN(jboolean, nativeLoadBPEModel)(JNIEnv *env, jclass c, jstring a) { return JNI_FALSE; }

/* Rewrites a user dictionary file lacking the header line; -1 when it can't be read. */
FN(jint, nativeCheckAndUpdateUserDictSymbol)(JNIEnv *env, jclass c, jstring path) {
    char *p = get_utf(env, path); long n = 0;
    char *text = read_path(p, &n);
    int r = 0;
    if (text && strncmp(text, "# ", 2) != 0) {
        Lex l = {0};
        lex_load_text(&l, text, n);
        r = lex_save(&l, p, USER_HEADER) ? 1 : -1;
        lex_clear(&l);
    }
    free(text); free(p);
    return r;
}

FN(jboolean, nativeSaveUserDict)(JNIEnv *env, jclass c, jstring path) {
    char *p = get_utf(env, path);
    int ok = lex_save(&userLex, p, USER_HEADER);
    free(p);
    return ok;
}

/* Keeps the 2000 most used words. */
FN(jboolean, nativeSaveUserDictWithCut)(JNIEnv *env, jclass c, jstring path) {
    Lex keep = {0};
    for (int i = 0; i < userLex.n; i++) {
        int rank = 0;
        for (int j = 0; j < userLex.n; j++) if (userLex.e[j].freq > userLex.e[i].freq) rank++;
        if (rank < 2000) lex_add(&keep, userLex.e[i].w, userLex.e[i].len, userLex.e[i].freq);
    }
    char *p = get_utf(env, path);
    int ok = lex_save(&keep, p, USER_HEADER);
    free(p); lex_clear(&keep);
    return ok;
}

/* 0 when the file is a readable word list, else -1. */
FN(jint, nativeCheckAndUpdateMoreDictSymbol)(JNIEnv *env, jclass c, jstring path, jstring name, jint symbol) {
    char *p = get_utf(env, path); long n = 0;
    char *text = read_path(p, &n);
    int r = text && strlen(text) == (size_t) n ? 0 : -1;
    free(text); free(p);
    return r;
}

FN(jboolean, nativeLoadMoreDict)(JNIEnv *env, jclass c, jstring path, jstring name, jint symbol) {
    char *p = get_utf(env, path), *nm = get_utf(env, name); long n = 0;
    char *text = read_path(p, &n);
    Lex *l = more_dict(nm, 1);
    int ok = l && lex_load_text(l, text, n);
    free(text); free(p); free(nm);
    return ok;
}

FN(jboolean, nativeSaveMoreDict)(JNIEnv *env, jclass c, jstring path, jstring name) {
    char *p = get_utf(env, path), *nm = get_utf(env, name);
    Lex *l = more_dict(nm, 0);
    int ok = l && lex_save(l, p, "word list: word<TAB>count");
    free(p); free(nm);
    return ok;
}

FN(jboolean, nativeSetKeyboardPoints)(JNIEnv *env, jclass c, jobjectArray ids, jintArray xs, jdoubleArray ys) {
    keyCount = ids ? (*env)->GetArrayLength(env, ids) : 0;
    return JNI_TRUE;
}

FN(jboolean, nativeClear)(JNIEnv *env, jclass c) { inputLen = 0; slideLen = 0; clear_results(); return JNI_TRUE; }

/* Unloads every list (the user dictionary is saved by the caller first). */
FN(jboolean, nativeReset)(JNIEnv *env, jclass c) {
    lex_clear(&mainLex); lex_clear(&userLex);
    for (int i = 0; i < MAX_MORE; i++) { lex_clear(&moreLex[i]); free(moreName[i]); moreName[i] = NULL; }
    pairs_clear(&pairs, &pairCount); pairs_clear(&emojis, &emojiCount);
    inputLen = historyLen = slideLen = 0; listing = NULL;
    clear_results();
    return JNI_TRUE;
}

FN(jboolean, nativeDeepClear)(JNIEnv *env, jclass c) { inputLen = historyLen = slideLen = 0; clear_results(); return JNI_TRUE; }

FN(void, nativeSetKeyboardUpperCase)(JNIEnv *env, jclass c, jint mode) { upperMode = mode; }

FN(jboolean, nativeChoose)(JNIEnv *env, jclass c, jint index) {
    if (index < 0 || index >= resultCount) return JNI_FALSE;
    Result *r = &results[index];
    if (r->emoji) { inputLen = 0; return JNI_TRUE; }
    jchar w[MAX_INPUT * 2]; int n = r->len < MAX_INPUT * 2 ? r->len : MAX_INPUT * 2;
    memcpy(w, r->w, sizeof(jchar) * n);
    commit(w, n);
    return JNI_TRUE;
}

FN(jboolean, nativePrepareResults)(JNIEnv *env, jclass c) { return prepare(); }

FN(jboolean, nativeBack)(JNIEnv *env, jclass c) {
    if (inputLen == 0) return JNI_FALSE;
    inputLen--;
    return JNI_TRUE;
}

FN(jboolean, nativeProcess)(JNIEnv *env, jclass c, jstring code, jobjectArray nbs, jintArray weights) {
    int n; jchar *k = get_chars(env, code, &n);
    for (int i = 0; i < n && inputLen < MAX_INPUT; i++) {
        input[inputLen] = k[i];
        neighbourCount[inputLen] = 0;
        int m = nbs ? (*env)->GetArrayLength(env, nbs) : 0;
        for (int j = 0; j < m && j < 16; j++) {
            jstring s = (*env)->GetObjectArrayElement(env, nbs, j);
            if (s && (*env)->GetStringLength(env, s) > 0)
                (*env)->GetStringRegion(env, s, 0, 1, &neighbours[inputLen][neighbourCount[inputLen]++]);
            if (s) (*env)->DeleteLocalRef(env, s);
        }
        inputLen++;
    }
    free(k);
    return n > 0;
}

/* A glide: the first key, then the keys passed on the way. */
FN(jboolean, nativeSlideProcess)(JNIEnv *env, jclass c, jstring code, jobjectArray nbs, jintArray weights) {
    int n; jchar *k = get_chars(env, code, &n);
    slideLen = 0;
    if (n > 0) slidePath[slideLen++] = k[0];
    int m = nbs ? (*env)->GetArrayLength(env, nbs) : 0;
    for (int j = 0; j < m && slideLen < 256; j++) {
        jstring s = (*env)->GetObjectArrayElement(env, nbs, j);
        if (s && (*env)->GetStringLength(env, s) > 0) (*env)->GetStringRegion(env, s, 0, 1, &slidePath[slideLen++]);
        if (s) (*env)->DeleteLocalRef(env, s);
    }
    free(k);
    return slideLen > 0;
}

FN(void, nativeInterruptSearching)(JNIEnv *env, jclass c) { }

/* Words starting at the glide's first key, ending at its last, with their letters along it. */
FN(jboolean, nativePrepareSlideResults)(JNIEnv *env, jclass c) {
    clear_results();
    if (slideLen == 0) return JNI_FALSE;
    for (int i = 0; i < mainLex.n; i++) {
        Entry *e = &mainLex.e[i];
        if (e->len < 2 || lower_ch(e->w[0]) != lower_ch(slidePath[0])
                || lower_ch(e->w[e->len - 1]) != lower_ch(slidePath[slideLen - 1])) continue;
        int p = 0;
        for (int j = 0; j < e->len && p < slideLen; j++) {
            while (p < slideLen && lower_ch(slidePath[p]) != lower_ch(e->w[j])) p++;
        }
        if (p < slideLen) add_result(e->w, e->len, word_score(e->w, e->len, e->freq));
    }
    sort_results(0);
    return resultCount > 0;
}

FN(jstring, nativeGetResult)(JNIEnv *env, jclass c, jint i) {
    return i >= 0 && i < resultCount ? to_jstring(env, results[i].w, results[i].len) : NULL;
}

FN(jstring, nativeGetResultCorrection)(JNIEnv *env, jclass c, jint i) {
    return (*env)->NewStringUTF(env, i >= 0 && i < resultCount ? results[i].pattern : "");
}

FN(jint, nativeGetResultsCount)(JNIEnv *env, jclass c) { return resultCount; }

/* -1 nothing typed, 0 typing a word */
FN(jint, nativeGetState)(JNIEnv *env, jclass c) { return inputLen > 0 ? 0 : -1; }

FN(jboolean, nativeIsNthResultCorrected)(JNIEnv *env, jclass c, jint i) { return i >= 0 && i < resultCount && results[i].corrected; }

FN(jboolean, nativeIsInputWord)(JNIEnv *env, jclass c) { return inputLen > 0; }

FN(jboolean, nativeSetLstmOn)(JNIEnv *env, jclass c, jboolean on) { lstmOn = on; return JNI_TRUE; }

FN(jboolean, nativeIsNthResultEmoji)(JNIEnv *env, jclass c, jint i) { return i >= 0 && i < resultCount && results[i].emoji; }

FN(jboolean, nativeAddHistory)(JNIEnv *env, jclass c, jstring word) {
    int n; jchar *w = get_chars(env, word, &n);
    while (n > 0 && w[n - 1] == ' ') n--;
    if (n > 0) commit(w, n);
    free(w);
    return n > 0;
}

FN(jboolean, nativeClearHistory)(JNIEnv *env, jclass c) { historyLen = 0; return JNI_TRUE; }

FN(jint, nativeGetMoreDictWords)(JNIEnv *env, jclass c, jstring right) {
    char *r = get_utf(env, right);
    listing = more_dict(r, 0);
    free(r);
    return listing ? listing->n : 0;
}

FN(jboolean, nativeDeleteUserWord)(JNIEnv *env, jclass c, jstring word, jstring right) {
    char *r = get_utf(env, right); int n; jchar *w = get_chars(env, word, &n);
    Lex *l = more_dict(r, 0);
    int ok = l && lex_remove(l, w, n);
    free(r); free(w);
    return ok;
}

FN(jstring, nativeGetMoreDictWord)(JNIEnv *env, jclass c, jint i) {
    return listing && i >= 0 && i < listing->n ? to_jstring(env, listing->e[i].w, listing->e[i].len) : NULL;
}

/* A key is valid when its letter occurs in a loaded word list. */
static int code_valid(jchar k) {
    const Lex *lists[] = { &mainLex, &userLex };
    for (int l = 0; l < 2; l++)
        for (int i = 0; i < lists[l]->n; i++)
            for (int j = 0; j < lists[l]->e[i].len; j++) if (lower_ch(lists[l]->e[i].w[j]) == lower_ch(k)) return 1;
    return 0;
}

FN(jboolean, nativeIsCodeValid)(JNIEnv *env, jclass c, jstring code) {
    int n; jchar *k = get_chars(env, code, &n);
    int ok = n > 0 && code_valid(k[0]);
    free(k);
    return ok;
}

FN(jstring, nativeGetValidCodes)(JNIEnv *env, jclass c) {
    jchar codes[512]; int n = 0;
    for (int i = 0; i < mainLex.n; i++)
        for (int j = 0; j < mainLex.e[i].len && n < 512; j++) {
            jchar k = lower_ch(mainLex.e[i].w[j]); int seen = 0;
            for (int m = 0; m < n; m++) if (codes[m] == k) seen = 1;
            if (!seen) codes[n++] = k;
        }
    return to_jstring(env, codes, n);
}

FN(jboolean, nativeAddUserWord)(JNIEnv *env, jclass c, jstring word, jstring right) {
    char *r = get_utf(env, right); int n; jchar *w = get_chars(env, word, &n);
    Lex *l = more_dict(r, 1);
    if (l && n > 0) lex_add(l, w, n, 1);
    free(r); free(w);
    return l && n > 0;
}

FN(jboolean, nativeAddCustomWordFromCandidate)(JNIEnv *env, jclass c, jint index, jstring right) {
    if (index < 0 || index >= resultCount) return JNI_FALSE;
    char *r = get_utf(env, right);
    Lex *l = more_dict(r, 1);
    if (l) lex_add(l, results[index].w, results[index].len, 1);
    free(r);
    return l != NULL;
}
