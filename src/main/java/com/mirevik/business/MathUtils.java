package com.mirevik.business;

import java.util.Random;

/**
 * Random numbers for the game views.
 */
public class MathUtils {

    /**
     * A random int from min to max, both included.
     */
    public static int getRandom(int min, int max) {
        return min + new Random().nextInt(max - min + 1);
    }

    /**
     * Puts the values of the array in a random order, in place.
     */
    public static void shuffle(int[] array) {
        Random random = new Random();
        for (int i = array.length - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            int tmp = array[i];
            array[i] = array[j];
            array[j] = tmp;
        }
    }
}
