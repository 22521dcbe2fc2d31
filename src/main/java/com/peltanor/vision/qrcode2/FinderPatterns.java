package com.peltanor.vision.qrcode2;

/**
 * A collection of finderPatterns that match one another
 *
 */
public final class FinderPatterns {
  private SizedRegion      first         = null;
  private SizedRegion      second        = null;
  private SizedRegion      third         = null;
  private double      finderDistance = 0;

  /**
   * The constructor takes the second and third regions in swapped order: f is first, t becomes
   * third and s becomes second.
   */
  public FinderPatterns(SizedRegion f,SizedRegion t,SizedRegion s){
    first=f;
    second=s;
    third=t;
  }

  /**
   * Recomputed on every call from the three scores; it does not update or read finderDistance,
   * which only changes through the setter.
   */
  public final double average() {
    return (first.getScore() + second.getScore() + third.getScore()) / 3;
  }

  /**
   * @return Returns the first.
   */
  public final SizedRegion getFirst() {
    return first;
  }

  /**
   * @return Returns the second.
   */
  public final SizedRegion getSecond() {
    return second;
  }

  /**
   * @return Returns the third.
   */
  public final SizedRegion getThird() {
    return third;
  }

  /**
   * @return Returns the finderDistance.
   */
  public final double getFinderDistance() {
    return finderDistance;
  }

  /**
   * @param finderDistance
   *          The finderDistance to set.
   */
  public final void setFinderDistance(double finderDistance) {
    this.finderDistance = finderDistance;
  }


}
