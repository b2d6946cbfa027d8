package com.tang.gnettangsdk;

/**
 * Stand-in for the Tang conference SDK: an array of numbers to dial (the SDK's native array).
 */
public class phoneCallNumArray {

    private final PhoneCallNum[] items;

    public phoneCallNumArray(int count) {
        items = new PhoneCallNum[count];
    }

    public void setitem(int index, PhoneCallNum value) {
        items[index] = value;
    }

    public PhoneCallNum getitem(int index) {
        return items[index];
    }
}
