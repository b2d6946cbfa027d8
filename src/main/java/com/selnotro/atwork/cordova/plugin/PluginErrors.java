/*
 * Holds a shared message string for plugin calls that receive bad arguments.
 */
package com.selnotro.atwork.cordova.plugin;

public class PluginErrors {

    public static String invalidArguments = "invalid arguments";

}
