/*
 * Declares an empty class with no fields or methods.
 */
package com.samsung.smcl.utility;

public class Tracer {
}
