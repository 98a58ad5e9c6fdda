/*
 * Value object for an industry entry whose equality and hash both use id, name and code, with a
 * null name or code matching only null; its text form is the name alone. Its fields are public and
 * mutable, so editing one while the object is a hash key breaks lookups.
 */
package garvevex.human.language;

import java.io.Serializable;

public class Industry implements Serializable{

    public int id;

    public String name;

    public String code;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Industry industry = (Industry) o;

        if (id!= industry.id) return false;
        if (name != null ? !name.equals(industry.name) : industry.name != null) return false;
        return code != null ? code.equals(industry.code) : industry.code == null;

    }

    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (code != null ? code.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return name;
    }
}
