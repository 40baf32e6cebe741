/**
 * Rescales a point radially by a factor from its squared norm and the distance, then applies a
 * ViewTransform of the given Mobius map.
 */
final class ShrinkTransform extends PointTransform
  {
  private ViewTransform tm;
  private double newdistance;

  // rescales the point radially, then applies the view transform
  final Complex transform(Complex value)
    {
    double rx=value.real;
    double ry=value.imag;
    double squared=((rx*rx)+(ry*ry));
    double num=1-squared;
    double denom2=num*num+4*squared*newdistance*newdistance;
    // Distance 1 leaves points in place: for 0.5, num 0.75, denom2 1.5625, factor 2/(1.25+0.75)=1.
    double denom=2*newdistance/(Math.sqrt(denom2)+num);

    return tm.transform(new Complex(rx*denom,ry*denom));
    } /// --------------------------------------------

  ShrinkTransform(MobiusTransform inverted,double distance)
    {
    newdistance=distance;
    tm=new ViewTransform(inverted);
    }

  }
