package nl.sydabex.coastwatch;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
