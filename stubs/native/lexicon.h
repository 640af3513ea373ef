/*
 * Stand-in for the app's native input libraries (libfst, libime_common, libime_emoji_search),
 * which can't be had. This header holds the plain word-list code both JNI libraries share; each
 * library keeps its own copy of the state. Text is kept as UTF-16 (jchar), the form Java hands over.
 *
 * Data files (the stand-in's own plain text, UTF-8, one entry a line, fields split by a tab,
 * empty lines and lines starting with '#' skipped):
 *   word list      word<TAB>frequency
 *   word pairs     word<TAB>next word<TAB>frequency
 *   word to emoji  word<TAB>emoji
 */
#ifndef LEXICON_H
#define LEXICON_H

#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <fcntl.h>

typedef struct { jchar *w; int len; long freq; } Entry;
typedef struct { Entry *e; int n, cap; } Lex;

static jchar lower_ch(jchar c) {
    if (c >= 'A' && c <= 'Z') return c + 32;
    if (c >= 0xC0 && c <= 0xDE && c != 0xD7) return c + 32;
    return c;
}

static jchar upper_ch(jchar c) {
    if (c >= 'a' && c <= 'z') return c - 32;
    if (c >= 0xE0 && c <= 0xFE && c != 0xF7) return c - 32;
    return c;
}

static int eq_ci(const jchar *a, int an, const jchar *b, int bn) {
    if (an != bn) return 0;
    for (int i = 0; i < an; i++) if (lower_ch(a[i]) != lower_ch(b[i])) return 0;
    return 1;
}

static int prefix_ci(const jchar *w, int wn, const jchar *p, int pn) {
    return wn >= pn && eq_ci(w, pn, p, pn);
}

static jchar *dup_chars(const jchar *s, int n) {
    jchar *d = malloc(sizeof(jchar) * (n + 1));
    if (n > 0) memcpy(d, s, sizeof(jchar) * n);
    d[n] = 0;
    return d;
}

static int lex_find(const Lex *l, const jchar *w, int n) {
    for (int i = 0; i < l->n; i++) if (eq_ci(l->e[i].w, l->e[i].len, w, n)) return i;
    return -1;
}

/* Adds freq to the word's count, adding the word when it is new. */
static void lex_add(Lex *l, const jchar *w, int n, long freq) {
    if (n <= 0) return;
    int i = lex_find(l, w, n);
    if (i >= 0) { l->e[i].freq += freq; return; }
    if (l->n == l->cap) {
        l->cap = l->cap ? l->cap * 2 : 64;
        l->e = realloc(l->e, sizeof(Entry) * l->cap);
    }
    l->e[l->n].w = dup_chars(w, n);
    l->e[l->n].len = n;
    l->e[l->n].freq = freq;
    l->n++;
}

static int lex_remove(Lex *l, const jchar *w, int n) {
    int i = lex_find(l, w, n);
    if (i < 0) return 0;
    free(l->e[i].w);
    l->e[i] = l->e[--l->n];
    return 1;
}

static void lex_clear(Lex *l) {
    for (int i = 0; i < l->n; i++) free(l->e[i].w);
    free(l->e);
    l->e = NULL;
    l->n = l->cap = 0;
}

/* UTF-8 to UTF-16; returns the number of jchars written to out (room for n jchars). */
static int utf8_to_utf16(const char *s, int n, jchar *out) {
    int o = 0;
    for (int i = 0; i < n;) {
        unsigned char c = (unsigned char) s[i];
        unsigned int cp; int k;
        if (c < 0x80) { cp = c; k = 1; }
        else if ((c & 0xE0) == 0xC0) { cp = c & 0x1F; k = 2; }
        else if ((c & 0xF0) == 0xE0) { cp = c & 0x0F; k = 3; }
        else { cp = c & 0x07; k = 4; }
        for (int j = 1; j < k && i + j < n; j++) cp = (cp << 6) | ((unsigned char) s[i + j] & 0x3F);
        i += k;
        if (cp >= 0x10000) {
            cp -= 0x10000;
            out[o++] = (jchar) (0xD800 + (cp >> 10));
            out[o++] = (jchar) (0xDC00 + (cp & 0x3FF));
        } else {
            out[o++] = (jchar) cp;
        }
    }
    return o;
}

