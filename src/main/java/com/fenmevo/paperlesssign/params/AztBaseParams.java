/*
 * Holds a mutable static test flag, false by default, and three distinct local status codes: ERROR
 * 0, CANCEL 1 and SUCCESS 2.
 */
package com.fenmevo.paperlesssign.params;

//通用参数
public class AztBaseParams {
    public static boolean LOCAL_TEST = false;

    public static class AztLocalStatus{
        public static final int ERROR = 0;
        public static final int CANCEL = 1;
        public static final int SUCCESS = 2;
    }

}
