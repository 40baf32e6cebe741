/**
 * Complex map of the form shown on transform, set by an offset and a scale that the constructor
 * passes through normalize. Static factories build maps from points, compose chains two with the
 * argument applied first, and inverse returns the reverse map. withStrength wraps a map in a
 * ViewTransform or ShrinkTransform.
 */
class MobiusTransform extends PointTransform
  {
  Complex offset;
  Complex scale;

  // (scale*w + offset) / (1 + conj(offset)*scale*w)
  final Complex transform(Complex w)
    {
      Complex z1=scale.multiply(w);
      return (z1.add(offset)).divide(Complex.ONE.add(offset.conjugate().multiply(z1)));
    }

  public final String toString() { return "p:" + offset.toString() + " t:" + scale.toString(); }

  /**
   * Offset -p and scale one, so transform(p) is (p-p)/(...)=0: for p=0.5 the point 0.5 lands on
   * the origin.
   */
  static final MobiusTransform fromPoint(Complex p) { return new MobiusTransform(p.negate(),Complex.ONE); }

  static final MobiusTransform throughPoints(Complex a,Complex b,Complex p)
    {
    MobiusTransform flat1=fromPoint(p);
    Complex c=flat1.transform(a);
    Complex t0=c.multiply(b);
    Complex cbar=b.subtract(c);
    a=t0.conjugate();
    double lambda=1.0-t0.normSquared();
    p=cbar.multiply(Complex.ONE.add(a));
    Complex p2=cbar.multiply(Complex.ONE.subtract(a));
    double acoeff=p.getReal()/lambda;
    double bcoeff=p2.getImag()/lambda;
    return new MobiusTransform(new Complex(acoeff,bcoeff),Complex.ONE).compose(flat1);
    }

  /**
   * Exactly 1 gives a plain ViewTransform; any other value adds the radial rescaling of
   * ShrinkTransform.
   */
  final PointTransform withStrength(double distance) { return (distance==1)? new ViewTransform(this): new ShrinkTransform(this,distance); }

  /**
   * New offset is -conj(scale)*offset and new scale is conj(scale).
   */
  final MobiusTransform inverse()
    {
    Complex ss=scale.conjugate();
    return new MobiusTransform(ss.multiply(offset).negate(),ss);
    }

  static final MobiusTransform translation(Complex p)
    {
    return new MobiusTransform(p,Complex.ONE);
    }

  /**
   * Result is this applied after ct: its offset equals this.transform(ct.offset), the image of the
   * origin under both, whose denominator is denom.
   */
  final MobiusTransform compose(MobiusTransform ct)
    {
    Complex a=offset;
    Complex b=scale;
    Complex a1=ct.offset;
    Complex b1=ct.scale;
    Complex denom=b.multiply(a.conjugate().multiply(a1)).add(Complex.ONE);
    Complex newOffset=(b.multiply(a1).add(a)).divide(denom);
    Complex newScale=(b1.multiply(b.add(a.multiply(a1.conjugate())))).divide(denom);
    return new MobiusTransform(newOffset,newScale);
    }

  // maps a to the origin, scales by the ratio of the images of bc, then translates by b
  static final MobiusTransform sandwich(Complex a,Complex b,Complex bc)
    {
    MobiusTransform xs=fromPoint(a);
    MobiusTransform tb=translation(b);
    Complex hz1=xs.transform(bc);
    Complex hz2=tb.inverse().transform(bc);
    Complex c3=hz2.divide(hz1);
    return (tb.compose(new MobiusTransform(Complex.ZERO,c3))).compose(xs);
    }

  MobiusTransform(Complex p,Complex c)
    {
    offset=p;
    scale=c.normalize();
    }

  }
