/*
 * Click handler that launches the supplied intent from the station activity after adding a station
 * extra.
 */
package com.quatedor.solentmet;

import android.content.Intent;
import android.view.View;

class StationWaveClickListener implements View.OnClickListener {
    final SMStationActivity activity;
    final Intent intent;

    StationWaveClickListener(SMStationActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    public void onClick(View v) {
        // The extra is the first reading plus ",wave"; for example, a reading "A" gives "A,wave".
        this.intent.putExtra("station", this.activity.readings[0] + ",wave");
        this.activity.startActivity(this.intent);
    }
}
