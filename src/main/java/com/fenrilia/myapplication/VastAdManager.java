/*
 * Declares an empty AdListener interface nested in VastAdManager.
 */
package com.fenrilia.myapplication;

public class VastAdManager {

    public interface AdListener {

    }
}
