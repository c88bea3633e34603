/*
 * Lowercases each index token; HebrewSearchEngine applies it to left-to-right documents.
 */
package com.fenvotra.android.search;

import com.veltadex.document.engine.search.TokenFilter;

public class LowercaseTokenFilter implements TokenFilter{
    @Override
    public String filterToken(String token) {
        return token.toLowerCase();
    }
}
