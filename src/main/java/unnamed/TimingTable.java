/*
 * Interface constants: a byte table and a short table of seven entries each, inherited by
 * implementers.
 */
package unnamed;

public interface TimingTable
{

  final byte[] timingBytes =
  {
    2,
    2,
    2,
    0,
    0,
    2,
    0
  };
  final short[] timingShorts =
  {
    9000,
    15000,
    15500,
    21000,
    -1,
    9500,
    -1
  };

}
