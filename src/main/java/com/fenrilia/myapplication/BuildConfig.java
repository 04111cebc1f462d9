package com.fenrilia.myapplication;

public final class BuildConfig {
}
