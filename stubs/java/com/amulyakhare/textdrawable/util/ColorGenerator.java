// Stand-in for the TextDrawable library (com.amulyakhare:com.amulyakhare.textdrawable), which no
// registry serves, written for this project: picks colours from a palette, the same one for the
// same key.
package com.amulyakhare.textdrawable.util;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

/** Picks colours from a fixed palette: at random, or always the same one for a given key. */
public class ColorGenerator {

    /** The light (300) shades of the Material Design palette. */
    public static ColorGenerator MATERIAL = new ColorGenerator(Arrays.asList(
            0xffe57373, // red
            0xfff06292, // pink
            0xffba68c8, // purple
            0xff9575cd, // deep purple
            0xff7986cb, // indigo
            0xff64b5f6, // blue
            0xff4fc3f7, // light blue
            0xff4dd0e1, // cyan
            0xff4db6ac, // teal
            0xff81c784, // green
            0xffaed581, // light green
            0xffff8a65, // deep orange
            0xffd4e157, // lime
            0xffffd54f, // amber
            0xffffb74d, // orange
            0xffa1887f, // brown
            0xff90a4ae  // blue grey
    ));

    private final List<Integer> colors;
    private final Random random = new Random(System.currentTimeMillis());

    private ColorGenerator(List<Integer> colors) {
        this.colors = colors;
    }

    /** A colour of the palette chosen at random. */
    public int getRandomColor() {
        return colors.get(random.nextInt(colors.size()));
    }

    /** The palette colour for {@code key}: equal keys always get the same colour. */
    public int getColor(Object key) {
        return colors.get(Math.abs(key.hashCode() % colors.size()));
    }
}
