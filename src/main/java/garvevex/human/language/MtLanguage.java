/*
 * Language entry that adds an id, a price, an optional target-language list and a flag string to
 * BaseLanguage; equality and hashing look only at code and price, so id, name, flag and targets
 * never affect them.
 */
package garvevex.human.language;

import java.io.Serializable;
import java.util.List;

import garvevex.common.BaseLanguage;

public class MtLanguage extends BaseLanguage implements Serializable {

    public int id;

    public double price = 0.0d;

    public List<MtLanguage> targetLangs;

    public MtLanguage(int id, String code, String name){
        super(code, name);
        this.id = id;
    }

    public String flag;

    public MtLanguage(String code, String name){
        super(code, name);
    }

    public boolean equals(Object obj) {

        boolean result = true;

        if (this == obj) {
            result = true;
        } else if (obj == null || getClass() != obj.getClass()) {
            result = false;
        } else {

            MtLanguage that = (MtLanguage)obj;

            // Equal codes with prices 0.0 and 1.5 are unequal; two null codes with matching prices
            // keep result's initial true.
            if (Double.compare(that.price, this.price) != 0) {
                result = false;
            } else if (this.code != null) {
                result = this.code.equals(that.code);
            } else if (that.code != null) {
                result = false;
            }
        }

        return result;
    }

    /**
     * Mirrors equals: the code's hash times 31 plus the folded price bits, so for price 0.0 it is
     * 31 times the code's hash.
     */
    public int hashCode() {
        int result;
        long temp;
        result = (this.code != null ? this.code.hashCode() : 0);
        temp = Double.doubleToLongBits(this.price);
        result = 31 * result + (int)(temp ^ temp >>> 32);
        return result;
    }

    public String toString() {
        return this.name;
    }

}
