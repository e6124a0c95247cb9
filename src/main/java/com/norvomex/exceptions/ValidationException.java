package com.norvomex.exceptions;

/**
 * Thrown by IValidatable.validate when a deserialized object is not valid.
 */
public class ValidationException extends Exception {
}
