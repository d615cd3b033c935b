// Stand-in for the maker's Volley fork, which no registry serves: priorities for the request worker threads.
package com.android.volley;

public enum ThreadPriorityEnum {
    LOW(Thread.NORM_PRIORITY - 2),
    NORMAL(Thread.NORM_PRIORITY),
    SLIGHT_HIGH(Thread.NORM_PRIORITY + 1),
    HIGH(Thread.NORM_PRIORITY + 3);

    private final int javaPriority;

    ThreadPriorityEnum(int javaPriority) {
        this.javaPriority = javaPriority;
    }

    /** The matching java.lang.Thread priority. */
    public int getJavaPriority() {
        return javaPriority;
    }
}
