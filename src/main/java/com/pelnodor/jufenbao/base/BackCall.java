/*
 * Callback base whose deal does nothing unless a subclass overrides it.
 */
package com.pelnodor.jufenbao.base;

public  abstract class BackCall 
{
	public int whichId;
	public void deal(int what,Object  ...obj){};
}
