package cn.valnevel.app;

public final class PlayerHand
{
	public short[] tiles = new short[14];
	public short[] meldTiles = new short[18];
	public byte tileCount, meldTileCount;
	public byte quadCount;
	
	/**
	 * tileCount starts at 13, the size of a dealt hand; buffer contents are kept.
	 */
	public final void reset()
	{
		tileCount = 13;
		meldTileCount = 0;
		quadCount = 0;
	}
}
