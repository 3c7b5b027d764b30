package com.elvetia.lib.face;

import android.graphics.RectF;

/**
 * 标记人脸及眼睛和嘴巴的坐标
 */
public class FaceRect extends RectF {}
