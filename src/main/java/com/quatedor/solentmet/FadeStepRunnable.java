package com.quatedor.solentmet;

class FadeStepRunnable implements Runnable {
    final ImageFadeTask task;

    FadeStepRunnable(ImageFadeTask imageFadeTask) {
        this.task = imageFadeTask;
    }

    // Fades the image in over 20 ticks, out over the next 20, then swaps the image and restarts.
    public void run() {
        float alpha;
        this.task.activity.frameCount++;
        // The counter increments first, so alpha runs 0.05 to 0.95; frameCount 10 gives 0.5.
        if (this.task.activity.frameCount < 20) {
            alpha = this.task.activity.frameCount / 20.0f;
        } else if (this.task.activity.frameCount < 40) {
            alpha = (40 - this.task.activity.frameCount) / 20.0f;
        } else {
            // The image is swapped while hidden at alpha 0, and the reset makes each cycle 40
            // ticks.
            this.task.imageView.setImageResource(this.task.activity.nextSponsorLogo(this.task.stationParams[0]));
            this.task.activity.frameCount = 0;
            alpha = 0.0f;
        }
        this.task.imageView.setAlpha(alpha);
    }
}
