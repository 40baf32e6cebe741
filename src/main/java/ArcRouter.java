/**
 * Finds the geodesic between two points of the disc: the circle through both that meets the unit
 * circle at right angles.
 */
class ArcRouter
  {
  // centre of the geodesic circle
  Complex apex=Complex.ZERO;
  // true when the short arc turns from the first point to the second with rising angle, angles
  // measured as RoutingNode.routeArc does
  boolean clockwise;

  /**
   * Solves two linear equations for the centre; the result is kept in apex and clockwise, not
   * returned.
   */
  final void route(Complex a,Complex b)
    {
    // An orthogonal circle with centre c holds a point z when 2 z.c = |z|^2 + 1.
    double ra=a.normSquared()+1;
    double rb=b.normSquared()+1;
    // Twice the cross product of a and b; near zero when both lie on one line through the centre.
    double det=2*(a.real*b.imag-a.imag*b.real);
    if (Math.abs(det)<1e-9)
      {
      // both points lie on one diameter: a centre far out along the normal gives a straight line
      Complex normal=new Complex(-(b.imag-a.imag),b.real-a.real);
      double length=normal.abs();
      // Equal points give no normal, so a fixed far centre is used.
      apex=(length==0)? new Complex(1e6,0): normal.scale(1e6/length);
      } else {
      // Cramer's rule. For a=(0.5,0) and b=(0,0.5) this gives (1.25,1.25), at squared distance
      // 2.125 = |c|^2-1 from both points.
      apex=new Complex((ra*b.imag-rb*a.imag)/det,(a.real*rb-b.real*ra)/det);
      }
    double angle1=Math.atan2(apex.imag-a.imag,a.real-apex.real);
    double angle2=Math.atan2(apex.imag-b.imag,b.real-apex.real);
    double turn=angle2-angle1;
    // Wrapping into [-pi,pi] keeps the short arc.
    if (turn>Math.PI) turn-=2*Math.PI;
    if (turn<-Math.PI) turn+=2*Math.PI;
    clockwise=(turn>=0);
    }
  }
