/**
 * Gives each child of a root a weight and records the total and the minimum. Weights come from
 * weightOf and sumWeights, which recurse with a falling measure level. Level 3 uses the model's
 * size for leaves and, for inner nodes, a log of summed child weights taken at level 1. Every
 * weight is at least 1.
 */
class WeightTally
  {
  double[] weights;
  double totalWeight=0;
  double minWeight=10;
  DataModel network;

  public final String toString()
    {
    StringBuffer buffer=new StringBuffer(100);
    buffer.append("tally weights: total = ");
    buffer.append(totalWeight);
    buffer.append(", minweight = ");
    buffer.append(minWeight);
    buffer.append(" weights: ");
    for (int i=0;i<weights.length;i++) { buffer.append(weights[i]); buffer.append(" "); }
    return buffer.toString();
    }

  final void computeWeights(DataModel network,Object root,double[] retWeights)
    {
    this.network=network;
    totalWeight=0.0;
    minWeight=10;
    this.weights=retWeights;

    // The length of retWeights, not countChildren, sets how many children of root are read; an
    // empty array leaves total 0 and minimum 10.
    for (int zi=0;zi<retWeights.length;zi++)
      {
      Object child=this.network.getChild(root,zi);
      double childWeight=weightOf(child,3);

      retWeights[zi]=childWeight;
      totalWeight+=childWeight;
      if (childWeight<minWeight) minWeight=childWeight;
      }
    }

  private final double weightOf(Object key,int measure)
    {
    double dweight;

    switch (measure)
      {
      case 1: // every node counts the same
        dweight=1;
      break;
      case 2: // log of the node's own size
        dweight=Math.max(1,Math.log(1+network.sizeOf(key))); // unweighted node
      break;
      default:
        if (network.countChildren(key)==0)
          {
          dweight=Math.max(1,Math.log(1+network.sizeOf(key))); // unweighted node
          } else {
          // From level 3 each child counts 1 at level 1, so five children give ln(6)≈1.79 and one
          // child gives ln 2≈0.69, raised to 1.
          dweight=Math.max(1,Math.log(1+sumWeights(key,0,measure-1)));
          }
      }

    return dweight;
    }

  private final double sumWeights(Object key,double partialSum,int level)
    {
    Object daNode;
    int children=network.countChildren(key);

    for (int zi=0;zi<children;zi++)
      {
      daNode=network.getChild(key,zi);
      partialSum+=weightOf(daNode,level-1);
      }

    return partialSum;
    }

  WeightTally() { }
  }
