package com.samsung.smcl.spblauncher;

//-----------------------------------------------------------------------
/**
 * This interface specifies callbacks used by the Kite State object. 
 * It contains three functions, which can be used to receive notification
 * when tiles change. A client which requires notification would register
 * a class implementing this interface to the Kite State.
 * 
 */
public interface KiteStateCallback {
   //-----------------------------------------------------------------------
	/**
	 * Called by the state when the tile is added to the layout
	 * 
	 * @param tile   The tile which was added
	 */
	public void tileAdded(final TileInfo tile);
   
	//-----------------------------------------------------------------------
	/**
	 * Called by the state when the tile is removed from the layout.
	 * 
	 * @param tile   The tile which was removed
	 */
	public void tileRemoved(final TileInfo tile);
   
	//-----------------------------------------------------------------------
	/**
	 * Called by the state when the tile's information is updated.
	 * 
	 * @param tile   The tile whose information has been updated
	 */
	public void tileUpdated(final TileInfo tile);
}
//-----------------------------------------------------------------------
