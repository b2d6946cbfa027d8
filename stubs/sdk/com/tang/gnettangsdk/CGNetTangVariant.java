package com.tang.gnettangsdk;

/**
 * Stand-in for the Tang conference SDK (com.tang.gnettangsdk; no registry serves it): a property
 * value as the SDK hands it out.
 */
public class CGNetTangVariant {

    private boolean boolVal;
    private int intVal;
    private long uintVal;

    public boolean getBoolVal() {
        return boolVal;
    }

    public void setBoolVal(boolean value) {
        boolVal = value;
    }

    public int getIntVal() {
        return intVal;
    }

    public void setIntVal(int value) {
        intVal = value;
    }

    public long getUintVal() {
        return uintVal;
    }

    public void setUintVal(long value) {
        uintVal = value;
    }
}
