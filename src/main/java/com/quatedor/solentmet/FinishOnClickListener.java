/*
 * Click handler that closes the chart activity it was built with when any view is clicked.
 */
package com.quatedor.solentmet;

import android.view.View;

class FinishOnClickListener implements View.OnClickListener {
    final SMXchartsActivity activity;

    FinishOnClickListener(SMXchartsActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        this.activity.finish();
    }
}
