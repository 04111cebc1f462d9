/*
 * A TypeToken for SearchIndexWrapper, so Gson receives the wrapper's full type.
 */
package com.fenrilia.myapplication;

import com.google.gson.reflect.TypeToken;

class SearchIndexWrapperToken extends TypeToken<SearchDataManager.SearchIndexWrapper> {
    public SearchIndexWrapperToken() {
    }
}
