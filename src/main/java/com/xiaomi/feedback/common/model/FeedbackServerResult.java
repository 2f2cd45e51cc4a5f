/*
 * Plain holder for a server reply: an int result code, a description and two untyped payloads,
 * content and data, each set and read through accessors.
 */
package com.xiaomi.feedback.common.model;

public class FeedbackServerResult {

  /**
   * 1 means success.
   */
  private int result;
  private String description;
  private Object content;
  private Object data;

  public Object getContent() {
    return content;
  }

  public Object getData() {
    return data;
  }

  public String getDescription() {
    return description;
  }

  public int getResult() {
    return result;
  }

  /**
   * Only result 1 counts as success; a fresh instance holds 0 and so reports failure.
   */
  public boolean isSuccess() {
    return result == 1;
  }

  public void setContent(Object content) {
    this.content = content;
  }

  public void setData(Object data) {
    this.data = data;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setResult(int result) {
    this.result = result;
  }

}
