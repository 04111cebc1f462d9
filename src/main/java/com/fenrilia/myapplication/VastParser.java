/*
 * Declares an empty static nested VastAd class inside VastParser.
 */
package com.fenrilia.myapplication;

public class VastParser {

    public static class VastAd {

    }
}
