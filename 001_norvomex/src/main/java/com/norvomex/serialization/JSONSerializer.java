package com.norvomex.serialization;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.norvomex.exceptions.DeserializationException;
import com.norvomex.exceptions.ValidationException;

import java.lang.reflect.Type;

public class JSONSerializer implements ISerializer {

    Gson gson;

    public JSONSerializer() {
        gson = new Gson();
    }

    @Override
    public String objectToString(Object obj) {
        return gson.toJson(obj);
    }

    @Override
    public String objectToString(Object obj, Type t) {
        return gson.toJson(obj, t);
    }

    @Override
    public <U> U stringToObject(String data, Class<U> targetClass) throws DeserializationException, ValidationException {
        U output;
        try {
            output = gson.fromJson(data, targetClass);
            // Validation runs only on types that implement IValidatable. Other results are
            // returned as parsed.
            if (output instanceof IValidatable) {
                ((IValidatable) output).validate();
            }
        } catch (JsonParseException e) {
            // Only Gson parse errors are wrapped. The message keeps the raw input for debugging. A
            // ValidationException from validate passes through unchanged.
            throw new DeserializationException(
                    e.getMessage() + "\n\nData was " + data
            );
        }
        // If Gson returns null, for example on empty input, the instanceof check fails and null is
        // returned without validation.
        return output;
    }

    @Override
    public <U> U stringToObject(String data, Type classType) throws DeserializationException, ValidationException {
        U output;
        try {
            output = gson.fromJson(data, classType);
            if (output instanceof IValidatable) {
                ((IValidatable) output).validate();
            }
        } catch (JsonParseException e) {
            // Unlike the Class overload, this message leaves out the raw data.
            throw new DeserializationException(e.getMessage());
        }
        return output;
    }
}
