/*
 * Response type for accessLog; it declares no fields to read.
 */
package jp.sydatro.android.network

class LogRes
