package com.norvomex.serialization;

import com.norvomex.exceptions.ValidationException;

/**
 * An object that checks itself after it is deserialized.
 */
public interface IValidatable {
    /**
     * Throws ValidationException when the fields just read break the object's rules.
     */
    void validate() throws ValidationException;
}
