package com.fenrilia.myapplication;

/**
 * This holds no fragment reference, so it cannot change any view or field.
 */
class HomeDataRefreshCallback implements DataManager.HomeDataCallback{

    @Override
    public void onSuccess(HomeData homeData) {
        homeData.getNavigation_menu();
    }

    @Override
    public void onError(String errorMessage) {

    }
}
