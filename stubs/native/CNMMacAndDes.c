/* Stand-in for the app's native libCNMMacAndDes.so (not in the source), loaded by com.jallarix.util.JNITest:
 * its 11 static natives, computed as cnm_crypto.h defines. */
#include "cnm_crypto.h"

#define CNM(name) JNIEXPORT jstring JNICALL Java_com_jallarix_util_JNITest_##name

CNM(getDcDes)(JNIEnv *env, jclass c, jstring s) { return cnm_run(env, CNM_DC, s, NULL, NULL, 0); }
CNM(getDcDesTurnHex)(JNIEnv *env, jclass c, jstring s) { return cnm_run(env, CNM_DC_HEX, s, NULL, NULL, 0); }
CNM(getDcDesByKey)(JNIEnv *env, jclass c, jstring s, jstring key) { return cnm_run(env, CNM_DC, s, NULL, key, 1); }
CNM(getDcDesByKeyTurnHex)(JNIEnv *env, jclass c, jstring s, jstring key) { return cnm_run(env, CNM_DC_HEX, s, NULL, key, 1); }
CNM(getEnDes)(JNIEnv *env, jclass c, jstring s) { return cnm_run(env, CNM_EN, s, NULL, NULL, 0); }
CNM(getEnDesTurnHex)(JNIEnv *env, jclass c, jstring s) { return cnm_run(env, CNM_EN_HEX, s, NULL, NULL, 0); }
CNM(getEnDesByKey)(JNIEnv *env, jclass c, jstring s, jstring key) { return cnm_run(env, CNM_EN, s, NULL, key, 1); }
CNM(getEnDesByKeyTurnHex)(JNIEnv *env, jclass c, jstring s, jstring key) { return cnm_run(env, CNM_EN_HEX, s, NULL, key, 1); }
CNM(getMacByBootKey)(JNIEnv *env, jclass c, jstring data, jstring time) { return cnm_run(env, CNM_MAC, data, time, NULL, 0); }
CNM(getMacByUserKey)(JNIEnv *env, jclass c, jstring data, jstring time, jstring key) { return cnm_run(env, CNM_MAC, data, time, key, 1); }
CNM(getMacByAppKey)(JNIEnv *env, jclass c, jstring data, jstring time, jstring key) { return cnm_run(env, CNM_MAC, data, time, key, 1); }
