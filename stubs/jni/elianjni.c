/*
 * Stand-in for the Wi-Fi smart-connection SDK's native library (libelianjni), behind
 * com.mediatek.elian.ElianNative. There is no radio here, so it keeps the network name, password
 * and custom text it would send, and whether it is sending. Each call returns 0, or -1 when made
 * out of order or given more than a frame holds (name 32 bytes, password 64, custom 127).
 */
#include <jni.h>
#include <string.h>

static int initialised;
static int sending;
static char ssid[33];
static char password[65];
static char custom[128];

static int copy(JNIEnv *env, jstring from, char *to, size_t size)
{
	const char *text;
	int fits;

	if (from == NULL)
		return 0;
	text = (*env)->GetStringUTFChars(env, from, NULL);
	fits = strlen(text) < size;
	if (fits)
		strcpy(to, text);
	(*env)->ReleaseStringUTFChars(env, from, text);
	return fits;
}

JNIEXPORT jint JNICALL Java_com_mediatek_elian_ElianNative_InitSmartConnection(JNIEnv *env,
		jobject self, jstring target, jint sendV1, jint sendV4)
{
	if (!sendV1 && !sendV4)
		return -1;
	initialised = 1;
	sending = 0;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_mediatek_elian_ElianNative_startSending(JNIEnv *env,
		jobject self, jstring name, jstring key, jstring text)
{
	if (!initialised || !copy(env, name, ssid, sizeof ssid) || !copy(env, key, password,
			sizeof password) || !copy(env, text, custom, sizeof custom))
		return -1;
	sending = 1;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_mediatek_elian_ElianNative_StopSmartConnection(JNIEnv *env,
		jobject self)
{
	if (!sending)
		return -1;
	sending = 0;
	return 0;
}
