package com.mirevik.puzzle;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * FileProvider keeps the roots it read in a static cache, which outlives a Robolectric test and
 * would still hold the files dir of an earlier test. Tests that make provider uris forget it first.
 */
public final class FileProviderRoots {
    private FileProviderRoots() {
    }

    public static void forget() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
