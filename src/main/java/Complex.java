/** This class is used to represent points in the complex coordinates */
class Complex {
  double real, imag;

  /* Does not check argument bounds */
  final Complex divide(Complex a) {
    // Multiplies by the conjugate over |a|^2; a zero divisor gives NaN or Infinity. E.g.
    // (1+i)/(1-i): p = 2, result 0+1i.
    double p = a.real * a.real + a.imag * a.imag;
    return new Complex((real * a.real + imag * a.imag) / p,
                       (imag * a.real - real * a.imag) / p);
  }

  public final boolean isEqualTo(Complex c) {
    // Exact floating-point comparison.
    return (c.real == real && c.imag == imag);
  }

  final Complex add(Complex c) {
    return new Complex(real + c.real, imag + c.imag);
  }

  final Complex subtract(Complex c) {
    return new Complex(real - c.real, imag - c.imag);
  }
  
  final Complex multiply(Complex c) {
    return new Complex(real*c.real - imag*c.imag,
                       real*c.imag + imag*c.real);
  }

  final Complex conjugate() {
    return new Complex(real, -imag);
  }
  
  final Complex negate() {
    return new Complex(-real, -imag);
  }

  /**
   * A zero value gives NaN parts.
   */
  final Complex normalize() {
    return shrink(abs());
  }

  final Complex shrink(double p) {
    return new Complex(real/p, imag/p);
  }

  final Complex scale(double p) {
    return new Complex(real*p, imag*p);
  }

  final double getReal() {
    return real;
  }

  final double getImag() {
    return imag;
  }

  final double normSquared() {
    return real*real + imag*imag;
  }

  /* Returns the absolute value of a complex number */
  final double abs() {
    return Math.sqrt(real*real + imag*imag);
  }

  /* Invert function made to take a scaling factor as an argument */
  final Complex scaledInverse(double p) {
    // Computes p/z as p*conj(z)/|z|^2, e.g. z = 2i and p = 1 give -0.5i.
    double q = real*real + imag*imag;
    return new Complex(p*real/q, -(p*imag)/q);
  }

  public final String toString() {
    // A negative imaginary part prints as "1.0+-2.0i".
    return real+"+"+imag+"i";
  }

  /* Shared constants */
  static final Complex ONE_I = new Complex(0.0, 1.0);
  static final Complex ZERO  = new Complex(0.0, 0.0);
  static final Complex ONE   = new Complex(1.0, 0.0);

  /**
   * Copies the parts of x.
   */
  Complex(Complex x) {
    real = x.real;
    imag = x.imag;
  }

  Complex(double x, double y) {
    real = x;
    imag = y;
  }
}
