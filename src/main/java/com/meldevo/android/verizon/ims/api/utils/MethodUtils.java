/*
 * Records through Log.i, under the given class name, that the named method is not implemented.
 */
package com.meldevo.android.verizon.ims.api.utils;

import com.meldevo.utils.Log;

public class MethodUtils {

    public static void redirectToNotImplementedMethod(final String className, final String methodName) {

        Log.i(className, "Method " + methodName + " not implemented");
    }
}
