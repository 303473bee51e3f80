/*
 * Holds non-final string keys for the service URL, closing and help.
 */
package com.renronex.denver.service;

public final class ServiceKeys {
    public static String serviceUrl = "serviceurl";
    public static String closeService = "closeservice";
    public static String help = "help";
}
