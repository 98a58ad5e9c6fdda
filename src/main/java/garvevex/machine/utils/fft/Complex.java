/*
 * Immutable complex number used by the FFT: each arithmetic method builds a new instance from the
 * two operands and leaves both unchanged, and toString prints it in a+bi form.
 */
package garvevex.machine.utils.fft;

public class Complex {
    private final double real;
    private final double imaginary;

    public Complex(double real, double imaginary) {
        this.real = real;
        this.imaginary = imaginary;
    }

    public double getReal() {
        return real;
    }

    public Complex add(Complex b) {
        double real = this.real + b.real;
        double imaginary = this.imaginary + b.imaginary;
        return new Complex(real, imaginary);
    }

    public double getImaginary() {
        return imaginary;
    }

    public Complex subtract(Complex b) {
        double real = this.real - b.real;
        double imaginary = this.imaginary - b.imaginary;
        return new Complex(real, imaginary);
    }

    public Complex multiply(Complex b) {
        // Product (a+bi)(c+di) = (ac−bd) + (ad+bc)i; for example (1,2)×(3,4) gives (−5,10).
        double real = this.real * b.real - this.imaginary * b.imaginary;
        double imaginary = this.real * b.imaginary + this.imaginary * b.real;
        return new Complex(real, imaginary);
    }

    @Override
    public String toString() {
        String result;
        // Zero parts are left out and a negative imaginary part is printed after a minus sign, so
        // (3,−2) prints as "3.0 - 2.0i".
        if (this.imaginary == 0)
            result = "" + this.real;
        else if (this.real == 0)
            result = this.imaginary + "i";
        else if (this.imaginary < 0)
            result = this.real + " - " + (-this.imaginary) + "i";
        else
            result = this.real + " + " + this.imaginary + "i";

        return result;
    }
}
