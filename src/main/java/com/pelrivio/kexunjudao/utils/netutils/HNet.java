/*
 * Declares an empty generic class with no fields or methods.
 */
package com.pelrivio.kexunjudao.utils.netutils;

public class HNet<T> {
}
