/**
 * Maps one complex point to another; subclasses supply the mapping.
 */
abstract class PointTransform
  {
  abstract Complex transform(Complex cplxObj);
  }
