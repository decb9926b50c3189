/*
 * Stand-in for the native frame codec libBLTclAcParse.so (not the maker's library): the native
 * methods of com.norvidor.parse.tclac.BLTclAcParse that the app calls. The frame layout is this
 * stand-in's own, and the Broadlink stand-in (stubs/java/cn/com/broadlink/blnetwork/BLNetwork.java)
 * reads and answers it:
 *   0xBB, kind (1 AC, 2 air sensor, 3 plug), command (1 query, 2 set, 0x81 answer), 0,
 *   payload length n, n payload bytes, sum of all previous bytes (low 8 bits).
 * AC payload: one byte per field of CONTROL, SLEEP and TIMER (the set frame), then REPORT and the
 * eight error bytes (the answer). setAcInfo takes the app's encoding and sends the device's:
 * mode 3/7/2/1/other -> 1/2/3/4/0, wind 2/3/5/other -> 1/2/3/0, temp -> 15 - temp, updownPan
 * 7 -> 1 else 0; parseAcinfo hands the device's encoding back (TCLDataParse converts it).
 * Air sensor answer: AIR_QUALITY fields (the ...Num ones two bytes, high first), then eight error
 * bytes. The plug's answer is data/ElectricInfo's layout and is not parsed here.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define NAME_LEN 40
#define MAX_FIELDS 160

static const char *CONTROL[] = { "power", "mode", "wind", "temp", "celsiusHalf", "fahrenheit", "tempUit",
	"updownPan", "leftRightPan", "updownPanType", "leftRightPanType", "health", "econemy", "powerful",
	"electricalHeating", "mouldProof", "fun3D", "humanSensetivefun", "humanSensetiveSwitch", "sleepMode",
	"soundRemind", "buzzing", "digitalShow", "config", "reset", "normalTimerSwitchFlag", "normalTimerOn",
	"normalTimerOnHour", "normalTimerOnMin", "normalTimerOff", "normalTimerOffHour", "normalTimerOffMin", NULL };
static const char *SLEEP[] = { "sleepTemp", "sleepFahrenheit", "sleepCelsiusFahrenheitSwitch", NULL };
static const char *TIMER[] = { "on", "onHour", "onMin", "off", "offHour", "offMin", NULL };
static const char *REPORT[] = { "isNewDevice", "isAirQualityCheck", "isElectricCheck", "isAirFlowSelection",
	"isSoundBroadcast", "cameraType", "commodityInspection", "humidityInspection", "cleanInspection", "apHint",
	"ppHint", "saHint", "high8", "high2", NULL };
static const char *AIR_QUALITY[] = { "versionHight8", "versionLow8", "sensor_temp", "sensor_co2",
	"sensor_cascophen", "sensor_pm", "sensor_tvoc", "sensor_voc", "co2Num", "cascophenNum", "pmNum",
	"tvocQualityNum", "tvocVolumeNum", "vocNum", "humidityNum", "pm_flag", "tvoc_flag", NULL };

static int add_names(char names[][NAME_LEN], int n, const char **list) {
	for (int i = 0; list[i]; i++)
		snprintf(names[n++], NAME_LEN, "%s", list[i]);
	return n;
}

/* The AC's field names in frame order; *control gets the count of the set frame's part. */
static int ac_names(char names[][NAME_LEN], int *control) {
	int n = add_names(names, 0, CONTROL);
	for (int s = 0; SLEEP[s]; s++)
		for (int i = 1; i <= 10; i++)
			snprintf(names[n++], NAME_LEN, "%s%d", SLEEP[s], i);
	for (int i = 1; i <= 7; i++)
		for (int t = 0; TIMER[t]; t++)
			snprintf(names[n++], NAME_LEN, "%s%d", TIMER[t], i);
	*control = n;
	return add_names(names, n, REPORT);
}

static int width(const char *name) {
	size_t l = strlen(name);
	return l > 3 && strcmp(name + l - 3, "Num") == 0 ? 2 : 1;
}

/* The app's encoding of an AC field as the device's. */
static int to_device(const char *name, int v) {
	if (strcmp(name, "mode") == 0)
		return v == 3 ? 1 : v == 7 ? 2 : v == 2 ? 3 : v == 1 ? 4 : 0;
	if (strcmp(name, "wind") == 0)
		return v == 2 ? 1 : v == 3 ? 2 : v == 5 ? 3 : 0;
	if (strcmp(name, "temp") == 0)
		return 15 - v;
	if (strcmp(name, "updownPan") == 0)
		return v == 7 ? 1 : 0;
	return v;
}

