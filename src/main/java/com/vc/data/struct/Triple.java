/*
 * Generic immutable triple: the three final fields are set once by the constructor and never
 * reassigned.
 */
package com.vc.data.struct;

/**
 * Three values kept together.
 */
public class Triple<F, S, T> {
    public final F first;
    public final S second;
    public final T third;

    public Triple(F first, S second, T third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
