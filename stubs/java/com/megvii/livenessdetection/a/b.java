// Stand-in for the Megvii liveness SDK (com.megvii.livenessdetection): a face's attributes.
package com.megvii.livenessdetection.a;

public class b {
    /** how far the left eye, the right eye and the mouth are covered, 0..1 */
    public final float x, y, z;

    public b(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
