/*
 * Both methods do nothing, so the caller cannot tell success from error.
 */
package com.fenrilia.myapplication;

/**
 * Leaves the result alone: refreshData only wants the fetch, which stores the data in the cache.
 */
class HomeDataRefreshCallback implements DataManager.HomeDataCallback{

    @Override
    public void onSuccess(HomeData homeData) {
    }

    @Override
    public void onError(String errorMessage) {

    }
}
