/*
 * Groups three Oboe audio stream enums: API, direction and stream state. Each is decoded from an
 * int by ordinal through a cached values array, with a fixed fallback for out-of-range input.
 * Reordering constants would change how stored ints decode.
 */
package com.vc.data.enums;

public class Oboe {
    public enum Api {
        Unspecified,
        OpenSLES,
        AAudio;
        private static Api[] cache = values();

        public static Api FromInt(int i) {
            // Out-of-range values give Unspecified, the same as 0.
            if (i < 0 || i >= cache.length) {
                return Unspecified;
            } else {
                return cache[i];
            }
        }
    }

    public enum Direction {
        Output,
        Input;
        private static Direction[] cache = values();

        public static Direction FromInt(int i) {
            // Any out-of-range value is treated as Output.
            if (i < 0 || i >= cache.length) {
                return Output;
            } else {
                return cache[i];
            }
        }
    }

    public enum State {
        Uninitialized,
        Unknown,
        Open,
        Starting,
        Started,
        Pausing,
        Paused,
        Flushing,
        Flushed,
        Stopping,
        Stopped,
        Closing,
        Closed,
        Disconnected;
        private static State[] cache = values();

        public static State FromInt(int i) {
            // Example: 4 gives Started; 14 or -1 gives Uninitialized.
            if (i < 0 || i >= cache.length) {
                return Uninitialized;
            } else {
                return cache[i];
            }
        }
    }
}
