/*
 * Passes each index token through SeferStringUtils.stripNikkud; HebrewSearchEngine applies it when
 * the document css mentions SBL.
 */
package com.fenvotra.android.search;

import com.fenvotra.android.tools.SeferStringUtils;
import com.veltadex.document.engine.search.TokenFilter;

public class NikkudTokenFilter implements TokenFilter {

    @Override
    public String filterToken(String token) {
        return SeferStringUtils.stripNikkud(token);
    }
}
