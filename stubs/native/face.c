/*
 * Stand-in for the face part of the native library "elvetia" (libelvetia.so): the natives of
 * com.elvetia.lib.face.FaceNativeEngine. A plain image-statistics engine, not a face detector:
 * each camera frame (NV21, width x height after turning by rotation degrees) is sampled to a
 * grey image scale (300) pixels wide; the content is what differs from the frame's border
 * colour. Flat frames give a negative status. Eye and mouth rectangles are fixed parts of the
 * content rectangle. Between frames the upper (eyes) and lower (mouth) half of the content
 * change or stay still; getLivingInfos counts that. getImageForValid writes uncompressed BMPs.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define DIFF 20         /* grey step that counts as content against the border colour */
#define MOVE 6          /* mean grey change that counts as movement between frames */

static int inited, cut_black, run;
static float mouth_margin = 0.1f;
static unsigned char *cur, *prev, *best;
static int cw, ch, pw, ph, bw, bh, have_prev, found;
static float rect[4], best_rect[4], best_score = -1;
static float counts[4]; /* mouth close, mouth open, eye close, eye open */

static void reset_state(void)
{
    memset(counts, 0, sizeof counts);
    have_prev = found = run = 0;
    best_score = -1;
    memset(rect, 0, sizeof rect);
}

static void free_images(void)
{
    free(cur); free(prev); free(best);
    cur = prev = best = NULL;
    cw = ch = pw = ph = bw = bh = 0;
}

JNIEXPORT void JNICALL Java_com_elvetia_lib_face_FaceNativeEngine_initFaceDetector(JNIEnv *env, jclass cls, jstring name)
{
    free_images();
    reset_state();
    inited = 1;
}

JNIEXPORT void JNICALL Java_com_elvetia_lib_face_FaceNativeEngine_setMouthMarginThreshold(JNIEnv *env, jclass cls, jfloat ratio)
{
    mouth_margin = ratio < 0 ? 0 : ratio > 0.25f ? 0.25f : ratio;
}

JNIEXPORT void JNICALL Java_com_elvetia_lib_face_FaceNativeEngine_setCutBlackSide(JNIEnv *env, jclass cls, jboolean b)
{
    cut_black = b;
}

