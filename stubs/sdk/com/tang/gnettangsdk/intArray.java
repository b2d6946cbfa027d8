package com.tang.gnettangsdk;

/**
 * Stand-in for the Tang conference SDK: an array of user ids (the SDK's native unsigned ints).
 */
public class intArray {

    private final long[] items;

    public intArray(int count) {
        items = new long[count];
    }

    public void setitem(int index, long value) {
        items[index] = value;
    }

    public long getitem(int index) {
        return items[index];
    }
}
