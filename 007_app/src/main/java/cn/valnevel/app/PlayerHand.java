package cn.valnevel.app;

public final class PlayerHand
{
	public short[] rowBuffer = new short[14];
	public short[] colBuffer = new short[18];
	public byte rowIndex, colIndex;
	public byte flag;
	
	/**
	 * rowIndex starts at 13, the last rowBuffer slot; buffer contents are kept.
	 */
	public final void reset()
	{
		rowIndex = 13;
		colIndex = 0;
		flag = 0;
	}
}