static void write_utf8(FILE *f, const jchar *s, int n) {
    for (int i = 0; i < n; i++) {
        unsigned int cp = s[i];
        if (cp >= 0xD800 && cp < 0xDC00 && i + 1 < n) {
            cp = 0x10000 + ((cp - 0xD800) << 10) + (s[++i] - 0xDC00);
        }
        if (cp < 0x80) fputc(cp, f);
        else if (cp < 0x800) { fputc(0xC0 | (cp >> 6), f); fputc(0x80 | (cp & 0x3F), f); }
        else if (cp < 0x10000) {
            fputc(0xE0 | (cp >> 12), f); fputc(0x80 | ((cp >> 6) & 0x3F), f); fputc(0x80 | (cp & 0x3F), f);
        } else {
            fputc(0xF0 | (cp >> 18), f); fputc(0x80 | ((cp >> 12) & 0x3F), f);
            fputc(0x80 | ((cp >> 6) & 0x3F), f); fputc(0x80 | (cp & 0x3F), f);
        }
    }
}

/* Reads length bytes at offset from an open descriptor (an asset inside the app's package). */
static char *read_fd(int fd, long offset, long length) {
    if (fd < 0 || length < 0) return NULL;
    char *buf = malloc(length + 1);
    long got = 0;
    while (got < length) {
        ssize_t r = pread(fd, buf + got, length - got, offset + got);
        if (r <= 0) { free(buf); return NULL; }
        got += r;
    }
    buf[length] = 0;
    return buf;
}

static char *read_path(const char *path, long *length) {
    FILE *f = path ? fopen(path, "rb") : NULL;
    if (!f) return NULL;
    fseek(f, 0, SEEK_END);
    long n = ftell(f);
    fseek(f, 0, SEEK_SET);
    char *buf = malloc(n + 1);
    if (fread(buf, 1, n, f) != (size_t) n) { fclose(f); free(buf); return NULL; }
    fclose(f);
    buf[n] = 0;
    if (length) *length = n;
    return buf;
}

/*
 * Splits text into lines and tab-separated fields and hands each line's fields (as UTF-16) to
 * the callback. Returns the number of lines handed over.
 */
typedef void (*line_fn)(void *ctx, jchar **fields, int *lens, int count);

static int parse_lines(const char *text, long length, line_fn fn, void *ctx) {
    int lines = 0;
    jchar *buf = malloc(sizeof(jchar) * (length + 1));
    long start = 0;
    while (start < length) {
        long end = start;
        while (end < length && text[end] != '\n') end++;
        long stop = end;
        if (stop > start && text[stop - 1] == '\r') stop--;
        if (stop > start && text[start] != '#') {
            jchar *fields[4]; int lens[4]; int count = 0;
            long fs = start;
            int used = 0;
            for (long i = start; i <= stop && count < 4; i++) {
                if (i == stop || text[i] == '\t') {
                    fields[count] = buf + used;
                    lens[count] = utf8_to_utf16(text + fs, (int) (i - fs), buf + used);
                    used += lens[count] + 1;
                    count++;
                    fs = i + 1;
                }
            }
            fn(ctx, fields, lens, count);
            lines++;
        }
        start = end + 1;
    }
    free(buf);
    return lines;
}

static long field_long(const jchar *s, int n) {
    long v = 0;
    for (int i = 0; i < n && s[i] >= '0' && s[i] <= '9'; i++) v = v * 10 + (s[i] - '0');
    return v;
}

/* word<TAB>frequency (a bare word counts 1) */
static void add_word_line(void *ctx, jchar **f, int *lens, int count) {
    lex_add((Lex *) ctx, f[0], lens[0], count > 1 ? field_long(f[1], lens[1]) : 1);
}

static int lex_load_text(Lex *l, const char *text, long length) {
    if (!text) return 0;
    parse_lines(text, length, add_word_line, l);
    return 1;
}

/* Writes the list as word<TAB>count lines under a header line. */
static int lex_save(const Lex *l, const char *path, const char *header) {
    FILE *f = path ? fopen(path, "wb") : NULL;
    if (!f) return 0;
    fprintf(f, "# %s\n", header);
    for (int i = 0; i < l->n; i++) {
        write_utf8(f, l->e[i].w, l->e[i].len);
        fprintf(f, "\t%ld\n", l->e[i].freq);
    }
    return fclose(f) == 0;
}

static jchar *get_chars(JNIEnv *env, jstring s, int *n) {
    if (!s) { *n = 0; return dup_chars(NULL, 0); }
    *n = (*env)->GetStringLength(env, s);
    jchar *d = malloc(sizeof(jchar) * (*n + 1));
    (*env)->GetStringRegion(env, s, 0, *n, d);
    d[*n] = 0;
    return d;
}

static char *get_utf(JNIEnv *env, jstring s) {
    if (!s) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *d = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return d;
}

#endif
