package com.cyvator.yiweike.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The shared list is a plain ArrayList with no locking, so use it from one thread.
 */
public class FileUtils {
    /** Paths of the screen recordings made in this run, oldest first. */
    public static List<String> ListFile = new ArrayList<>();
}
