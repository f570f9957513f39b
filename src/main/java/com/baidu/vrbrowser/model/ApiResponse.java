/*
 * Holds one decoded API reply, made up of a code, a message and a typed item list, filled by Gson,
 * the constructors or the setters.
 */
package com.baidu.vrbrowser.model;

import java.util.List;

public class ApiResponse<T> {
  /**
   * With a default Gson this is filled from a JSON key named _code, and it stays 0 when that key
   * is absent.
   */
  private int _code;
  private String message;
  private List<T> data;

  public ApiResponse() {
  }

  public ApiResponse(int _code, String message, List<T> data) {
    this._code = _code;
    this.message = message;
    this.data = data;
  }

  public int getCode() {
    return _code;
  }

  public List<T> getData() {
    return data;
  }

  public String getMessage() {
    return message;
  }

  public void setCode(int _code) {
    this._code = _code;
  }

  public void setData(List<T> data) {
    this.data = data;
  }

  public void setMessage(String message) {
    this.message = message;
  }
}
