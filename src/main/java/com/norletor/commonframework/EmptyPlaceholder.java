/*
 * An empty final class that declares no fields or methods.
 */
package com.norletor.commonframework;

public final class EmptyPlaceholder {}
