package org.nortavo.livewallpapertulips.common;

import java.util.Arrays;

public class Triangle {
    public float[] V0;
    public float[] V1;
    public float[] V2;

    public Triangle(float[] vertex0, float[] vertex1, float[] vertex2) {
        V0 = vertex0;
        V1 = vertex1;
        V2 = vertex2;
    }

    /**
     * Returns -1 for a degenerate triangle, 0 for no hit, 2 when the ray lies in the triangle's
     * plane and 1 when it hits inside; the plane point is written to intersection (length 3 or
     * more) before the inside test, so it is filled even when 0 is returned after that step.
     */
    public static int intersectRayAndTriangle(Ray ray, Triangle triangle, float[] intersection) {

        float[] u = Vector.minus(triangle.V1, triangle.V0);
        float[] v = Vector.minus(triangle.V2, triangle.V0);
        float[] n = Vector.crossProduct(u, v); // triangle normal

        // An exact zero normal means the three vertices are collinear or coincident, so no plane
        // exists; near-degenerate triangles still pass this test.
        if (Arrays.equals(n, new float[]{0, 0, 0})) // triangle is degenerate
            return -1; // do not deal with this case

        float[] dir = Vector.minus(ray.P1, ray.P0); // ray direction vector

        // generic equation of plane is ax+by+cz+d = 0, {a,b,c} = n = normal
        float d = -Vector.dot(n, Vector.minus(ray.P0, triangle.V0));

        // Intersect line and plane - get intersection factor
        float a = Vector.dot(n, dir);
        // A near-zero a would make d / a blow up; the tolerance is absolute, so it depends on the
        // scale of n and dir.
        if (Math.abs(a) < SMALL_NUM) { // dir is parallel to the plane
            if (d == 0) // ray lies in triangle plane
                return 2;
            else return 0;
        }
        else {
            float r = d / a;

            // Only the negative side is rejected; r above 1 is accepted, so the test treats P0 to
            // P1 as a ray, not a segment.
            if (r < 0.0) // ray points opposite to triangle
                return 0; // no intersection

            float[] I = Vector.addition(ray.P0, Vector.scalarProduct(r,dir)); // intersection point with plane
            intersection[0] = I[0];
            intersection[1] = I[1];
            intersection[2] = I[2];

            // is intersection point inside triangle?
            float uu, uv, vv, wu, wv, D;
            uu = Vector.dot(u,u);
            uv = Vector.dot(u,v);
            vv = Vector.dot(v,v);
            float[] w = Vector.minus(intersection, triangle.V0);
            wu = Vector.dot(w,u);
            wv = Vector.dot(w,v);
            // D is zero only for a degenerate triangle, which was already rejected, so the
            // divisions below are finite.
            D = uv * uv - uu * vv;

            // get and test parametric coords
            float s, t;
            // s and t are the barycentric weights of V1 and V2; a point is inside when s and t are
            // both non-negative and s + t is at most 1, for example s = 0.25, t = 0.5.
            s = (uv * wv - vv * wu) / D;
            if (s < 0.0 || s > 1.0) // I is outside triangle
                return 0;
            t = (uv * wu - uu * wv) / D;
            if (t < 0.0 || (s + t) > 1.0) // I is outside triangle
                return 0;

            return 1; // I is in triangle
        }
    }


    /**
     * Tolerance for treating the ray as parallel to the plane.
     */
    private static final float SMALL_NUM = 0.00000001f;

    /**
     * Scratch vectors reused by intersectRayAndTriangleMemorySaving to avoid allocating per call;
     * this makes one instance unsafe to use from several threads at once.
     */
    float[] u;
    float[] v;
    float[] n;
    float[] dir;
    float[] w0;
    float[] w;
    float[] tempI;
    float[] sp;
    float[] empty;

    /**
     * Allocates zeroed vertices and the scratch buffers; the three-vertex constructor leaves the
     * scratch buffers null, so only instances built here may call the memory-saving method.
     */
    public Triangle() {
        V0 = new float[3];
        V1 = new float[3];
        V2 = new float[3];
        u = new float[3];
        v = new float[3];
        n = new float[3];
        dir = new float[3];
        w0 = new float[3];
        w = new float[3];
        tempI = new float[3];
        sp = new float[3];
        empty = new float[]{0,0,0};
    }

    /**
     * Same contract and return codes as intersectRayAndTriangle, but writes into this instance's
     * scratch buffers; the triangle tested is the argument, not this.
     */
    public int intersectRayAndTriangleMemorySaving(Ray ray, Triangle triangle, float[] intersection) {

        Vector.minus(triangle.V1, triangle.V0, u);
        Vector.minus(triangle.V2, triangle.V0, v);
        Vector.crossProduct(u, v, n); // triangle normal

        // empty stays all zeros and serves only as the comparison value.
        if (Arrays.equals(n, empty)) // triangle is degenerate
            return -1; // do not deal with this case

        Vector.minus(ray.P1, ray.P0, dir); // ray direction vector

        // generic equation of plane is ax+by+cz+d = 0, {a,b,c} = n = normal
        Vector.minus(ray.P0 ,triangle.V0, w0);
        float d = -Vector.dot(n, w0);

        // Intersect line and plane - get intersection factor
        float a = Vector.dot(n, dir);
        if (Math.abs(a) < SMALL_NUM) { // dir is parallel to the plane
            if (d == 0) // ray lies in triangle plane
                return 2;
            else return 0;
        }
        else {
            float r = d / a;

            if (r < 0.0) // ray points opposite to triangle
                return 0; // no intersection

            Vector.scalarProduct(r, dir, sp);
            Vector.addition(ray.P0, sp, tempI); // intersection point with plane
            intersection[0] = tempI[0];
            intersection[1] = tempI[1];
            intersection[2] = tempI[2];

            // is intersection point inside triangle?
            float uu, uv, vv, wu, wv, D;
            uu = Vector.dot(u,u);
            uv = Vector.dot(u,v);
            vv = Vector.dot(v,v);
            Vector.minus(intersection, triangle.V0, w);
            wu = Vector.dot(w,u);
            wv = Vector.dot(w,v);
            D = uv * uv - uu * vv;

            // get and test parametric coords
            float s, t;
            s = (uv * wv - vv * wu) / D;
            if (s < 0.0 || s > 1.0) // I is outside triangle
                return 0;
            t = (uv * wu - uu * wv) / D;
            if (t < 0.0 || (s + t) > 1.0) // I is outside triangle
                return 0;

            return 1; // I is in triangle
        }
    }

}
