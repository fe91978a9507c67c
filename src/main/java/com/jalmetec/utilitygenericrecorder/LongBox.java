package com.jalmetec.utilitygenericrecorder;

// a simple class to hold a long value.
public class LongBox {
    public long value;

    public LongBox() { value = 0; }
}
