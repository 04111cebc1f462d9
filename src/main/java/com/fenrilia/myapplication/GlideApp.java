/*
 * Empty final class; it declares no fields, methods or behavior.
 */
package com.fenrilia.myapplication;

public final class GlideApp {}
