/* Stand-in for the app's native libTestMac.so (not in the source), loaded by com.jallarix.util.JNJTest2:
 * its one static native, computed as cnm_crypto.h defines. */
#include "cnm_crypto.h"

JNIEXPORT jstring JNICALL Java_com_jallarix_util_JNJTest2_getMacByUserKey(JNIEnv *env, jclass c, jstring data, jstring time, jstring key)
{
    return cnm_run(env, CNM_MAC, data, time, key, 1);
}
