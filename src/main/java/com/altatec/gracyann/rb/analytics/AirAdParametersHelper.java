/*
 * Builds an AdParameters value for one ad placement by combining the caller's placement name with
 * affiliate, market, creation-date, publisher and app-key values read from the app's string
 * resources.
 */
package com.altatec.gracyann.rb.analytics;

import android.content.Context;

import com.renrilin.technologies.core.model.AdParameters;
import com.altatec.gracyann.rb.R;

public class AirAdParametersHelper {

    /**
     * The context is only used to resolve string resources, which are read again on every call;
     * placementName is passed through unchanged.
     */
    public static AdParameters getParams(Context context, String placementName) {
        return new AdParameters.Builder()
                .setAppKey(context.getString(R.string.app_key))
                .setAffId(context.getString(R.string.aff_id))
                .setPlacementKey(placementName)
                .setMarket(context.getString(R.string.market))
                .setCreatedDate(context.getString(R.string.created_date))
                .setPublisherId(context.getString(R.string.user_id))
                .build();
    }

}
