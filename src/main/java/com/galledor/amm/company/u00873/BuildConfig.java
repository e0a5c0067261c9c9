package com.galledor.amm.company.u00873;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
