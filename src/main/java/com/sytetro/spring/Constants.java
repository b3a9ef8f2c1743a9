/*
 * Declares an empty final class that holds no constants and cannot be subclassed.
 */
package com.sytetro.spring;

public final class Constants
{
}
