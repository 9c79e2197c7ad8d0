/*
 * Exposes a static device type that starts as N1, the enum's only constant.
 */
package com.ralnonex.Samplers.Radio.Algorithm;

public class Model {
    public enum Type {
        N1
    }

    public static Type devType = Type.N1;
    public static Type deviceType(){
        return devType;
    }
}
