package com.seltarix.lockscreen.json;

/**
 * Defines the nesting state of a stream of JSON. Used by both {@link JsonReader} and {@link
 * JsonWriter} to model a document's structure.
 */
enum JsonScope {

  /** An array with no elements requires no separators or newlines before it is closed. */
  EMPTY_ARRAY,

  /** An array with at least one value requires a comma and newline before the next element. */
  NONEMPTY_ARRAY,

  /** An object with no name/value pairs requires no separators or newlines before it is closed. */
  EMPTY_OBJECT,

  /** An object whose most recent element is a key. The next element must be a value. */
  DANGLING_NAME,

  /** An object with at least one name/value pair requires a separator before the next element. */
  NONEMPTY_OBJECT,

  /** No object or array has been started. */
  EMPTY_DOCUMENT,

  /** A document with at an array or object. */
  NONEMPTY_DOCUMENT,

  /** A document that's been closed and cannot be accessed. */
  CLOSED,
}
