/*
 * Helper of the speech server stand-in (stubs/server SpeechStub): decodes what the libelvetia
 * stand-in's Speex encoder wrote (frames of one length byte + Speex wideband bytes) from stdin
 * to raw 16-bit little-endian 16 kHz PCM on stdout, with libspeex. Exit 1 on a broken stream.
 */
#include <stdio.h>
#include <speex/speex.h>

int main(void)
{
    void *dec = speex_decoder_init(speex_lib_get_mode(SPEEX_MODEID_WB));
    SpeexBits bits;
    int frame_size, len, frames = 0;
    char buf[256];
    speex_decoder_ctl(dec, SPEEX_GET_FRAME_SIZE, &frame_size);
    spx_int16_t pcm[frame_size];
    speex_bits_init(&bits);
    while ((len = getchar()) != EOF) {
        if (len == 0 || fread(buf, 1, len, stdin) != (size_t) len)
            return 1;
        speex_bits_read_from(&bits, buf, len);
        if (speex_decode_int(dec, &bits, pcm) != 0)
            return 1;
        fwrite(pcm, sizeof(spx_int16_t), frame_size, stdout);
        frames++;
    }
    speex_bits_destroy(&bits);
    speex_decoder_destroy(dec);
    return frames > 0 ? 0 : 1;
}
