/*
 * A serializable pair of a language code and a display name; only the name has a setter.
 */
package garvevex.common;

import java.io.Serializable;

public class BaseLanguage implements Serializable{
    public String code;
    public String name;

    public BaseLanguage(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
