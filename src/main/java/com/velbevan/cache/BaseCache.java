/*
 * Supplies each subclass with cacheSize, the heap limit expressed in kilobytes.
 */
package com.velbevan.cache;

public abstract class BaseCache {

    protected int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024);


}
