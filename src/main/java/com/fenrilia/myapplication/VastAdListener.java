package com.fenrilia.myapplication;

/**
 * VastAdManager.AdListener实现类
 */
class VastAdListener implements VastAdManager.AdListener {

}
