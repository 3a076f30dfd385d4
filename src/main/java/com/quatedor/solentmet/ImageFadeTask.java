/*
 * Timer task whose every tick queues one fade step, sharing this image view and station
 * parameters, onto the activity's UI thread.
 */
package com.quatedor.solentmet;

import android.widget.ImageView;

import java.util.TimerTask;

class ImageFadeTask extends TimerTask {
    final SMXchartsActivity activity;
    final ImageView imageView;
    final String[] stationParams;

    ImageFadeTask(SMXchartsActivity activity, ImageView imageView, String[] stationParams) {
        this.activity = activity;
        this.imageView = imageView;
        this.stationParams = stationParams;
    }

    public void run() {
        // TimerTask.run executes on the Timer's background thread, but ImageView changes must
        // happen on the UI thread.
        this.activity.runOnUiThread(new FadeStepRunnable(this));
    }
}
