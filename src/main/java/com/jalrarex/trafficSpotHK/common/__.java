/*
 * Returns the calling code's line, method, class or file. Index 2 of the stack trace skips
 * getStackTrace and the helper itself, so each call reports its caller's frame.
 */
package com.jalrarex.trafficSpotHK.common;

public class __ {
        public static final int LINE__(){return Thread.currentThread().getStackTrace()[2].getLineNumber();};
        public static final String METHOD__(){return Thread.currentThread().getStackTrace()[2].getMethodName();};
        public static final String CLASS__(){return Thread.currentThread().getStackTrace()[2].getClassName();};
        public static final String FILE__(){return Thread.currentThread().getStackTrace()[2].getFileName();};
}
