// Stand-in for SVGAPlayer's SVGACallback (served by no registry here): what an SVGAImageView
// tells while it plays.
package com.opensource.svgaplayer;

public interface SVGACallback {
    void onPause();

    void onFinished();

    void onRepeat();

    void onStep(int frame, double percentage);
}
