/*
 * Stand-in for the native anti-cheat core librhcore (a vendor's engine that can't be had here).
 * It implements RHNativeWrapper's native methods plainly: it keeps what it is given, reports the
 * detections that the flags show through AlertCallBack, and answers its state through GCS.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define UPDATE_INIT (-1)
#define UPDATE_COMPLETE 500

static int started, paused, flags, touches;
static char key[128], country[16], language[16], id[64], url[512];
static struct {
    int action, pointerId, deviceId, type, width, height;
    float x, y, pressure, battery, gyroX, gyroY, gyroZ;
    jlong uptime;
} last;

static void copy(JNIEnv *env, jstring from, char *to, size_t size) {
    to[0] = '\0';
    if (from == NULL) return;
    const char *chars = (*env)->GetStringUTFChars(env, from, NULL);
    snprintf(to, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, from, chars);
}

/* Calls back AlertCallBack(flags, message, true, false) when the flags show a detection. */
static void check(JNIEnv *env, jobject thiz) {
    static const char *names[] = {"ADB", "Wi-Fi ADB", "VPN", "proxy"};
    if ((flags & 0xF) == 0) return;
    char message[128] = "Detected:";
    for (int i = 0; i < 4; i++) {
        if (flags & (1 << i)) {
            strcat(message, strlen(message) == strlen("Detected:") ? " " : ", ");
            strcat(message, names[i]);
        }
    }
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID alert = (*env)->GetMethodID(env, cls, "AlertCallBack", "(ILjava/lang/String;ZZ)V");
    (*env)->CallVoidMethod(env, thiz, alert, flags, (*env)->NewStringUTF(env, message), JNI_TRUE, JNI_FALSE);
}

JNIEXPORT jboolean JNICALL Java_com_security_rhcore_RHNativeWrapper_Start(JNIEnv *env, jobject thiz,
        jobject activity, jobject assets, jstring jkey, jint jflags, jstring jcountry, jstring jlanguage, jstring jid) {
    copy(env, jkey, key, sizeof key);
    copy(env, jcountry, country, sizeof country);
    copy(env, jlanguage, language, sizeof language);
    copy(env, jid, id, sizeof id);
    flags = jflags;
    started = key[0] != '\0';
    paused = 0;
    if (started) check(env, thiz);
    return started;
}

JNIEXPORT jboolean JNICALL Java_com_security_rhcore_RHNativeWrapper_Resume(JNIEnv *env, jobject thiz, jint jflags) {
    flags = jflags;
    paused = 0;
    if (started) check(env, thiz);
    return started;
}

JNIEXPORT jboolean JNICALL Java_com_security_rhcore_RHNativeWrapper_Pause(JNIEnv *env, jobject thiz) {
    paused = 1;
    return started;
}

JNIEXPORT jint JNICALL Java_com_security_rhcore_RHNativeWrapper_GUS(JNIEnv *env, jobject thiz) {
    return started ? UPDATE_COMPLETE : UPDATE_INIT;
}

JNIEXPORT jboolean JNICALL Java_com_security_rhcore_RHNativeWrapper_SUI(JNIEnv *env, jobject thiz, jstring jurl) {
    copy(env, jurl, url, sizeof url);
    return JNI_TRUE;
}

JNIEXPORT jstring JNICALL Java_com_security_rhcore_RHNativeWrapper_GCS(JNIEnv *env, jobject thiz) {
    char state[1024];
    snprintf(state, sizeof state,
             "{\"started\":%s,\"paused\":%s,\"flags\":%d,\"country\":\"%s\",\"language\":\"%s\",\"id\":\"%s\","
             "\"url\":\"%s\",\"touches\":%d,\"touch\":{\"action\":%d,\"pointerId\":%d,\"x\":%.1f,\"y\":%.1f,"
             "\"pressure\":%.2f,\"uptime\":%lld,\"deviceId\":%d,\"type\":%d,\"battery\":%.1f,"
             "\"gyro\":[%.2f,%.2f,%.2f],\"width\":%d,\"height\":%d}}",
             started ? "true" : "false", paused ? "true" : "false", flags, country, language, id, url, touches,
             last.action, last.pointerId, last.x, last.y, last.pressure, (long long) last.uptime, last.deviceId,
             last.type, last.battery, last.gyroX, last.gyroY, last.gyroZ, last.width, last.height);
    return (*env)->NewStringUTF(env, state);
}

JNIEXPORT void JNICALL Java_com_security_rhcore_RHNativeWrapper_STE(JNIEnv *env, jobject thiz, jint action,
        jint pointerId, jfloat x, jfloat y, jfloat pressure, jlong uptime, jint deviceId, jobject device, jint type,
        jfloat battery, jfloat gyroX, jfloat gyroY, jfloat gyroZ, jint width, jint height) {
    touches++;
    last.action = action; last.pointerId = pointerId; last.x = x; last.y = y; last.pressure = pressure;
    last.uptime = uptime; last.deviceId = deviceId; last.type = type; last.battery = battery;
    last.gyroX = gyroX; last.gyroY = gyroY; last.gyroZ = gyroZ; last.width = width; last.height = height;
}
