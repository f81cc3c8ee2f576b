/*
 * Logs where it was called from: the stack frame of the code that called into this class, plus
 * optionally more frames, the thread id and name, and extra text. The static initializer fixes a
 * stack index once, and getSteInfo uses it on later traces. This works because every public method
 * calls getSteInfo directly, so each call puts the same number of this class's frames above the
 * client frame. Some overloads always log, while others check a caller's flag or a VCEngine config
 * flag on each call.
 */
package com.vc.utils.log;

import com.vc.model.VCEngine;

public class TraceHelper {

    private static final String TRACER = "Tracer";

    private static final int CLIENT_CODE_STACK_INDEX;

    static {
        // After the loop, i is one past the index of the first frame of this class, which is the
        // initializer. Adding one more gives its index + 2. In a later trace made inside
        // getSteInfo, that index holds getSteInfo, the next holds the public method, and index + 2
        // holds the client frame. If no frame of this class is found, i ends at the length of the
        // trace.
        int i = 0;
        try {
            for (StackTraceElement ste : Thread.currentThread().getStackTrace()) {
                i++;
                if (ste.getClassName().equals(TraceHelper.class.getName())) {
                    break;
                }
            }
        } catch (Throwable t) {
        }
        // this is important, that's the line which indicate that we 'escape' from Tracer class
        CLIENT_CODE_STACK_INDEX = i + 1;
    }

    private static String getSteInfo(int deep) {
        StackTraceElement[] ste_arr = Thread.currentThread().getStackTrace();
        String result = null;

        // A deep of 1 gives only the client frame. A larger deep lists that many frames outward
        // from the client, one per line, stopping early at the end of the stack; e.g. an index of
        // 4 and a deep of 3 give frames 4, 5 and 6. Zero or a negative deep gives null, which
        // concatenation logs as "null".
        if (deep == 1) {
            result = ste_arr[CLIENT_CODE_STACK_INDEX].toString();
        } else if (deep > 1) {
            int last_needful_index = CLIENT_CODE_STACK_INDEX + deep;
            final char nlchar = '\n';
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = CLIENT_CODE_STACK_INDEX; i < ste_arr.length; i++) {
                if (i >= last_needful_index) {
                    break;
                }
                stringBuilder.append(ste_arr[i]);
                stringBuilder.append(nlchar);
            }
            result = stringBuilder.toString();
        }

        return result;
    }

    public static void traceActivityLifeCycle(String customComment) {
        if (VCEngine.getConfig().isShowActivityLifeCycle) {
            // The comment is appended with no separator, unlike the additionalMsg overloads, which
            // insert a space.
            AppLogger.i(TRACER, getSteInfo(1) + customComment);
        }
    }

    public static void traceActivityLifeCycle() {
        if (VCEngine.getConfig().isShowActivityLifeCycle) {
            AppLogger.i(TRACER, getSteInfo(1));
        }

    }

    // base
    public static void printTraceMethodName() {
        AppLogger.i(TRACER, getSteInfo(1));
    }

    public static void printTraceMethodNameIfNeed() {
        if (VCEngine.getConfig().isTraceMethodsCall) {
            AppLogger.i(TRACER, getSteInfo(1));
        }
    }

    public static void printTraceMethodName(boolean needPrint) {
        if (needPrint) {
            AppLogger.i(TRACER, getSteInfo(1));
        }
    }

    public static void printTraceMethodName(boolean needPrint, int deep) {
        if (needPrint) {
            AppLogger.i(TRACER, getSteInfo(deep));
        }
    }

    public static void printTraceMethodName(boolean needPrint, String additionalMsg) {
        if (needPrint) {
            AppLogger.i(TRACER, getSteInfo(1) + " " + additionalMsg);
        }
    }

    public static void printTraceMethodName(String additionalMsg) {
        AppLogger.i(TRACER, getSteInfo(1) + " " + additionalMsg);
    }

    /**
     * @param tag
     *            message tag
     * @param stepsNum
     *            number of stack frames to print, starting from the caller
     */
    public static void printTraceMethodsNameSteps(String tag, int stepsNum) {
        // Logs under the caller's tag instead of TRACER; a stepsNum below 1 logs "null ".
        AppLogger.i(tag, getSteInfo(stepsNum) + " ");
    }

    public static void printTraceMethodName(int deep) {
        AppLogger.i(TRACER, getSteInfo(deep));
    }

    public static void printTraceMethodNameIfNeed(String additionalMsg) {
        if (VCEngine.getConfig().isTraceMethodsCall) {
            AppLogger.i(TRACER, getSteInfo(1) + " " + additionalMsg);
        }
    }

    public static void printTraceMethodNameIfNeed(int deep) {
        if (VCEngine.getConfig().isTraceMethodsCall) {
            AppLogger.i(TRACER, getSteInfo(deep));
        }
    }

    // advanced
    public static void print() {
        Thread currentThread = Thread.currentThread();
        AppLogger.i(TRACER,
                getSteInfo(1) + " tid = " + currentThread.getId() + " tname = " + currentThread.getName());
    }

    public static void print(String additionalMsg) {
        Thread currentThread = Thread.currentThread();
        AppLogger.i(TRACER, getSteInfo(1) + " tid = " + currentThread.getId() + " tname = " + currentThread.getName()
                + " " + additionalMsg);
    }

    /**
     * print stack frames and thread info between start/end markers
     * 
     * @param deep
     */
    public static void print(int deep) {
        Thread currentThread = Thread.currentThread();
        // With a deep above 1 the frame list ends in a newline, so the thread info starts its own
        // line; with a deep of 1 it stays on the frame's line.
        AppLogger.i(TRACER, new StringBuilder().append("=====start=====\n")
            .append(getSteInfo(deep))
            .append(" tid = ")
            .append(currentThread.getId())
            .append(" tname = ")
            .append(currentThread.getName())
            .append("\n=====end=====")
            .toString());
    }

    /**
     * print stack frames and thread info between start/end markers
     * 
     * @param deep
     * @param additionalMsg
     */
    public static void print(int deep, String additionalMsg) {
        Thread currentThread = Thread.currentThread();

        AppLogger.i(TRACER, new StringBuilder().append("=====start=====\n")
            .append(getSteInfo(deep))
            .append(" tid = ")
            .append(currentThread.getId())
            .append(" tname = ")
            .append(currentThread.getName())
            .append(" ")
            .append(additionalMsg)
            .append("\n=====end=====")
            .toString());
    }

}
