// A stand-in for the Parse Android SDK (com.parse), called members only.
package com.parse;

public interface GetCallback<T extends ParseObject> {
    void done(T object, ParseException e);
}
