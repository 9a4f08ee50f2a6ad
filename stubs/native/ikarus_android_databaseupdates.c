/*
 * Stand-in for the native library "ikarus_android_databaseupdates" (loaded by IkarusDatabaseUpdater),
 * which is not to be had here. It implements exactly the native methods of the database update
 * classes, MainFileUrl and the two id setters, on the project's virus database format:
 *
 *   line 1: VDB <version> <YYYY-MM-DD> <HH:MM>
 *   then:   "#" comments, empty lines, and signatures "<kind>\t<pattern>\t<name>\t<type>"
 *
 * Diff format (androidvdb<new>-<old>.diff), plain text, one item a line:
 *
 *   VDBDIFF <old version> <new version>
 *   VDB <new version> <YYYY-MM-DD> <HH:MM>      the header line of the new database
 *   -<line>                                    a line of the old database that goes
 *   +<line>                                    a line that comes (appended in diff order)
 *   END <number of - and + lines>
 *
 * Nothing may follow END. Patching keeps the old lines that no "-" line names in their order,
 * puts the new header first and the "+" lines last; it fails when the old database is not of the
 * diff's old version or a "-" line names a line the old database does not hold.
 *
 * URL parameters A and B are the device id and the Android id last given to the id setters
 * (null until set).
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    char **items;
    size_t count;
} lines_t;

static void free_lines(lines_t *lines) {
    for (size_t i = 0; i < lines->count; i++) {
        free(lines->items[i]);
    }
    free(lines->items);
    lines->items = NULL;
    lines->count = 0;
}

/* Reads a whole text file into lines without their line ends. Returns 0 on failure. */
static int read_lines(const char *path, lines_t *lines) {
    FILE *f = fopen(path, "r");
    if (f == NULL) {
        return 0;
    }
    lines->items = NULL;
    lines->count = 0;
    size_t capacity = 0;
    char *line = NULL;
    size_t size = 0;
    ssize_t length;
    while ((length = getline(&line, &size, f)) != -1) {
        while (length > 0 && (line[length - 1] == '\n' || line[length - 1] == '\r')) {
            line[--length] = '\0';
        }
        if (lines->count == capacity) {
            capacity = capacity ? capacity * 2 : 64;
            char **grown = realloc(lines->items, capacity * sizeof(char *));
            if (grown == NULL) {
                free(line);
                fclose(f);
                free_lines(lines);
                return 0;
            }
            lines->items = grown;
        }
        lines->items[lines->count++] = strdup(line);
    }
    free(line);
    fclose(f);
    return 1;
}

typedef struct {
    int version, year, month, day, hour, minute;
} header_t;

/* Parses "VDB <version> <YYYY-MM-DD> <HH:MM>". Returns 0 when the line is not such a header. */
static int parse_header(const char *line, header_t *h) {
    int end = -1;
    if (sscanf(line, "VDB %d %4d-%2d-%2d %2d:%2d%n", &h->version, &h->year, &h->month, &h->day,
               &h->hour, &h->minute, &end) != 6 || end < 0 || line[end] != '\0') {
        return 0;
    }
    return h->version >= 0 && h->month >= 1 && h->month <= 12 && h->day >= 1 && h->day <= 31
           && h->hour >= 0 && h->hour <= 23 && h->minute >= 0 && h->minute <= 59;
}

/* Reads the header line of the database file at the Java path. */
static int read_header(JNIEnv *env, jstring path, header_t *h) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(p, "r");
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (f == NULL) {
        return 0;
    }
    char line[256];
    int ok = fgets(line, sizeof line, f) != NULL;
    fclose(f);
    if (!ok) {
        return 0;
    }
    line[strcspn(line, "\r\n")] = '\0';
    return parse_header(line, h);
}

/* Checks the diff's form and that it leads from old_version to new_version. */
static int valid_diff(const lines_t *diff, int old_version, int new_version) {
    int from, to, end = -1;
    header_t h;
    if (diff->count < 3
        || sscanf(diff->items[0], "VDBDIFF %d %d%n", &from, &to, &end) != 2 || end < 0
        || diff->items[0][end] != '\0' || from != old_version || to != new_version
        || !parse_header(diff->items[1], &h) || h.version != new_version) {
        return 0;
    }
    size_t last = diff->count - 1;
    for (size_t i = 2; i < last; i++) {
        if (diff->items[i][0] != '-' && diff->items[i][0] != '+') {
            return 0;
        }
    }
    unsigned long changes;
    end = -1;
    return sscanf(diff->items[last], "END %lu%n", &changes, &end) == 1 && end >= 0
           && diff->items[last][end] == '\0' && changes == last - 2;
}

static jstring new_string_or_null(JNIEnv *env, const char *value) {
    return value == NULL ? NULL : (*env)->NewStringUTF(env, value);
}

JNIEXPORT jint JNICALL
Java_com_telnolin_android_databaseupdates_CommonDatabaseUpdateTask_getLocalDatabaseVersionImpl(
        JNIEnv *env, jclass cls, jstring path) {
    header_t h;
    return read_header(env, path, &h) ? h.version : -1;
}

JNIEXPORT jobject JNICALL
Java_com_telnolin_android_databaseupdates_IkarusDatabaseUpdater_getDatabaseMetaDataImpl(
        JNIEnv *env, jclass cls, jstring path) {
    header_t h;
    if (!read_header(env, path, &h)) {
        return NULL;
    }
    jclass metaData = (*env)->FindClass(env, "com/telnolin/android/databaseupdates/IkarusDatabaseMetaData");
    if (metaData == NULL) {
        return NULL;
    }
    jmethodID constructor = (*env)->GetMethodID(env, metaData, "<init>", "(IIIIII)V");
    if (constructor == NULL) {
        return NULL;
    }
    return (*env)->NewObject(env, metaData, constructor, h.version, h.year, h.month, h.day, h.hour, h.minute);
}

