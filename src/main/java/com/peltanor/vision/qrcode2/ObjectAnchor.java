package com.peltanor.vision.qrcode2;

import com.peltanor.vision.RImage;
import com.peltanor.vision.recognition.ImageObject;
import com.peltanor.vision.recognition.Point;

/**
 * Represents an Anchor and keeps a reference to the Object that produced the Anchor
 *
 */
public final class ObjectAnchor {

  private ImageObject imageObject;
  private int        column = 0;

  private Point    center = null;

  private int        depth = 0;

  public final int getDepth() {
    return depth;
  }

  public final void setDepth(int d) {
    depth = d;
  }

  public final int getColumn() {
    return column;
  }

  public final void setColumn(int c) {
    column = c;
  }

  public final Point getCenter() {
    return center;
  }

  /**
   * Creates an Anchor at a certain point, optionally requiring the point to be foreground (ie. in an object).
   * @param image
   * @param p
   * @param estimatedSideSize: used to look for a nearby foreground point (when at least 2) and to check whether the
   * object's area matches the expected size; if it does, the object's center of mass is used as the center.
   * @param onlyUseInsideObject: if true, only return point if it is inside foreground object
   */
  public ObjectAnchor(RImage image,Point p, double estimatedSideSize, boolean onlyUseInsideObject) {
     Point returnPoint = null;
     // First look for point directly inside object that point would be contained in:
     if(image.getPixel(p) == RImage.FOREGROUND || !onlyUseInsideObject)
       returnPoint =p;

    // if point is not in object. look for a point in an object near p:
    // (ie. in case of blur, p could be 1 pixel away from actual object)
    if (estimatedSideSize >= 2 && returnPoint == null){
      // Scans the 3x3 block centred on p, row by row from its top left, so the first foreground
      // pixel found in that order wins.
      int maxI = 3;
      int [] pOffset = { -1 , -1 };

      for (int i = 0; i < maxI && returnPoint == null ; i++){
        for (int j = 0; j < maxI && returnPoint == null ; j++){
          Point offsetP = new Point(p.x + pOffset[0] + j,p.y + pOffset[1] + i);
          if(image.getPixel(offsetP) == RImage.FOREGROUND){
            returnPoint =offsetP;
            // Leaves only the inner loop; the outer loop stops through its returnPoint == null
            // condition.
            break;
          }
        }

      }

    }

    // if object found and it matches the size of the object, the true position is the object's center:
    if (returnPoint!=null && onlyUseInsideObject) {
      imageObject=new ImageObject(image,returnPoint);
      center = imageObject.getCenterOfMass();
      // Accepts the object when its area is within 50% of the expected square, e.g. side 4 expects
      // 16, so areas 8 to 24 pass.
      if (Math.abs(1d - imageObject.getArea() / (estimatedSideSize * estimatedSideSize)) <= .5) {
        center = imageObject.getCenterOfMass();
      } else {
        // An object far off the expected size keeps the found pixel instead of a skewed center of
        // mass.
        center =  returnPoint;
      }
    }
    else{
      // Null here when only object points were wanted and no foreground pixel was found.
      center = returnPoint; // null if no foreground point was found while only object points were wanted
      imageObject=null;
    }

  }


}
