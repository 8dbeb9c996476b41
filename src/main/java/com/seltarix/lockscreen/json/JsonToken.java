package com.seltarix.lockscreen.json;

/**
 * The kinds of token a streaming JSON reader reports, one at a time. Inside objects, a NAME is
 * followed by one value token, which may be anything from BEGIN_ARRAY to NULL.
 */
public enum JsonToken {

  /** The opening of a JSON array. */
  BEGIN_ARRAY,

  /** The closing of a JSON array. */
  END_ARRAY,

  /** The opening of a JSON object. */
  BEGIN_OBJECT,

  /** The closing of a JSON object. */
  END_OBJECT,

  /**
   * A JSON property name. Within objects, tokens alternate between names and their values. Names
   * are unquoted, all characters are valid (including control characters like "\n"; unicode;
   * etc.).
   */
  NAME,

  /**
   * A JSON string value. Strings values are unquoted, all characters are valid (including control
   * characters like "\n"; unicode; etc.).
   */
  STRING,

  /** A JSON numeric value. */
  NUMBER,

  /** A JSON {@code true} or {@code false} literal. */
  BOOLEAN,

  /** A JSON {@code null} literal. */
  NULL,

  /** The end of a JSON stream. This sentinel value is returned by {@link JsonReader#peek()} to
   * signal that the JSON-encoded value has no more tokens. */
  END_DOCUMENT,
}
