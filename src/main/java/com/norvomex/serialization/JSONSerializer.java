package com.norvomex.serialization;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.norvomex.exceptions.DeserializationException;
import com.norvomex.exceptions.ValidationException;

import java.lang.reflect.Type;

/**
 * JSON Serializer class that implements the ISerializer interface using GSON.
 */
public class JSONSerializer implements ISerializer {
    /**
     * One Gson instance is reused for every call; it holds no per-call state.
     */
    Gson gson;

    public JSONSerializer() {
        gson = new Gson();
    }

    @Override
    public String objectToString(Object obj) {
        return gson.toJson(obj);
    }

    @Override
    public String objectToString(Object obj, Type type) {
        return gson.toJson(obj, type);
    }

    /**
     * Deserializes the given JSON string into an object of class objClass, and validates the object using
     * the IValidatable interface if objClass implements IValidatable.
     *
     * @param string   the given JSON string
     * @param objClass the class of the object
     * @param <U>      the object type to be returned
     * @return the deserialized object
     * @throws DeserializationException
     * @throws ValidationException
     */
    @Override
    public <U> U stringToObject(String string, Class<U> objClass) throws DeserializationException, ValidationException {
        // Only Gson's JsonParseException is wrapped; a ValidationException thrown by validate()
        // passes through unchanged.
        try {
            U obj = gson.fromJson(string, objClass);
            // Validation runs only when the parsed object implements IValidatable; a null result
            // (for example from empty input) skips it and is returned as is.
            if (obj instanceof IValidatable) {
                ((IValidatable) obj).validate();
            }
            return obj;
        } catch (JsonParseException ex) {
            // Throw custom deserialization exception
            throw new DeserializationException(ex.getMessage() + "\n\nData was " + string);
        }
    }

    /**
     * Deserializes the given JSON string into an object of type objType, and validates the object using
     * the IValidatable interface if objType implements IValidatable.
     *
     * @param string  the given JSON string
     * @param objType the specified object type
     * @param <U>     the type of object to be returned
     * @return the deserialized object
     * @throws DeserializationException
     * @throws ValidationException
     */
    @Override
    public <U> U stringToObject(String string, Type objType) throws DeserializationException, ValidationException {
        try {
            // The Type overload lets generic targets such as lists keep their element type, which
            // a Class token would lose.
            U obj = gson.fromJson(string, objType);
            if (obj instanceof IValidatable) {
                ((IValidatable) obj).validate();
            }
            return obj;
        } catch (JsonParseException ex) {
            // Unlike the Class overload, the raw input is not appended to the message, so failures
            // here do not echo the data.
            throw new DeserializationException(ex.getMessage());
        }
    }
}
