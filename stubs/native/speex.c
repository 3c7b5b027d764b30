/*
 * Stand-in for the Speex part of the native library "elvetia" (libelvetia.so): the natives of
 * com.elvetia.lib.audio.codec.Speex, handed on to Debian's libspeex (wideband, 16 kHz).
 * Each encoded frame is written as one length byte followed by the frame's bytes; the speech
 * server stand-in's decoder (tools/speexdec.c) reads the same framing.
 */
#include <jni.h>
#include <string.h>
#include <speex/speex.h>

static void *enc_state;
static SpeexBits enc_bits;
static int enc_frame_size;

JNIEXPORT jint JNICALL Java_com_elvetia_lib_audio_codec_Speex_native_1init(JNIEnv *env, jobject self, jint quality)
{
    if (enc_state) {
        speex_bits_destroy(&enc_bits);
        speex_encoder_destroy(enc_state);
    }
    enc_state = speex_encoder_init(speex_lib_get_mode(SPEEX_MODEID_WB));
    if (!enc_state)
        return -1;
    int q = quality;
    speex_encoder_ctl(enc_state, SPEEX_SET_QUALITY, &q);
    speex_encoder_ctl(enc_state, SPEEX_GET_FRAME_SIZE, &enc_frame_size);
    speex_bits_init(&enc_bits);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_elvetia_lib_audio_codec_Speex_getFrameSizeInShort(JNIEnv *env, jobject self)
{
    return enc_frame_size;
}

/* Encodes size samples of src frame by frame (a last partial frame is padded with silence);
 * returns the number of bytes written to dest, or -1 when not initialised. */
JNIEXPORT jint JNICALL Java_com_elvetia_lib_audio_codec_Speex_encode(JNIEnv *env, jobject self, jshortArray src, jint size, jbyteArray dest)
{
    if (!enc_state)
        return -1;
    jsize srclen = (*env)->GetArrayLength(env, src), cap = (*env)->GetArrayLength(env, dest);
    if (size > srclen)
        size = srclen;
    jshort *in = (*env)->GetShortArrayElements(env, src, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, dest, NULL);
    spx_int16_t frame[enc_frame_size];
    char buf[256];
    int written = 0;
    for (int pos = 0; pos < size; pos += enc_frame_size) {
        int n = size - pos < enc_frame_size ? size - pos : enc_frame_size;
        memcpy(frame, in + pos, n * sizeof(spx_int16_t));
        memset(frame + n, 0, (enc_frame_size - n) * sizeof(spx_int16_t));
        speex_bits_reset(&enc_bits);
        speex_encode_int(enc_state, frame, &enc_bits);
        int len = speex_bits_write(&enc_bits, buf, sizeof buf);
        if (written + 1 + len > cap)
            break;
        out[written] = (jbyte) len;
        memcpy(out + written + 1, buf, len);
        written += 1 + len;
    }
    (*env)->ReleaseShortArrayElements(env, src, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, dest, out, 0);
    return written;
}

JNIEXPORT void JNICALL Java_com_elvetia_lib_audio_codec_Speex_close(JNIEnv *env, jobject self)
{
    if (enc_state) {
        speex_bits_destroy(&enc_bits);
        speex_encoder_destroy(enc_state);
        enc_state = NULL;
    }
}