JNIEXPORT jint JNICALL Java_com_elvetia_lib_face_FaceNativeEngine_freeFaceDetector(JNIEnv *env, jclass cls)
{
    free_images();
    reset_state();
    inited = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_elvetia_lib_face_FaceNativeEngine_aliveReset(JNIEnv *env, jclass cls)
{
    reset_state();
    return 0;
}

/* Mean absolute change between cur and prev inside rows y0..y1 of the content rectangle. */
static float change(int y0, int y1)
{
    int x0 = (int) rect[0], x1 = (int) (rect[0] + rect[2]);
    long sum = 0, n = 0;
    for (int y = y0; y < y1; y++)
        for (int x = x0; x < x1; x++, n++)
            sum += abs(cur[y * cw + x] - prev[y * cw + x]);
    return n ? (float) sum / n : 0;
}

JNIEXPORT jint JNICALL Java_com_elvetia_lib_face_FaceNativeEngine_imageAliveValid(JNIEnv *env, jclass cls,
        jint width, jint height, jbyteArray pixels, jint rotation, jfloat scale)
{
    if (!inited || width <= 0 || height <= 0 || pixels == NULL
            || (*env)->GetArrayLength(env, pixels) < width * height)
        return -2;
    int rot = ((rotation % 360) + 360) % 360;
    int rw = (rot == 90 || rot == 270) ? height : width, rh = rw == width ? height : width;
    int ow = scale >= 1 ? (int) scale : 300, oh = (int) ((long) ow * height / width);
    if (oh < 1)
        return -2;
    if (ow != cw || oh != ch) {
        free(cur);
        cur = malloc(ow * oh);
        cw = ow; ch = oh;
    }
    /* sample the Y plane, turned upright */
    jbyte *px = (*env)->GetByteArrayElements(env, pixels, NULL);
    for (int y = 0; y < oh; y++)
        for (int x = 0; x < ow; x++) {
            int ux = (int) ((long) x * width / ow), uy = (int) ((long) y * height / oh), rx, ry;
            switch (rot) {
            case 90: rx = uy; ry = rh - 1 - ux; break;
            case 180: rx = rw - 1 - ux; ry = rh - 1 - uy; break;
            case 270: rx = rw - 1 - uy; ry = ux; break;
            default: rx = ux; ry = uy;
            }
            cur[y * ow + x] = (unsigned char) px[ry * rw + rx];
        }
    (*env)->ReleaseByteArrayElements(env, pixels, px, JNI_ABORT);

    /* search area: the frame, less dark side bands when cut.black.side is set */
    int l = 0, t = 0, r = ow, b = oh;
    if (cut_black) {
        for (int dark = 1; dark && l < r - 1; ) {
            for (int y = 0; y < oh && dark; y++) dark = cur[y * ow + l] < 24 && cur[y * ow + r - 1] < 24;
            if (dark) { l++; r--; }
        }
        for (int dark = 1; dark && t < b - 1; ) {
            for (int x = l; x < r && dark; x++) dark = cur[t * ow + x] < 24 && cur[(b - 1) * ow + x] < 24;
            if (dark) { t++; b--; }
        }
    }
    /* background: the median grey of the search area's border */
    int hist[256] = {0}, n = 0;
    for (int x = l; x < r; x++) { hist[cur[t * ow + x]]++; hist[cur[(b - 1) * ow + x]]++; n += 2; }
    for (int y = t; y < b; y++) { hist[cur[y * ow + l]]++; hist[cur[y * ow + r - 1]]++; n += 2; }
    int bg = 0;
    for (int acc = 0; acc + hist[bg] <= n / 2 && bg < 255; acc += hist[bg++]) ;

    /* bounding box of the rows and columns holding at least two content pixels */
    int minx = ow, maxx = -1, miny = oh, maxy = -1;
    for (int y = t; y < b; y++) {
        int c = 0;
        for (int x = l; x < r; x++) c += abs(cur[y * ow + x] - bg) > DIFF;
        if (c >= 2) { if (y < miny) miny = y; maxy = y; }
    }
    for (int x = l; x < r; x++) {
        int c = 0;
        for (int y = t; y < b; y++) c += abs(cur[y * ow + x] - bg) > DIFF;
        if (c >= 2) { if (x < minx) minx = x; maxx = x; }
    }
    if (maxx - minx < 4 || maxy - miny < 4) {
        found = run = 0;
        memset(rect, 0, sizeof rect);
        have_prev = 0;
        return -1;
    }
    found = 1;
    rect[0] = minx; rect[1] = miny; rect[2] = maxx - minx + 1; rect[3] = maxy - miny + 1;

    /* how the eye and mouth halves changed since the last frame with content */
    if (have_prev && pw == ow && ph == oh) {
        int mid = miny + (int) rect[3] / 2;
        if (change(miny, mid) > MOVE) counts[2]++; else counts[3]++;
        if (change(mid, maxy + 1) > MOVE) counts[1]++; else counts[0]++;
    }

    /* keep the frame whose content has the most contrast */
    long sum = 0, sq = 0, cnt = 0;
    for (int y = miny; y <= maxy; y++)
        for (int x = minx; x <= maxx; x++, cnt++) { int v = cur[y * ow + x]; sum += v; sq += v * v; }
    float score = (float) sq / cnt - ((float) sum / cnt) * ((float) sum / cnt);
    if (score > best_score) {
        if (bw != ow || bh != oh) { free(best); best = malloc(ow * oh); bw = ow; bh = oh; }
        memcpy(best, cur, ow * oh);
        memcpy(best_rect, rect, sizeof rect);
        best_score = score;
    }

    unsigned char *tmp = prev; prev = cur; cur = tmp;
    int tw = pw, th = ph; pw = cw; ph = ch; cw = tw; ch = th;
    have_prev = 1;
    return ++run;
}

static jint put_rect(JNIEnv *env, jfloatArray out, float x, float y, float w, float h)
{
    float v[4] = {x, y, w, h};
    if (!found)
        memset(v, 0, sizeof v);
    jsize n = (*env)->GetArrayLength(env, out);
    (*env)->SetFloatArrayRegion(env, out, 0, n < 4 ? n : 4, v);
    return found ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_elvetia_lib_face_FaceNativeEngine_getFaceRect(JNIEnv *env, jclass cls, jfloatArray out)
{
    return put_rect(env, out, rect[0], rect[1], rect[2], rect[3]);
}

JNIEXPORT jint JNICALL Java_com_elvetia_lib_face_FaceNativeEngine_getLeftEyeRect(JNIEnv *env, jclass cls, jfloatArray out)
{
    return put_rect(env, out, rect[0] + rect[2] * 0.2f, rect[1] + rect[3] * 0.3f, rect[2] * 0.2f, rect[3] * 0.12f);
}

JNIEXPORT jint JNICALL Java_com_elvetia_lib_face_FaceNativeEngine_getRightEyeRect(JNIEnv *env, jclass cls, jfloatArray out)
{
    return put_rect(env, out, rect[0] + rect[2] * 0.6f, rect[1] + rect[3] * 0.3f, rect[2] * 0.2f, rect[3] * 0.12f);
}

JNIEXPORT jint JNICALL Java_com_elvetia_lib_face_FaceNativeEngine_getMouthRect(JNIEnv *env, jclass cls, jfloatArray out)
{
    return put_rect(env, out, rect[0] + rect[2] * (0.3f - mouth_margin), rect[1] + rect[3] * 0.68f,
            rect[2] * (0.4f + 2 * mouth_margin), rect[3] * 0.17f);
}

/* mouth close, mouth open, eye close, eye open frames, and the mouth value: 0 when the mouth
 * moved in more frames than it stayed still, else by how many frames it did not (at least 1) */
JNIEXPORT jint JNICALL Java_com_elvetia_lib_face_FaceNativeEngine_getLivingInfos(JNIEnv *env, jclass cls, jfloatArray out)
{
    if (!inited)
        return -1;
    float v[5] = {counts[0], counts[1], counts[2], counts[3],
            counts[1] > counts[0] ? 0 : counts[0] - counts[1] + 1};
    jsize n = (*env)->GetArrayLength(env, out);
    (*env)->SetFloatArrayRegion(env, out, 0, n < 5 ? n : 5, v);
    return 0;
}

/* An uncompressed 24-bit BMP of the w x h part of img at (x0, y0), shrunk to at most max
 * pixels on its longer side. */
static jbyteArray bmp(JNIEnv *env, const unsigned char *img, int stride, int x0, int y0, int w, int h, int max)
{
    int dw = w, dh = h;
    if (max > 0 && (w > max || h > max)) {
        if (w >= h) { dw = max; dh = h * max / w; } else { dh = max; dw = w * max / h; }
        if (dw < 1) dw = 1;
        if (dh < 1) dh = 1;
    }
    int row = (dw * 3 + 3) & ~3, size = 54 + row * dh;
    unsigned char *f = calloc(size, 1);
    unsigned int hdr[] = {size, 0, 54, 40, dw, dh, 1 | (24 << 16), 0, row * dh, 2835, 2835, 0, 0};
    f[0] = 'B'; f[1] = 'M';
    for (int i = 0; i < 13; i++)
        for (int k = 0; k < 4; k++) f[2 + i * 4 + k] = (unsigned char) (hdr[i] >> (8 * k));
    for (int y = 0; y < dh; y++) {
        unsigned char *p = f + 54 + (dh - 1 - y) * row;
        for (int x = 0; x < dw; x++, p += 3)
            p[0] = p[1] = p[2] = img[(y0 + y * h / dh) * stride + x0 + x * w / dw];
    }
    jbyteArray a = (*env)->NewByteArray(env, size);
    (*env)->SetByteArrayRegion(env, a, 0, size, (jbyte *) f);
    free(f);
    return a;
}

/* frame[0]: the kept frame whole; face[0]: its content with a margin, at most max_size pixels
 * on the longer side. -1 when no frame with content was seen since the last reset. */
JNIEXPORT jint JNICALL Java_com_elvetia_lib_face_FaceNativeEngine_getImageForValid(JNIEnv *env, jclass cls,
        jobjectArray frame, jobjectArray face, jint max_size)
{
    if (!inited || best_score < 0 || !best)
        return -1;
    int mx = (int) (best_rect[2] * 0.15f), my = (int) (best_rect[3] * 0.15f);
    int x0 = (int) best_rect[0] - mx, y0 = (int) best_rect[1] - my;
    int x1 = (int) (best_rect[0] + best_rect[2]) + mx, y1 = (int) (best_rect[1] + best_rect[3]) + my;
    if (x0 < 0) x0 = 0;
    if (y0 < 0) y0 = 0;
    if (x1 > bw) x1 = bw;
    if (y1 > bh) y1 = bh;
    if (frame != NULL && (*env)->GetArrayLength(env, frame) > 0)
        (*env)->SetObjectArrayElement(env, frame, 0, bmp(env, best, bw, 0, 0, bw, bh, 0));
    if (face != NULL && (*env)->GetArrayLength(env, face) > 0)
        (*env)->SetObjectArrayElement(env, face, 0, bmp(env, best, bw, x0, y0, x1 - x0, y1 - y0, max_size));
    return 0;
}
