// Stand-in for SVGAPlayer's SVGAVideoEntity (served by no registry here): a decoded animation,
// with no frames of its own.
package com.opensource.svgaplayer;

/** An animation ready to be shown by an SVGAImageView. */
public class SVGAVideoEntity {
}
