/**
 * Maps a complex point z to (z + s) / (conj(a)·z + t), where a is the pair's offset, s is offset
 * divided by scale, and t is the scale's scaledInverse(1.0). The constructor precomputes these
 * values into fields once, and transform expands the conjugate product and the division into real
 * arithmetic. A zero denominator is not guarded, so the division yields infinite or NaN parts.
 */
final class ViewTransform extends PointTransform
{

    final Complex transform(Complex complex)
    {
        double re = complex.real;
        double im = complex.imag;
        double numRe = re + shiftX;
        double numIm = im + shiftY;
        double denRe = re * cosAngle + im * sinAngle + targetX;
        double denIm = im * cosAngle - re * sinAngle + targetY;
        double denom = denRe * denRe + denIm * denIm;
        // complex division (numRe + i*numIm) / (denRe + i*denIm)
        return new Complex((numRe * denRe + numIm * denIm) / denom, (numIm * denRe - numRe * denIm) / denom);
    }

    ViewTransform(MobiusTransform pair)
    {
        Complex complex = pair.offset;
        Complex second = pair.scale;
        Complex quotient = complex.divide(second);
        Complex inverse = second.scaledInverse(1.0D);
        this.cosAngle = complex.real;
        this.sinAngle = complex.imag;
        this.shiftX = quotient.real;
        this.shiftY = quotient.imag;
        this.targetX = inverse.real;
        this.targetY = inverse.imag;
    }

    private double targetY;
    private double targetX;
    private double shiftY;
    private double shiftX;
    private double sinAngle;
    private double cosAngle;
}
