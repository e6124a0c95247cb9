/*
 * Declares conversion of objects to strings and back; the reading methods may fail with
 * DeserializationException or ValidationException.
 */
package com.norvomex.serialization;

import com.norvomex.exceptions.DeserializationException;
import com.norvomex.exceptions.ValidationException;

import java.lang.reflect.Type;

/**
 * Turns objects into strings and back.
 */
public interface ISerializer {
    String objectToString(Object obj);

    /**
     * Takes a Type so that generic types, which a Class cannot describe, can be written.
     */
    String objectToString(Object obj, Type type);

    <U> U stringToObject(String string, Class<U> objClass) throws DeserializationException, ValidationException;

    <U> U stringToObject(String string, Type objType) throws DeserializationException, ValidationException;
}
