/*
 * Declares an exception type in the tutorial package, with no message or cause.
 */
package jp.sydatro.android.util.tutorial

class InterceptException : Exception()
