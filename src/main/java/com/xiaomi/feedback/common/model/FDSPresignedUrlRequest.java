/*
 * Mutable request holder for a presigned object URL. Callers fill the fields through setters,
 * check isValid, and use validCond as the failure message. isUrl decides whether getUrl returns
 * objectName or null.
 */
package com.xiaomi.feedback.common.model;

public class FDSPresignedUrlRequest {

  protected String service;
  protected String accessKey;
  protected boolean isGlobal = false;
  protected String objectName;
  protected boolean isInner = false;
  protected boolean isUrl = false;
  protected long expiration = 0;
  protected String contentType = "";
  protected long debugMiId = -1;

  public String getService() {
    return service;
  }

  public void setService(String service) {
    this.service = service;
  }

  public String getAccessKey() {
    return accessKey;
  }

  public void setAccessKey(String accessKey) {
    this.accessKey = accessKey;
  }

  public boolean isGlobal() {
    return isGlobal;
  }

  public void setGlobal(boolean isGlobal) {
    this.isGlobal = isGlobal;
  }

  public String getObjectName() {
    return objectName;
  }

  public void setObjectName(String objectName) {
    this.objectName = objectName;
  }

  public boolean isInner() {
    return isInner;
  }

  public void setInner(boolean isInner) {
    this.isInner = isInner;
  }

  public boolean isUrl() {
    return isUrl;
  }

  public void setUrl(boolean isUrl) {
    this.isUrl = isUrl;
  }

  /**
   * objectName doubles as the URL when isUrl is true; otherwise this returns null.
   */
  public String getUrl() {
    return isUrl ? objectName : null;
  }

  public long getExpiration() {
    return expiration;
  }

  public void setExpiration(long expiration) {
    this.expiration = expiration;
  }

  public String getContentType() {
    return contentType;
  }

  public void setContentType(String contentType) {
    this.contentType = contentType;
  }

  public long getDebugMiId() {
    return debugMiId;
  }

  public void setDebugMiId(long debugMiId) {
    this.debugMiId = debugMiId;
  }

  /**
   * Because each value is trimmed, whitespace-only values fail as well as null or empty ones.
   */
  public boolean isValid() {
    return (null != service && !service.trim().isEmpty())
        && (null != accessKey && !accessKey.trim().isEmpty())
        && (null != objectName && !objectName.trim().isEmpty());
  }

  /**
   * The message appends toString, so it also lists every field that is set.
   */
  public String validCond() {
    return "All service/accessKey/objectName should not be empty. " + this.toString();
  }

  @Override
  public String toString() {
    // Null strings are skipped entirely, and contentType is never printed. With only service "a"
    // set, the result is FDSPresignedUrlRequest [service=a, isGlobal=false, isInner=false,
    // isUrl=false, expiration=0, debugMiId=-1].
    StringBuilder builder = new StringBuilder();
    builder.append("FDSPresignedUrlRequest [");
    if (service != null) {
      builder.append("service=");
      builder.append(service);
      builder.append(", ");
    }
    if (accessKey != null) {
      builder.append("accessKey=");
      builder.append(accessKey);
      builder.append(", ");
    }
    builder.append("isGlobal=");
    builder.append(isGlobal);
    builder.append(", ");
    if (objectName != null) {
      builder.append("objectName=");
      builder.append(objectName);
      builder.append(", ");
    }
    builder.append("isInner=");
    builder.append(isInner);
    builder.append(", isUrl=");
    builder.append(isUrl);
    builder.append(", expiration=");
    builder.append(expiration);
    builder.append(", debugMiId=");
    builder.append(debugMiId);
    builder.append("]");
    return builder.toString();
  }

}
