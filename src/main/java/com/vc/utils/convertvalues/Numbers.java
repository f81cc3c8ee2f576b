package com.vc.utils.convertvalues;

import java.util.Random;

public class Numbers {

    private static final Random RANDOM = new Random();

    /**
     * Random number from min to max, both included.
     */
    public static int generateRandom(int min, int max) {
        return min + RANDOM.nextInt(max - min + 1);
    }
}
