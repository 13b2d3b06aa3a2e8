/*
 * Declares a SerialException subtype carrying only a message.
 */
package app.serialization.json

import errors.SerialException

public class JsonSerialException (message : String) : SerialException (message)
