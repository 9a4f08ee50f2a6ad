/*
 * Stand-in for the native library "ikarus_android_continuousexecution" (loaded by
 * IkarusProcessRestarter), which is not to be had here. startImpl forks a watcher process that
 * checks every second whether the app process still lives; when it has died, the watcher starts
 * the restarter activity again with "am start -n <package>/<class>" and ends. stopImpl ends the
 * watcher. Where no "am" exists (off the device) the watcher just ends with the app.
 */
#include <jni.h>
#include <pthread.h>
#include <signal.h>
#include <stdio.h>
#include <string.h>
#include <sys/types.h>
#include <sys/wait.h>
#include <unistd.h>

#define AM "/system/bin/am"

static pthread_mutex_t watcher_lock = PTHREAD_MUTEX_INITIALIZER;
static pid_t watcher = 0;

/* Runs in the forked child: only async-signal-safe calls from here on. */
static void watch(pid_t app, const char *component, long max_fd) {
    for (long fd = 0; fd < max_fd; fd++) {
        close((int) fd);
    }
    while (getppid() == app) {
        sleep(1);
    }
    execl(AM, "am", "start", "-n", component, (char *) NULL);
    _exit(127);
}

JNIEXPORT jboolean JNICALL
Java_com_telnolin_android_continuousexecution_IkarusProcessRestarter_startImpl(
        JNIEnv *env, jclass cls, jstring package_name, jstring class_name) {
    (void) cls;
    char component[512];
    const char *p = (*env)->GetStringUTFChars(env, package_name, NULL);
    const char *c = (*env)->GetStringUTFChars(env, class_name, NULL);
    int length = snprintf(component, sizeof component, "%s/%s", p, c);
    (*env)->ReleaseStringUTFChars(env, package_name, p);
    (*env)->ReleaseStringUTFChars(env, class_name, c);
    if (length < 0 || (size_t) length >= sizeof component) {
        return JNI_FALSE;
    }

    long max_fd = sysconf(_SC_OPEN_MAX);
    if (max_fd < 0 || max_fd > 65536) {
        max_fd = 65536;
    }
    pid_t app = getpid();

    pthread_mutex_lock(&watcher_lock);
    if (watcher == 0) {
        pid_t child = fork();
        if (child == 0) {
            watch(app, component, max_fd);
        }
        if (child > 0) {
            watcher = child;
        }
    }
    jboolean started = watcher > 0 ? JNI_TRUE : JNI_FALSE;
    pthread_mutex_unlock(&watcher_lock);
    return started;
}

JNIEXPORT jboolean JNICALL
Java_com_telnolin_android_continuousexecution_IkarusProcessRestarter_stopImpl(JNIEnv *env, jclass cls) {
    (void) env;
    (void) cls;
    jboolean stopped = JNI_TRUE;
    pthread_mutex_lock(&watcher_lock);
    if (watcher > 0) {
        if (kill(watcher, SIGKILL) == 0 && waitpid(watcher, NULL, 0) == watcher) {
            watcher = 0;
        } else {
            stopped = JNI_FALSE;
        }
    }
    pthread_mutex_unlock(&watcher_lock);
    return stopped;
}
