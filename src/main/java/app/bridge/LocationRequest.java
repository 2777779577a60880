/*
 * Holds a request identifier with a latitude, longitude and radius as a Serializable value; fields
 * are set only in the constructor and read through getters, and the boxed types let each be null.
 */
package app.bridge;

import java.io.Serializable;

public class LocationRequest implements Serializable {

  private Double latitude;

  private Double longitude;

  private Float radius;

  private String requestId;

  public LocationRequest(String requestId, Double latitude, Double longitude,
      Float radius) {
    super();
    this.requestId = requestId;
    this.latitude = latitude;
    this.longitude = longitude;
    this.radius = radius;
  }

  public String getRequestId() {
    return requestId;
  }

  public Double getLatitude() {
    return latitude;
  }

  public Double getLongitude() {
    return longitude;
  }

  public Float getRadius() {
    return radius;
  }
}
