/**
 * Hyperbolic measures in the Poincare disc, and the stretch that a reference radius follows.
 */
final class HyperbolicMath
  {
  private static final MobiusTransform IDENTITY=new MobiusTransform(Complex.ZERO,Complex.ONE);

  // the radial rescale that drawing applies through transform.withStrength(stretch)
  static final Complex scale(Complex z,double stretch)
    {
    return new ShrinkTransform(IDENTITY,stretch).transform(z);
    }

  // hyperbolic distance between two points of the disc
  static final double distance(Complex a,Complex b)
    {
    Complex gap=a.subtract(b);
    Complex denom=Complex.ONE.subtract(a.conjugate().multiply(b));
    // The ratio |a-b|/|1-conj(a)b| is the disc radius of b once a is moved to the centre.
    return toHyperbolic(gap.abs()/denom.abs());
    }

  // hyperbolic length from the centre to a point at disc radius r
  static final double toHyperbolic(double r)
    {
    // r must lie in [0,1); r=1 gives infinity. For r=0.5 the length is log 3, about 1.0986, and
    // fromHyperbolic turns that back into 0.5.
    return Math.log((1+r)/(1-r));
    }

  // disc radius of a point at hyperbolic length h from the centre
  static final double fromHyperbolic(double h)
    {
    return Math.tanh(h/2);
    }

  /**
   * A stretch multiplies r/(1-r*r) of every radius r. factor gives that value for the point (x,y);
   * scaleToRadius and radiusToScale are inverses between a stretch and the radius it gives.
   */
  static final double factor(double x,double y)
    {
    double r2=x*x+y*y;
    return Math.sqrt(r2)/(1-r2);
    }

  static final double scaleToRadius(double factor,double stretch)
    {
    double k=factor*stretch;
    // The root of k r^2 + r - k = 0, written to stay finite at k=0. For r=0.5 and stretch 1, k is
    // 0.667 and the result is 0.5 again.
    return 2*k/(1+Math.sqrt(1+4*k*k));
    }

  static final double radiusToScale(double factor,double radius)
    {
    return radius/((1-radius*radius)*factor);
    }
  }
