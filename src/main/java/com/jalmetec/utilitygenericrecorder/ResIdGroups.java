/*
 * Declares fourteen getters, A through N, each typed to return an int array; every one returns
 * null here, so callers receive no ids unless a subclass overrides the getter.
 */
package com.jalmetec.utilitygenericrecorder;

public class ResIdGroups {
    public int[] getIdGroupA() {return null;}
    public int[] getIdGroupB() {return null;}
    public int[] getIdGroupC() {return null;}
    public int[] getIdGroupD() {return null;}
    public int[] getIdGroupE() {return null;}
    public int[] getIdGroupF() {return null;}
    public int[] getIdGroupG() {return null;}
    public int[] getIdGroupH() {return null;}
    public int[] getIdGroupI() {return null;}
    public int[] getIdGroupJ() {return null;}
    public int[] getIdGroupK() {return null;}
    public int[] getIdGroupL() {return null;}
    public int[] getIdGroupM() {return null;}
    public int[] getIdGroupN() {return null;}

}
