/*
 * Declares a public class with no fields or methods, only Java's implicit no-argument constructor.
 */
package com.baidu.inote.model;

public class EmptyModelE {
}
