/*
 * Carries no fields, so subscribers recognize this event only by its type.
 */
package jp.sydatro.android.event

class EventStartVideo
