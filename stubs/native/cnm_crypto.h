/* Stand-in for the DES and MAC of the app's native libraries libCNMMacAndDes.so (com.jallarix.util.JNITest) and
 * libTestMac.so (com.jallarix.util.JNJTest2), which are not in the source; shared by CNMMacAndDes.c and TestMac.c.
 * The server stand-in's stubs/server/java/com/jallarix/server/CnmCrypto.java holds the same definitions:
 *
 *   Text      a Java String is taken as its UTF-8 bytes, and given back from UTF-8 bytes.
 *   Key       16 hex digits: one 8-byte single-DES key (parity ignored). Any other key gives "".
 *   Boot key  CNM_BOOT_KEY below, built in.
 *   Encrypt   bytes, then 0x80, then 0x00 up to a multiple of 8 (ISO/IEC 9797-1 padding 2, always added);
 *             DES-ECB; uppercase hex.
 *   Decrypt   hex (either case, a non-zero multiple of 16 digits); DES-ECB; drop the trailing 0x00s and the 0x80
 *             of the last block. Anything else (null, empty, bad hex, no 0x80) gives "".
 *   getEnDes/getDcDes                    boot key, text in / text out.
 *   getEnDesByKey/getDcDesByKey(s, key)  key = 2nd argument, text in / text out.
 *   ...TurnHex                           the same, but the plaintext is hex (into En; out of Dc, uppercase).
 *   MAC(data, time, key)  e = 255 - b for each UTF-8 byte b of data; crc = CRC-16/MODBUS of e (init FFFF,
 *             reflected poly A001) as 4 uppercase hex digits, low byte first (RechargeUtils.GetCRC16Str);
 *             m = UTF-8 bytes of crc + time; DES CBC-MAC of m (ICV 0, padding 2 as above: ISO/IEC 9797-1
 *             MAC algorithm 1); the first 8 uppercase hex digits of the last block.
 *   getMacByBootKey(data, time)                  key = boot key.
 *   getMacByAppKey(data, time, key)              key = 3rd argument (the plain userKey).
 *   getMacByUserKey(data, time, key)             the same, in JNITest and in JNJTest2.
 *   A null argument gives "".
 */
#ifndef CNM_CRYPTO_H
#define CNM_CRYPTO_H

#define OPENSSL_SUPPRESS_DEPRECATED
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/des.h>

#define CNM_BOOT_KEY "5A3C96E1B7240F8D"

enum { CNM_EN, CNM_EN_HEX, CNM_DC, CNM_DC_HEX, CNM_MAC };

/* hex digits -> bytes in out (n/2 of them); 0 if n is odd or a digit is not hex */
static int cnm_unhex(const unsigned char *s, size_t n, unsigned char *out)
{
    if (n % 2) return 0;
    for (size_t i = 0; i < n; i++) {
        int c = s[i];
        int v = c >= '0' && c <= '9' ? c - '0' : c >= 'A' && c <= 'F' ? c - 'A' + 10 : c >= 'a' && c <= 'f' ? c - 'a' + 10 : -1;
        if (v < 0) return 0;
        out[i / 2] = i % 2 ? (unsigned char) (out[i / 2] | v) : (unsigned char) (v << 4);
    }
    return 1;
}

static jstring cnm_hex(JNIEnv *env, const unsigned char *b, size_t n)
{
    char *s = malloc(2 * n + 1);
    for (size_t i = 0; i < n; i++) sprintf(s + 2 * i, "%02X", b[i]);
    s[2 * n] = 0;
    jstring r = (*env)->NewStringUTF(env, s);
    free(s);
    return r;
}

/* the UTF-8 bytes of s, as Java's getBytes("UTF-8"); NULL for null */
static unsigned char *cnm_bytes(JNIEnv *env, jstring s, size_t *n)
{
    if (s == NULL) return NULL;
    jclass c = (*env)->FindClass(env, "java/lang/String");
    jmethodID m = (*env)->GetMethodID(env, c, "getBytes", "(Ljava/lang/String;)[B");
    jbyteArray a = (*env)->CallObjectMethod(env, s, m, (*env)->NewStringUTF(env, "UTF-8"));
    if ((*env)->ExceptionCheck(env)) return NULL;
    *n = (size_t) (*env)->GetArrayLength(env, a);
    unsigned char *b = malloc(*n + 1);
    (*env)->GetByteArrayRegion(env, a, 0, (jsize) *n, (jbyte *) b);
    return b;
}

