/*
 * Stand-in for the Crashlytics crash-reporting kit, which no registry here serves: it reports
 * nothing.
 */
package com.crashlytics.android;

/**
 * Empty in this stub, unlike the Crashlytics kit, which has logging and crash-report methods.
 */
public class Crashlytics {
}
