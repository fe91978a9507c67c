package com.jalmetec.utilitygenericrecorder;

/**
 * Lets a callee pass an int result back to its caller.
 */
public class IntHolder {

	// Use an instance of this class (a reference) as an argument of type int because java int is a primitive data type and cannot be treated as object reference
	// Send a pointer to object as a value, the value of memory address is copied, not the data type (4 bytes, or 8 bytes depending on the system) in that address
	public int value = 0;

}