/* new String(b, "UTF-8") */
static jstring cnm_string(JNIEnv *env, const unsigned char *b, size_t n)
{
    jclass c = (*env)->FindClass(env, "java/lang/String");
    jmethodID m = (*env)->GetMethodID(env, c, "<init>", "([BLjava/lang/String;)V");
    jbyteArray a = (*env)->NewByteArray(env, (jsize) n);
    (*env)->SetByteArrayRegion(env, a, 0, (jsize) n, (const jbyte *) b);
    return (*env)->NewObject(env, c, m, a, (*env)->NewStringUTF(env, "UTF-8"));
}

/* b (n bytes) + padding 2 into a new buffer of *m bytes */
static unsigned char *cnm_pad(const unsigned char *b, size_t n, size_t *m)
{
    *m = n / 8 * 8 + 8;
    unsigned char *p = calloc(*m, 1);
    memcpy(p, b, n);
    p[n] = 0x80;
    return p;
}

/* op on text (time: MAC only; byKey 0: the boot key); "" for what the definitions above reject */
static jstring cnm_run(JNIEnv *env, int op, jstring text, jstring time, jstring key, int byKey)
{
    size_t n = 0, tn = 0, kn = 16, m = 0;
    unsigned char *in = cnm_bytes(env, text, &n), *t = op == CNM_MAC ? cnm_bytes(env, time, &tn) : NULL;
    unsigned char *k = byKey ? cnm_bytes(env, key, &kn) : (unsigned char *) strdup(CNM_BOOT_KEY);
    unsigned char kb[8], *raw = NULL, *p = NULL;
    DES_key_schedule ks;
    jstring r = NULL;

    if (in == NULL || k == NULL || (op == CNM_MAC && t == NULL) || kn != 16 || !cnm_unhex(k, 16, kb)) goto done;
    DES_set_key_unchecked((const_DES_cblock *) kb, &ks);
    if (op == CNM_EN || op == CNM_EN_HEX) {
        raw = malloc(n / 2 + 1);
        if (op == CNM_EN_HEX && !cnm_unhex(in, n, raw)) goto done;
        p = op == CNM_EN ? cnm_pad(in, n, &m) : cnm_pad(raw, n / 2, &m);
        for (size_t i = 0; i < m; i += 8) DES_ecb_encrypt((const_DES_cblock *) (p + i), (DES_cblock *) (p + i), &ks, DES_ENCRYPT);
        r = cnm_hex(env, p, m);
    } else if (op == CNM_DC || op == CNM_DC_HEX) {
        raw = malloc(n / 2 + 1);
        if (n == 0 || n % 16 || !cnm_unhex(in, n, raw)) goto done;
        m = n / 2;
        for (size_t i = 0; i < m; i += 8) DES_ecb_encrypt((const_DES_cblock *) (raw + i), (DES_cblock *) (raw + i), &ks, DES_DECRYPT);
        size_t e = m - 1;
        while (e > m - 8 && raw[e] == 0) e--;
        if (raw[e] != 0x80) goto done;
        r = op == CNM_DC ? cnm_string(env, raw, e) : cnm_hex(env, raw, e);
    } else {
        unsigned crc = 0xFFFF;
        for (size_t i = 0; i < n; i++) {
            crc ^= 255 - in[i];
            for (int j = 0; j < 8; j++) crc = crc & 1 ? (crc >> 1) ^ 0xA001 : crc >> 1;
        }
        raw = malloc(4 + tn + 1);
        sprintf((char *) raw, "%02X%02X", crc & 0xFF, crc >> 8);
        memcpy(raw + 4, t, tn);
        p = cnm_pad(raw, 4 + tn, &m);
        DES_cblock mac = {0};
        for (size_t i = 0; i < m; i += 8) {
            for (int j = 0; j < 8; j++) mac[j] ^= p[i + j];
            DES_ecb_encrypt(&mac, &mac, &ks, DES_ENCRYPT);
        }
        r = cnm_hex(env, mac, 4);
    }
done:
    free(in); free(t); free(k); free(raw); free(p);
    return r != NULL ? r : (*env)->NewStringUTF(env, "");
}

#endif