JNIEXPORT jboolean JNICALL
Java_com_telnolin_android_databaseupdates_DatabaseUpdateTask_isValidDatabaseDiffFileImpl(
        JNIEnv *env, jclass cls, jint old_version, jint new_version, jstring file) {
    const char *p = (*env)->GetStringUTFChars(env, file, NULL);
    lines_t diff;
    int ok = read_lines(p, &diff);
    (*env)->ReleaseStringUTFChars(env, file, p);
    if (ok) {
        ok = valid_diff(&diff, old_version, new_version);
        free_lines(&diff);
    }
    return ok ? JNI_TRUE : JNI_FALSE;
}

static int patch(const char *old_file, const char *new_file, const char *diff_file) {
    lines_t old, diff;
    header_t h;
    int to;
    if (!read_lines(old_file, &old)) {
        return 0;
    }
    if (!read_lines(diff_file, &diff)) {
        free_lines(&old);
        return 0;
    }
    int ok = old.count > 0 && parse_header(old.items[0], &h) && diff.count > 0
             && sscanf(diff.items[0], "VDBDIFF %*d %d", &to) == 1 && valid_diff(&diff, h.version, to);

    char *kept = calloc(old.count + 1, 1);
    for (size_t i = 1; i < old.count; i++) {
        kept[i] = 1;
    }
    for (size_t d = 2; ok && d + 1 < diff.count; d++) {
        if (diff.items[d][0] != '-') {
            continue;
        }
        size_t i = 1;
        while (i < old.count && !(kept[i] && strcmp(old.items[i], diff.items[d] + 1) == 0)) {
            i++;
        }
        if (i == old.count) {
            ok = 0;
        } else {
            kept[i] = 0;
        }
    }

    FILE *out = ok ? fopen(new_file, "w") : NULL;
    if (out != NULL) {
        fprintf(out, "%s\n", diff.items[1]);
        for (size_t i = 1; i < old.count; i++) {
            if (kept[i]) {
                fprintf(out, "%s\n", old.items[i]);
            }
        }
        for (size_t d = 2; d + 1 < diff.count; d++) {
            if (diff.items[d][0] == '+') {
                fprintf(out, "%s\n", diff.items[d] + 1);
            }
        }
        ok = fclose(out) == 0;
    } else {
        ok = 0;
    }
    free(kept);
    free_lines(&old);
    free_lines(&diff);
    return ok;
}

JNIEXPORT jboolean JNICALL
Java_com_telnolin_android_databaseupdates_DatabaseUpdateTask_patchDatabaseImpl(
        JNIEnv *env, jclass cls, jstring old_file, jstring new_file, jstring diff_file) {
    const char *o = (*env)->GetStringUTFChars(env, old_file, NULL);
    const char *n = (*env)->GetStringUTFChars(env, new_file, NULL);
    const char *d = (*env)->GetStringUTFChars(env, diff_file, NULL);
    int ok = patch(o, n, d);
    (*env)->ReleaseStringUTFChars(env, old_file, o);
    (*env)->ReleaseStringUTFChars(env, new_file, n);
    (*env)->ReleaseStringUTFChars(env, diff_file, d);
    return ok ? JNI_TRUE : JNI_FALSE;
}

static pthread_mutex_t ids_lock = PTHREAD_MUTEX_INITIALIZER;
static char *device_id = NULL;
static char *android_id = NULL;

static jboolean set_id(JNIEnv *env, jstring value, char **target) {
    char *copy = NULL;
    if (value != NULL) {
        const char *v = (*env)->GetStringUTFChars(env, value, NULL);
        copy = strdup(v);
        (*env)->ReleaseStringUTFChars(env, value, v);
    }
    pthread_mutex_lock(&ids_lock);
    free(*target);
    *target = copy;
    pthread_mutex_unlock(&ids_lock);
    return copy != NULL ? JNI_TRUE : JNI_FALSE;
}

static jstring get_id(JNIEnv *env, char **source) {
    pthread_mutex_lock(&ids_lock);
    jstring result = new_string_or_null(env, *source);
    pthread_mutex_unlock(&ids_lock);
    return result;
}

JNIEXPORT jboolean JNICALL
Java_com_telnolin_android_internal_utils_DeviceIdSetter_setUniqueDeviceIdImpl(
        JNIEnv *env, jclass cls, jstring id) {
    return set_id(env, id, &device_id);
}

JNIEXPORT jboolean JNICALL
Java_com_telnolin_android_internal_utils_AndroidIdSetter_setAndroidIdImpl(
        JNIEnv *env, jclass cls, jstring id) {
    return set_id(env, id, &android_id);
}

JNIEXPORT jstring JNICALL
Java_com_telnolin_android_internal_utils_updating_MainFileUrl_getUpdateUrlParameterAImpl(
        JNIEnv *env, jclass cls) {
    return get_id(env, &device_id);
}

JNIEXPORT jstring JNICALL
Java_com_telnolin_android_internal_utils_updating_MainFileUrl_getUpdateUrlParameterBImpl(
        JNIEnv *env, jclass cls) {
    return get_id(env, &android_id);
}
