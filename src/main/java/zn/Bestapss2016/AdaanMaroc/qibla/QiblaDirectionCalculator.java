package zn.Bestapss2016.AdaanMaroc.qibla;

public class QiblaDirectionCalculator {
  /**
   * The latitude of al-ka'bah to which every Muslim pray to.
   */
  public static final double QIBLA_LATITUDE = Math.toRadians(21.422535);
  /**
   * The longitude of al-ka'bah to which every Muslim pray to.
   */
  public static final double QIBLA_LONGITUDE = Math.toRadians(39.826175);

  /**
   * Returns the bearing to the Kaaba in degrees from north. atan alone gives only (-90, 90), so
   * the branches below add 180 to move the result into the opposite half, and results can exceed
   * 180.
   */
  public static double getQiblaDirectionFromNorth(double degLatitude, double degLongitude) {
    // Convert the degree in to radian
    double latitude = Math.toRadians(degLatitude);
    double longitude = Math.toRadians(degLongitude);

    // Calculate qibla using the formula
    double y = Math.sin(QIBLA_LONGITUDE - longitude);
    double x = Math.cos(latitude)
        * Math.tan(QIBLA_LATITUDE)
        - Math.sin(latitude)
        * Math.cos(QIBLA_LONGITUDE - longitude);
    // When x is 0, y/x is infinite and atan returns ±90.
    double returnValue = Math.toDegrees(Math.atan(y / x));

    // Fix the qibla
    if (latitude > QIBLA_LATITUDE) {
      if ((longitude > QIBLA_LONGITUDE || longitude < Math.toRadians(-180) + QIBLA_LONGITUDE)
          && (returnValue > 0 && returnValue <= 90)) {
        returnValue += 180;
      } else if (!(longitude > QIBLA_LONGITUDE || longitude < Math.toRadians(-180) + QIBLA_LONGITUDE)
          && (returnValue > -90 && returnValue < 0)) {
        returnValue += 180;
      }
    }
    // At exactly QIBLA_LATITUDE neither block applies, so the raw atan value is returned.
    if (latitude < QIBLA_LATITUDE) {
      if ((longitude > QIBLA_LONGITUDE || longitude < Math.toRadians(-180) + QIBLA_LONGITUDE)
          && (returnValue > 0 && returnValue < 90)) {
        returnValue += 180;
      }
      if (!(longitude > QIBLA_LONGITUDE || longitude < Math.toRadians(-180) + QIBLA_LONGITUDE)
          && (returnValue > -90 && returnValue < 0)) {
        returnValue += 180;
      }
    }
    return returnValue;
  }
}