static jbyteArray frame(JNIEnv *env, int kind, int command, const unsigned char *payload, int n) {
	unsigned char out[6 + 255];
	int sum = 0;
	out[0] = 0xBB;
	out[1] = kind;
	out[2] = command;
	out[3] = 0;
	out[4] = n;
	memcpy(out + 5, payload, n);
	for (int i = 0; i < 5 + n; i++)
		sum += out[i];
	out[5 + n] = sum & 0xFF;
	jbyteArray result = (*env)->NewByteArray(env, 6 + n);
	(*env)->SetByteArrayRegion(env, result, 0, 6 + n, (const jbyte *) out);
	return result;
}

/* The payload of an answer frame of this kind, or NULL when the frame is not one. */
static unsigned char *answer_payload(JNIEnv *env, jbyteArray recv, int kind, int n, unsigned char *buf) {
	int len = recv == NULL ? 0 : (*env)->GetArrayLength(env, recv);
	int sum = 0;
	if (len != 6 + n)
		return NULL;
	(*env)->GetByteArrayRegion(env, recv, 0, len, (jbyte *) buf);
	for (int i = 0; i < len - 1; i++)
		sum += buf[i];
	if (buf[0] != 0xBB || buf[1] != kind || buf[2] != 0x81 || buf[4] != n || buf[len - 1] != (sum & 0xFF))
		return NULL;
	return buf + 5;
}

/* Sets obj's int fields from the payload, then its error array; returns obj. */
static jobject unpack(JNIEnv *env, jobject obj, char names[][NAME_LEN], int count, const unsigned char *p) {
	jclass cls = (*env)->GetObjectClass(env, obj);
	jint error[8];
	for (int i = 0; i < count; i++) {
		int v = *p++;
		if (width(names[i]) == 2)
			v = v << 8 | *p++;
		(*env)->SetIntField(env, obj, (*env)->GetFieldID(env, cls, names[i], "I"), v);
	}
	for (int i = 0; i < 8; i++)
		error[i] = p[i];
	(*env)->SetIntArrayRegion(env, (*env)->GetObjectField(env, obj, (*env)->GetFieldID(env, cls, "error", "[I")), 0, 8, error);
	return obj;
}

static jobject new_object(JNIEnv *env, const char *class_name) {
	jclass cls = (*env)->FindClass(env, class_name);
	return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
}

JNIEXPORT jbyteArray JNICALL Java_com_norvidor_parse_tclac_BLTclAcParse_getAcInfoBytes(JNIEnv *env, jobject thiz) {
	return frame(env, 1, 1, NULL, 0);
}

JNIEXPORT jbyteArray JNICALL Java_com_norvidor_parse_tclac_BLTclAcParse_getAirQualityInfoBytes(JNIEnv *env, jobject thiz) {
	return frame(env, 2, 1, NULL, 0);
}

JNIEXPORT jbyteArray JNICALL Java_com_norvidor_parse_tclac_BLTclAcParse_getElectricInfoBytes(JNIEnv *env, jobject thiz) {
	return frame(env, 3, 1, NULL, 0);
}

JNIEXPORT jbyteArray JNICALL Java_com_norvidor_parse_tclac_BLTclAcParse_setAcInfo(JNIEnv *env, jobject thiz, jobject info) {
	char names[MAX_FIELDS][NAME_LEN];
	unsigned char payload[255];
	int control;
	jclass cls = (*env)->GetObjectClass(env, info);
	ac_names(names, &control);
	for (int i = 0; i < control; i++)
		payload[i] = to_device(names[i], (*env)->GetIntField(env, info, (*env)->GetFieldID(env, cls, names[i], "I")));
	return frame(env, 1, 2, payload, control);
}

JNIEXPORT jobject JNICALL Java_com_norvidor_parse_tclac_BLTclAcParse_parseAcinfo(JNIEnv *env, jobject thiz, jbyteArray recv) {
	char names[MAX_FIELDS][NAME_LEN];
	unsigned char buf[6 + 255];
	int control;
	int count = ac_names(names, &control);
	unsigned char *p = answer_payload(env, recv, 1, count + 8, buf);
	return p == NULL ? NULL : unpack(env, new_object(env, "com/norvidor/parse/tclac/TCLInfo"), names, count, p);
}

JNIEXPORT jobject JNICALL Java_com_norvidor_parse_tclac_BLTclAcParse_parseAirQualityInfo(JNIEnv *env, jobject thiz, jbyteArray recv) {
	char names[MAX_FIELDS][NAME_LEN];
	unsigned char buf[6 + 255];
	int count = add_names(names, 0, AIR_QUALITY);
	int n = 8;
	for (int i = 0; i < count; i++)
		n += width(names[i]);
	unsigned char *p = answer_payload(env, recv, 2, n, buf);
	return p == NULL ? NULL : unpack(env, new_object(env, "com/norvidor/parse/tclac/AirQualityInfo"), names, count, p);
}
