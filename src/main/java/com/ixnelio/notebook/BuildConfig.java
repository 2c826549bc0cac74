package com.ixnelio.notebook;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
