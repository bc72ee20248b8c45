package net.prinovan.lotm.capabilities.compat;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Names a capability by its data type: made as an anonymous subclass,
 * {@code new CapabilityToken<IData>(){}}, whose type argument is read back.
 */
public abstract class CapabilityToken<T> {

    protected final String getType() {
        Type superType = getClass().getGenericSuperclass();
        // Only a direct subclass given a type argument has a parameterized superclass. A raw
        // subclass throws here.
        if (!(superType instanceof ParameterizedType parameterized)) {
            throw new IllegalStateException("CapabilityToken must be created with a type argument");
        }
        return parameterized.getActualTypeArguments()[0].getTypeName();
    }
}
