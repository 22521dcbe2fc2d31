package com.peltanor.vision.qrcode2;

import com.peltanor.vision.recognition.ImageObject;

/**
 * An ImageObject along with a score value.
 *
 */
public final class SizedRegion {

  /**
   * Holds the size passed to the constructor and is read back through getScore.
   */
  double score = 0;

  public ImageObject  region   = null;

  /**
   * 
   * @param region
   * @param innerRegion: inner region
   * @param size
   */
  public SizedRegion(ImageObject region, ImageObject innerRegion, double size) {
    this.region = region;
    this.score = size;
    // The inner region's area is computed but does not affect the score.
    double area = innerRegion.getArea();

  }

  public final double getScore(){return score;}
  
}
