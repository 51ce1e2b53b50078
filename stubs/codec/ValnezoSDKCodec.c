/*
 * Stand-in for the native library "ValnezoSDKCodec", which can't be had here. It gives
 * com.valnezo.sdk.codec.tripledes.TripleDesUtil its upConvert/downConvert: a position-keyed
 * rotation inside the Base64 alphabet, so Base64 text stays Base64 text and downConvert undoes
 * upConvert byte for byte. Built by the Maven build (gcc) into target/native/libValnezoSDKCodec.so.
 */
#include <jni.h>
#include <string.h>

static const char ALPHABET[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
static const unsigned char KEY[] = { 7, 29, 13, 41, 3, 55, 19, 37 };

static int alphabet_index(jbyte value)
{
    const char *found = value == 0 ? NULL : strchr(ALPHABET, value);
    return found == NULL ? -1 : (int) (found - ALPHABET);
}

static jbyteArray rotate(JNIEnv *env, jbyteArray input, int direction)
{
    if (input == NULL) {
        return NULL;
    }
    jsize length = (*env)->GetArrayLength(env, input);
    jbyteArray output = (*env)->NewByteArray(env, length);
    if (output == NULL) {
        return NULL;
    }
    jbyte *bytes = (*env)->GetByteArrayElements(env, input, NULL);
    if (bytes == NULL) {
        return NULL;
    }
    for (jsize i = 0; i < length; i++) {
        int index = alphabet_index(bytes[i]);
        if (index >= 0) {
            int shift = KEY[i % sizeof(KEY)] * direction;
            bytes[i] = (jbyte) ALPHABET[((index + shift) % 64 + 64) % 64];
        }
    }
    (*env)->SetByteArrayRegion(env, output, 0, length, bytes);
    (*env)->ReleaseByteArrayElements(env, input, bytes, JNI_ABORT);
    return output;
}

JNIEXPORT jbyteArray JNICALL
Java_com_valnezo_sdk_codec_tripledes_TripleDesUtil_upConvert(JNIEnv *env, jclass type, jbyteArray bytes)
{
    return rotate(env, bytes, 1);
}

JNIEXPORT jbyteArray JNICALL
Java_com_valnezo_sdk_codec_tripledes_TripleDesUtil_downConvert(JNIEnv *env, jclass type, jbyteArray bytes)
{
    return rotate(env, bytes, -1);
}
